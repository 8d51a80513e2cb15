/*
 * Observes a list-valued change and, while premiumState reports premium, appends the upgrade group
 * and remove-ads rows to the settings adapter.
 */
package app.ui

import android.content.Context
import androidx.lifecycle.Observer
import app.premium.PremiumState
import com.all.social.video.downloader.R

class PremiumObserver(val premiumState: PremiumState,
                      val settingsFragment: SettingsFragment,
                      val context: Context) : Observer<Any> {
    override fun onChanged(value: Any) {
        val data = value as ArrayList<*>
        // Existing rows are not checked, so each change seen while premium appends both rows
        // again.
        if (premiumState.isPremium) {
            settingsFragment.adapter.addItem(context.getString(R.string.settings_group_upgrade))
            settingsFragment.adapter.addItem(context.getString(R.string.settings_remove_ads))
        }
    }
}
