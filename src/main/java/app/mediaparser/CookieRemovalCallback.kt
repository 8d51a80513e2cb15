/*
 * Logs the result of a cookie-removal call; mode 0 also publishes a logged-out state.
 */
package app.mediaparser

import android.webkit.ValueCallback

import app.viewmodel.setOrPost
import logging.Logger

class CookieRemovalCallback(val mode: Int) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
        // Any mode other than 0 is treated as session-cookie removal and is only logged.
        when (mode) {
            0 -> {
                Logger.log("FacebookLoginManager removeAllCookies $value")
                LoginStateHolder.loginState.setOrPost(false)
            }

            else -> {
                Logger.log("FacebookLoginManager removeSessionCookies $value")
            }
        }
    }
}
