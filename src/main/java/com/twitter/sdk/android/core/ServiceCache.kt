package com.twitter.sdk.android.core

import auth.SessionAuthenticator
import com.twitter.sdk.android.core.models.BindingValues
import com.twitter.sdk.android.core.models.BindingValuesAdapter
import com.twitter.sdk.android.core.models.ClientSettings
import com.twitter.sdk.android.core.models.SafeListAdapter
import com.twitter.sdk.android.core.models.SafeMapAdapter
import config.ApiConfig
import java.util.concurrent.ConcurrentHashMap
import kf.l0_2
import kf.m0_2
import network.ApiInterceptor
import app.auth.OAuthInterceptor
import app.auth.UnauthorizedInterceptor
import y8.p_2

/**
 * Keeps a single instance of each requested service class, creating them on demand.
 */
class ServiceCache {

    /**
     * Concurrent because getService may run on several threads at once.
     */
    val services = ConcurrentHashMap<Class<*>, Any>()
    val retrofit: p_2

    /**
     * Constructs a cache whose client signs requests for the given session.
     *
     * @param session the session used to authenticate requests; must not be null.
     */
    constructor(session: Session?) : this(
            SdkCore.getInstance().authConfig.let { authConfig ->
                if (session == null) {
                    // This runs after authConfig has been read, so SdkCore must already be
                    // initialised even when the session is null.
                    throw IllegalArgumentException("Session must not be null.")
                }
                m0_2(l0_2().apply {
                    b(ClientSettings.defaultSetting())
                    a(
                        OAuthInterceptor(
                            session,
                            authConfig
                        )
                    )
                })
            },
            ApiConfig(8)
    )

    constructor() : this(
            SdkCore.getInstance().getSessionProvider().let { provider ->
                m0_2(l0_2().apply {
                    b(ClientSettings.defaultSetting())
                    g = SessionAuthenticator(provider)
                    a(ApiInterceptor(provider))
                    d.add(UnauthorizedInterceptor())
                })
            },
            ApiConfig(8)
    )

    constructor(client: m0_2, apiConfig: ApiConfig) {
        val builder = p_2()
        builder.c = client
        builder.c(apiConfig.baseUrl)
        val gsonBuilder = com.google.gson.j_2()
        gsonBuilder.c(SafeListAdapter())
        gsonBuilder.c(SafeMapAdapter())
        gsonBuilder.b(BindingValuesAdapter(), BindingValues::class.java)
        val gson = gsonBuilder.a()
        builder.b(kg.a_2(gson))
        // Built once per cache, so every service from this cache shares the same client and
        // adapters.
        retrofit = builder.d()
    }

    /**
     * Create an instance of the passed in service class. Caches the result if it does not exist.
     */
    fun <T> getService(clazz: Class<T>): T {
        val cachedService = services

        // The check skips f(clazz) when the service is already cached. If two threads race, both
        // may call f, and putIfAbsent keeps only the first result, so all callers get the same
        // instance.
        if (!cachedService.containsKey(clazz)) {
            cachedService.putIfAbsent(clazz, retrofit.f(clazz))
        }
        // Unchecked cast. The value stored under clazz always came from f(clazz).
        return cachedService[clazz] as T
    }
}
