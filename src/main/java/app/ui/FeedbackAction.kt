/*
 * Dispatches a settings row click by the type given at construction: 0 opens the language screen,
 * 1 composes a support email, 2 opens the tutorial and any other value opens the shop dialog.
 * Every branch first checks that the fragment is still attached, because requireActivity() throws
 * when it is not.
 */
package app.ui

import android.content.Intent
import app.feedback.FeedbackInfo
import app.tasks.IntentTask
import app.tasks.TaskRunner
import com.bumptech.glide.SettingsAction
import com.video.downloader.activity.MainActivity

class FeedbackAction(val fragment: SettingsFragment, val type: Int) : SettingsAction() {
    override fun onClick() {
        when (type) {
            0 -> {
                if (fragment.activity != null) {
                    (fragment.requireActivity() as MainActivity).showLanguageFragment(true, false)
                }
            }
            1 -> {
                if (fragment.activity != null) {
                    val deviceInfo = StringBuilder()
                    // The id is read from preferences only while the cached value is null or
                    // empty. A missing key yields an empty string, so the cache stays empty and
                    // the read is tried again on the next click.
                    if (FeedbackInfo.gaid.isNullOrEmpty()) {
                        FeedbackInfo.gaid = FeedbackInfo.preferences.getString("GAID", "") ?: ""
                    }
                    // Device details are added only for ids in the blocked set. Otherwise the mail
                    // body is empty.
                    if (FeedbackInfo.blocked.contains(FeedbackInfo.gaid)) {
                        for ((key, value) in FeedbackInfo.extra.entries) {
                            deviceInfo.append(key).append(": ").append(value).append("\n")
                        }
                    }
                    TaskRunner.execute(IntentTask(fragment.requireActivity(), Intent(Intent.ACTION_SEND).apply {
                        // The message/rfc822 type marks the intent as an email, with an empty
                        // subject and the collected device lines as the body.
                        type = "message/rfc822"
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("support@acmeapps.example"))
                        putExtra(Intent.EXTRA_SUBJECT, "")
                        putExtra(Intent.EXTRA_TEXT, deviceInfo.toString())
                    }, 4))
                }
            }
            2 -> {
                if (fragment.activity != null) {
                    (fragment.requireActivity() as MainActivity).showTutorialFragment()
                }
            }
            else -> {
                if (fragment.activity != null) {
                    (fragment.requireActivity() as MainActivity).showShopDialog(null)
                }
            }
        }
    }
}
