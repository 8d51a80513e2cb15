// Stand-in for the Twitter Kit SDK's auth types (Session, TwitterAuthConfig, TwitterAuthToken,
// TwitterApiClient) and TwitterCore (SdkCore).
package com.twitter.sdk.android.core

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

class TwitterAuthToken(val token: String, val secret: String)

open class Session(private val authToken: TwitterAuthToken) {
    fun getAuthToken(): Any = authToken
}

/** The API client: getService(...) returns a service of its ServiceCache. */
class TwitterApiClient(val cache: ServiceCache) {
    fun <T : Any> getService(service: Class<T>): T = cache.getService(service)
}

/** Holds the guest session the guest client signs with; no guest login runs here. */
class SessionProvider(var session: Session? = null)

class SdkCore private constructor(val authConfig: TwitterAuthConfig) {
    private val sessionProvider = SessionProvider()

    fun getSessionProvider() = sessionProvider

    companion object {
        @Volatile
        private var instance: SdkCore? = null

        fun init(authConfig: TwitterAuthConfig) = SdkCore(authConfig).also { instance = it }

        @JvmStatic
        fun getInstance(): SdkCore = instance ?: throw IllegalStateException("SdkCore.init must be called first")
    }
}
