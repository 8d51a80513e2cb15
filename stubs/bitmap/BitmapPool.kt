// Stand-in for the image loader's BitmapPool, which is not on the class path.
package bitmap

import android.graphics.Bitmap

interface BitmapPool {
    fun put(bitmap: Bitmap)
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap
    fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap
    fun clearMemory()
    fun trimMemory(level: Int)
}
