/*
 * Fills the settings screen's adapter each time the view is created, then attaches it to a
 * RecyclerView. Rows go in a fixed display order, each pairing a title with an action object
 * picked by kind, and switch rows also carry a preference key and default. The two
 * notification-detail rows start enabled only when the main notification setting is on. On
 * MainActivity a PremiumObserver watches verified purchases for the view's lifetime.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import app.coroutines.CoroutineBuilders
import app.settings.SettingsAdapter
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import kotlin.jvm.internal.Ref

/** The settings screen (MainActivity's "FragmentSettings"): one row per setting or action. */
class SettingsFragment : Fragment() {
    val adapter = SettingsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_settings, container, false) as RecyclerView
        val context = requireContext()
        // This is read once here, with the same default (true) as the notifications switch, to
        // decide whether the two rows under it start enabled.
        val notificationsOn = CoroutineBuilders.getBoolean(context, "pref_noti5_download", true)
        // The adapter is a field that outlives the view, so without this a recreated view would
        // list every row twice.
        adapter.rows.clear()
        adapter.apply {
            add(getString(R.string.settings_language), FeedbackAction(this@SettingsFragment, 0))
            // Inside apply, this is the adapter, so the fragment has to be named as
            // this@SettingsFragment.
            add(getString(R.string.settings_dark_mode), SettingsToggleAction(1, context, this@SettingsFragment), "pref_dark_mode")
            add(getString(R.string.settings_add_to_gallery), SettingsActionHandler(context, 0), "pref_auto_add_to_gallery")
            add(getString(R.string.settings_wifi_only), SettingsActionHandler(context, 1), "pref_download_with_wifi_only", true)
            // The two rows after this switch follow it (SettingsToggleAction 2 sets them).
            add(getString(R.string.settings_notifications), SettingsToggleAction(2, context, this), "pref_noti5_download", true)
            // add returns the Row, so enabled is set on it before the adapter is attached;
            // counting from 0, this row is position 5.
            add(getString(R.string.settings_notify_completed), SettingsActionHandler(context, 2), "pref_noti5_download_completed", true).enabled = notificationsOn
            add(getString(R.string.settings_notify_failed), SettingsActionHandler(context, 3), "pref_noti5_download_failed", true).enabled = notificationsOn
            add(getString(R.string.settings_tutorial), FeedbackAction(this@SettingsFragment, 2))
            add(getString(R.string.settings_shop), FeedbackAction(this@SettingsFragment, 3))
            add(getString(R.string.settings_feedback), FeedbackAction(this@SettingsFragment, 1))
            add(getString(R.string.settings_rate_app), SettingsActionHandler(context, 4))
            add(getString(R.string.settings_follow_us), SettingsActionHandler(context, 5))
            add(getString(R.string.settings_share_app), SettingsToggleAction(this@SettingsFragment, context))
            add(getString(R.string.settings_logout), LogoutAction(this@SettingsFragment, this, getString(R.string.settings_logged_out)))
            // Ten quick taps on the version row open the diagnostics dialog.
            add(getString(R.string.settings_version), LogoutAction(Ref.IntRef(), Ref.LongRef(), this@SettingsFragment))
        }
        // A premium user gets the premium rows, again on each purchases change.
        (activity as? MainActivity)?.viewModel?.premiumState?.let { state ->
            state.purchases.observe(viewLifecycleOwner, PremiumObserver(state, this, context))
        }
        root.layoutManager = LinearLayoutManager(context)
        // The adapter is attached after the rows are filled, so no change notification is needed
        // for them.
        root.adapter = adapter
        return root
    }
}
