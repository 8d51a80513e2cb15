package com.bumptech.glide

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/** The app's drawable lookup and media-URL format helpers. */
object AppUtils {
    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? = AppCompatResources.getDrawable(context, resId)

    /** The format a media URL names in its mime_type parameter (video_mp4 gives mp4, audio_mpeg mp3); null without one. */
    @JvmStatic
    fun mediaFormat(url: String): String? =
        Regex("mime_type=[a-z]+_([a-z0-9]+)").find(url)?.groupValues?.get(1)?.let { if (it == "mpeg") "mp3" else it }
}
