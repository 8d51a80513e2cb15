/*
 * Several settings actions share one class and are switched by type. A click shares the app's
 * store link, one toggle switches dark mode, and another turns download notifications on or off
 * and enables or disables the rows that follow.
 */
package app.ui

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.AppHelpers
import ads.AdManager
import app.coroutines.CoroutineBuilders
import app.settings.SettingsAdapter
import app.tasks.SocialActionTaskWithIds
import app.tasks.TaskRunner
import com.all.social.video.downloader.R
import com.bumptech.glide.SettingsAction
import com.video.downloader.activity.MainActivity

/**
 * The type decides what obj must be. Type 0 expects a SettingsFragment for onClick(), type 1 a
 * SettingsFragment and type 2 a SettingsAdapter for onToggle().
 */
class SettingsToggleAction : SettingsAction {
    val type: Int
    val context: Context
    val obj: Any

    /**
     * This constructor always makes a type 0 share action.
     */
    constructor(fragment: SettingsFragment, context: Context) : super() {
        type = 0
        this.obj = fragment
        this.context = context
    }

    constructor(type: Int, context: Context, obj: Any) : super() {
        this.type = type
        this.context = context
        this.obj = obj
    }

    override fun onClick() {
        when (type) {
            0 -> {
                val fragment = obj as SettingsFragment
                if (fragment.activity != null) {
                    // The shared content is built from the app name and the web store URL for this
                    // package name.
                    TaskRunner.execute(SocialActionTaskWithIds(fragment.requireActivity(), fragment.resources.getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + context.packageName))
                }
            }
        }
    }

    override fun onToggle(position: Int, isChecked: Boolean) {
        when (type) {
            1 -> {
                CoroutineBuilders.preferences(context).edit().putBoolean("pref_dark_mode", isChecked).apply()
                // The preference is saved before the attach check, so it is kept even when the
                // fragment is detached and the theme does not change.
                val activity = (obj as SettingsFragment).activity
                if (activity != null) {
                    AdManager.preload()
                    val application = AppHelpers.app()
                    // Both flags are set before setDefaultNightMode(), which can recreate started
                    // activities, so they are already true when those activities are rebuilt.
                    application.themeChanged.set(true)
                    application.appState.themeUpdatePending.set(true)
                    // The cast throws ClassCastException if the host activity is not a
                    // MainActivity, and that stops the branch before the night mode changes.
                    activity as MainActivity
                    if (isChecked) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    }
                }
            }
            2 -> {
                CoroutineBuilders.preferences(context).edit().putBoolean("pref_noti5_download", isChecked).apply()
                val adapter = obj as SettingsAdapter
                // Turning the switch off disables the two rows right after it, e.g. switching row 3
                // off disables rows 4 and 5.
                adapter.setEnabled(position + 1, isChecked)
                adapter.setEnabled(position + 2, isChecked)
            }
        }
    }
}
