package app.tasks

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a page in its own app when installed, else in the browser: kind 0 the developer's store
 * page (source = developer name), 1 a Facebook post, 2 a tweet (source = link or id).
 */
class SocialActionTask(val context: Context, val kind: Int, val source: String) : Runnable {
    override fun run() {
        val (url, pkg) = when (kind) {
            0 -> "https://play.google.com/store/apps/developer?id=$source" to "com.android.vending"
            1 -> link("https://www.facebook.com/") to "com.facebook.katana"
            else -> link("https://twitter.com/i/status/") to "com.twitter.android"
        }
        openUrl(context, url, pkg)
    }

    private fun link(base: String) = if (source.startsWith("http")) source else base + source

    companion object {
        fun openUrl(context: Context, url: String, pkg: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Pinned to the site's app only when that app can take the link.
            intent.setPackage(pkg)
            if (intent.resolveActivity(context.packageManager) == null) intent.setPackage(null)
            context.startActivity(intent)
        }
    }
}
