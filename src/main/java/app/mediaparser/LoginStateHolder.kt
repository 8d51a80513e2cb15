/*
 * Login is judged by a c_user cookie on the mobile host; the LiveData takes that check once at
 * initialisation and is changed elsewhere afterwards.
 */
package app.mediaparser

import android.webkit.CookieManager

import androidx.lifecycle.MutableLiveData

/**
 * 登录态持有者：以 c_user 作为是否登录的判定依据。
 */
object LoginStateHolder {
    /** 登录态数据流 */
    val loginState = MutableLiveData(hasLoginCookie())

    /** 当前是否已登录 */
    val isLoggedIn: Boolean get() = loginState.value!!

    /**
     * 检查 cookies 中是否包含 c_user。
     */
    fun hasLoginCookie(): Boolean {
        // A null cookie string or any Throwable counts as logged out.
        return try {
            val cookies = CookieManager.getInstance().getCookie("https://m.facebook.com") ?: ""
            cookies.isNotEmpty() && cookies.contains("c_user=")
        } catch (_: Throwable) {
            false
        }
    }
}
