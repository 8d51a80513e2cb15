package com.twitter.sdk.android.core

import auth.SessionAuthenticator
import com.twitter.sdk.android.core.models.BindingValues
import com.twitter.sdk.android.core.models.BindingValuesAdapter
import com.twitter.sdk.android.core.models.ClientSettings
import com.twitter.sdk.android.core.models.SafeListAdapter
import com.twitter.sdk.android.core.models.SafeMapAdapter
import config.ApiConfig
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import network.ApiInterceptor
import app.auth.OAuthInterceptor
import app.auth.UnauthorizedInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Keeps a single instance of each requested service class, creating them on demand.
 */
class ServiceCache {

    /**
     * Concurrent because getService may run on several threads at once.
     */
    val services = ConcurrentHashMap<Class<*>, Any>()
    val retrofit: Retrofit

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
                OkHttpClient.Builder().apply {
                    certificatePinner(ClientSettings.defaultSetting())
                    addInterceptor(
                        OAuthInterceptor(
                            session,
                            authConfig
                        )
                    )
                }.build()
            },
            ApiConfig()
    )

    constructor() : this(
            SdkCore.getInstance().getSessionProvider().let { provider ->
                OkHttpClient.Builder().apply {
                    certificatePinner(ClientSettings.defaultSetting())
                    authenticator(SessionAuthenticator(provider))
                    addInterceptor(ApiInterceptor(provider))
                    addInterceptor(UnauthorizedInterceptor())
                }.build()
            },
            ApiConfig()
    )

    constructor(client: OkHttpClient, apiConfig: ApiConfig) {
        val builder = Retrofit.Builder()
        builder.client(client)
        builder.baseUrl(apiConfig.baseUrl)
        val gsonBuilder = com.google.gson.GsonBuilder()
        gsonBuilder.registerTypeAdapterFactory(SafeListAdapter())
        gsonBuilder.registerTypeAdapterFactory(SafeMapAdapter())
        gsonBuilder.registerTypeAdapter(BindingValues::class.java, BindingValuesAdapter())
        val gson = gsonBuilder.create()
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        // Built once per cache, so every service from this cache shares the same client and
        // adapters.
        retrofit = builder.build()
    }

    /**
     * Create an instance of the passed in service class. Caches the result if it does not exist.
     */
    fun <T : Any> getService(clazz: Class<T>): T {
        // The check skips create(clazz) when the service is already cached. If two threads race, both
        // may call create, and putIfAbsent keeps only the first result, so all callers get the same
        // instance.
        if (!services.containsKey(clazz)) {
            services.putIfAbsent(clazz, retrofit.create(clazz))
        }
        // Unchecked cast. The value stored under clazz always came from create(clazz).
        return services[clazz] as T
    }
}
