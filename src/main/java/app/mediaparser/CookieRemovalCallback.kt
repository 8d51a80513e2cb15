package app.mediaparser

import android.webkit.ValueCallback

import o3.Inspector

class CookieRemovalCallback(val mode: Int) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
        // Mode 0 publishes logged-out state whatever value says. Any other mode only logs.
        when (mode) {
            0 -> {
                Inspector.log("FacebookLoginManager removeAllCookies $value")
                LoginStateHolder.loginState.k(false)
            }

            else -> {
                Inspector.log("FacebookLoginManager removeSessionCookies $value")
            }
        }
    }
}
