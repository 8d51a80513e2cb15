// Stand-in for the image loader's BitmapPool under a renamed name.
package bitmap

import android.graphics.Bitmap

interface BitmapCache {
    fun put(bitmap: Bitmap)
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap
    fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap
    fun clearMemory()
    fun trimMemory(level: Int)
}
