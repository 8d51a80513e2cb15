// Stand-in for the Twitter Kit SDK's auth types (obfuscated names h_2 Session, k_2
// TwitterAuthConfig, l_2 TwitterAuthToken, j_2 TwitterApiClient) and TwitterCore (SdkCore).
package com.twitter.sdk.android.core

typealias Session = h_2

/** Consumer key (a) and secret (b). */
class k_2(val a: String, val b: String)

/** Access token (a) and its secret (b). */
class l_2(val a: String, val b: String)

open class h_2(private val token: l_2) {
    /** The session's auth token. */
    fun a(): Any = token
}

/** The API client: a(...) returns a service of its ServiceCache. */
class j_2(val cache: ServiceCache) {
    fun <T> a(service: Class<T>): T = cache.getService(service)
}

/** Holds the guest session the guest client signs with; no guest login runs here. */
class SessionProvider(var session: h_2? = null)

class SdkCore private constructor(val authConfig: k_2) {
    private val sessionProvider = SessionProvider()

    fun getSessionProvider() = sessionProvider

    companion object {
        @Volatile
        private var instance: SdkCore? = null

        fun init(authConfig: k_2) = SdkCore(authConfig).also { instance = it }

        @JvmStatic
        fun getInstance(): SdkCore = instance ?: throw IllegalStateException("SdkCore.init must be called first")
    }
}
