/*
 * Callback that shows a bitmap in an optional ImageView, and does nothing when the view is null.
 */
package com.vungle.ads

import android.graphics.Bitmap
import android.widget.ImageView
import com.vungle.ads.internal.util.ThreadUtils

internal class ImageBitmapSetter(private val imageView: ImageView?) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        imageView?.let {
            // The call goes through ThreadUtils.runOnUiThread because Android views must be
            // updated on the UI thread.
            ThreadUtils.runOnUiThread(
                Runnable { it.setImageBitmap(bitmap) }
            )
        }
    }
}
