package app.tasks

import android.content.Context
import android.content.Intent

/**
 * Kind 0 shares text (first = subject, second = text) through a chooser; kind 1 opens an Instagram
 * post and kind 2 a TikTok video (first = user, second = post id).
 */
class SocialActionTaskWithIds(val context: Context, val first: String, val second: String, val kind: Int = 0) : Runnable {
    override fun run() {
        when (kind) {
            0 -> context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, first)
                putExtra(Intent.EXTRA_TEXT, second)
            }, null))
            1 -> SocialActionTask.openUrl(context, "https://www.instagram.com/p/$second", "com.instagram.android")
            else -> SocialActionTask.openUrl(context, "https://www.tiktok.com/@$first/video/$second", "com.zhiliaoapp.musically")
        }
    }
}
