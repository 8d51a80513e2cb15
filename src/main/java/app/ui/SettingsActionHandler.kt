/*
 * Reacts to settings rows by type. Clicks open this app's store page or run a social action task,
 * and each toggle saves one boolean preference.
 */
package app.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.coroutines.CoroutineBuilders
import app.tasks.IntentTask
import app.tasks.SocialActionTask
import app.tasks.TaskRunner
import com.bumptech.glide.SettingsAction

class SettingsActionHandler(val context: Context,
                            val type: Int) : SettingsAction() {

    /**
     * Only types 4 and 5 react to onClick(), and only types 0 to 3 react to onToggle(). Any other type does
     * nothing.
     */
    override fun onClick() {
        when (type) {
            4 -> {
                launch(context.packageName)
            }
            5 -> {
                TaskRunner.execute(SocialActionTask(context, 0, "AcmeApps"))
            }
        }
    }

    override fun onToggle(position: Int, isChecked: Boolean) {
        when (type) {
            0 -> {
                // apply() updates the preference in memory at once and writes it to disk in the
                // background.
                CoroutineBuilders.preferences(context).edit().putBoolean("pref_auto_add_to_gallery", isChecked).apply()
            }
            1 -> {
                CoroutineBuilders.preferences(context).edit().putBoolean("pref_download_with_wifi_only", isChecked).apply()
            }
            2 -> {
                CoroutineBuilders.preferences(context).edit().putBoolean("pref_noti5_download_completed", isChecked).apply()
            }
            3 -> {
                CoroutineBuilders.preferences(context).edit().putBoolean("pref_noti5_download_failed", isChecked).apply()
            }
        }
    }

    private fun launch(packageName: String) {
        try {
            var marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Context that
            // is not an Activity, which context may be.
            marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val infos = context.packageManager.queryIntentActivities(marketIntent, 0)
            if (infos.isEmpty()) {
                marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                TaskRunner.execute(IntentTask(context, marketIntent, 2))
            } else {
                // When the Google Play app (com.android.vending) is among the handlers, the intent
                // is made explicit for its activity so no chooser appears. Otherwise the implicit
                // intent is kept.
                for (info in infos) {
                    val appInfo = info.activityInfo
                    if ("com.android.vending" == appInfo.applicationInfo.packageName) {
                        marketIntent.setComponent(ComponentName(appInfo.applicationInfo.packageName, appInfo.name))
                    }
                }
                TaskRunner.execute(IntentTask(context, marketIntent, 3))
            }
        } catch (ignored: Exception) {
        }
    }
}
