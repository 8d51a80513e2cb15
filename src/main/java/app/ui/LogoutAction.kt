package app.ui

import android.webkit.CookieManager
import android.widget.Toast
import app.coroutines.CoroutineBuilders
import unnamed.FirebaseDiagnostics
import unnamed.InspectorDialogBuilder
import app.dispatchers.MainDispatcherHolder
import app.mediaparser.CookieRemovalCallback
import app.settings.SettingsAdapter
import com.all.social.video.downloader.R
import com.bumptech.glide.SettingsAction
import java.io.Serializable
import kotlin.jvm.internal.Ref

class LogoutAction : SettingsAction {
    val type: Int
    val target: Any
    val extra: Serializable
    val fragment: SettingsFragment

    constructor(fragment: SettingsFragment, client: SettingsAdapter, weblinks: String) : super() {
        type = 0
        this.fragment = fragment
        this.target = client
        this.extra = weblinks
    }

    /**
     * Type 0 is logout. Type 1 counts taps toward a hidden diagnostics dialog.
     */
    override fun onClick() {
        when (type) {
            0 -> {
                val cookieManager = CookieManager.getInstance()
                // Cookies are cleared even when the fragment is detached. Only the adapter update
                // and the toast need the activity.
                cookieManager.removeAllCookies(CookieRemovalCallback(0))
                cookieManager.removeSessionCookies(CookieRemovalCallback(1))
                val activity = fragment.activity
                if (activity != null) {
                    val client = target as SettingsAdapter
                    val weblinks = extra as String
                    try {
                        client.addItem(weblinks)
                        Toast.makeText(activity.baseContext, R.string.logout_success_msg, Toast.LENGTH_LONG).show()
                    } catch (ignored: Throwable) {
                    }
                }
            }
            else -> {
                // The Ref holders are shared between calls, so the count and start time survive
                // from tap to tap.
                val lastRefreshData = target as Ref.IntRef
                val requestDuration = extra as Ref.LongRef
                // The window starts at the first tap after a reset.
                if (lastRefreshData.element == 0) {
                    requestDuration.element = System.currentTimeMillis()
                }
                // Ten taps within 5000 ms of the first one open the dialog. For example, a tenth
                // tap at 4800 ms opens it, while one at 5200 ms only resets the count.
                if (++lastRefreshData.element >= 10) {
                    lastRefreshData.element = 0
                    if (System.currentTimeMillis() - requestDuration.element <= 5000) {
                        if (fragment.activity != null) {
                            val requireActivity = fragment.requireActivity()
                            val firebaseDiagnostics = FirebaseDiagnostics.getInstance(requireActivity)
                            CoroutineBuilders.launch(CoroutineBuilders.createScope(MainDispatcherHolder.dispatcher), null, 0, InspectorDialogBuilder(firebaseDiagnostics, requireActivity, null), 3)
                        }
                    }
                }
            }
        }
    }

    constructor(lastRefreshData: Ref.IntRef, requestDuration: Ref.LongRef, fragment: SettingsFragment) : super() {
        type = 1
        this.target = lastRefreshData
        this.extra = requestDuration
        this.fragment = fragment
    }
}
