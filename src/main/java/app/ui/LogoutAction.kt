/*
 * Handles two settings rows, and the constructor used decides which. Type 0 logs out by clearing
 * WebView cookies and adding a logged-out row to the adapter. Type 1 counts taps and opens a
 * diagnostics dialog after ten quick taps. The target and extra fields hold different objects for
 * each type and are cast back in onClick().
 */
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

    constructor(fragment: SettingsFragment, adapter: SettingsAdapter, loggedOutText: String) : super() {
        type = 0
        this.fragment = fragment
        this.target = adapter
        this.extra = loggedOutText
    }

    override fun onClick() {
        when (type) {
            0 -> {
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookies(CookieRemovalCallback(0))
                cookieManager.removeSessionCookies(CookieRemovalCallback(1))
                val activity = fragment.activity
                if (activity != null) {
                    val adapter = target as SettingsAdapter
                    val loggedOutText = extra as String
                    // Any failure while adding the row or showing the toast is swallowed, and the
                    // cookies have already been cleared by then.
                    try {
                        adapter.addItem(loggedOutText)
                        Toast.makeText(activity.baseContext, R.string.logout_success_msg, Toast.LENGTH_LONG).show()
                    } catch (ignored: Throwable) {
                    }
                }
            }
            else -> {
                // The counters are Ref holders passed in at construction, so the count and the
                // first tap time carry over between clicks on the same action.
                val tapCount = target as Ref.IntRef
                val firstTapTime = extra as Ref.LongRef
                if (tapCount.element == 0) {
                    firstTapTime.element = System.currentTimeMillis()
                }
                // The tenth tap resets the count whatever its timing. The dialog opens only if
                // that tap came within 5000 ms of the first: taps from 0 to 4200 ms open it, while
                // a tenth tap at 6000 ms does not, and the next tap starts a new window.
                if (++tapCount.element >= 10) {
                    tapCount.element = 0
                    if (System.currentTimeMillis() - firstTapTime.element <= 5000) {
                        if (fragment.activity != null) {
                            val activity = fragment.requireActivity()
                            val firebaseDiagnostics = FirebaseDiagnostics.getInstance(activity)
                            CoroutineBuilders.launch(CoroutineBuilders.createScope(MainDispatcherHolder.dispatcher), null, 0, InspectorDialogBuilder(firebaseDiagnostics, activity, null), 3)
                        }
                    }
                }
            }
        }
    }

    constructor(tapCount: Ref.IntRef, firstTapTime: Ref.LongRef, fragment: SettingsFragment) : super() {
        type = 1
        this.target = tapCount
        this.extra = firstTapTime
        this.fragment = fragment
    }
}
