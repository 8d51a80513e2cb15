package androidx.work

import android.util.Base64
import com.twitter.sdk.android.core.SdkCore
import com.twitter.sdk.android.core.ServiceCache
import com.twitter.sdk.android.core.Session
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import com.video.downloader.VideoDownloaderApplication
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl.Companion.toHttpUrl
import util.UrlCodec

/** The app's static helpers: the application, the OAuth header and the Twitter API client. */
object AppHelpers {
    @JvmStatic
    fun app(): VideoDownloaderApplication = VideoDownloaderApplication.getInstance()

    /**
     * The OAuth 1.0a Authorization header (HMAC-SHA1): the oauth_ values, the URL's query and the
     * form parameters, encoded and sorted, are signed with the consumer secret and token secret.
     */
    @JvmStatic
    fun oauthAuthorization(authConfig: TwitterAuthConfig, token: TwitterAuthToken?, callback: String?, method: String, url: String, postParams: Map<String, String>?): String {
        val oauth = sortedMapOf(
            "oauth_consumer_key" to authConfig.consumerKey,
            "oauth_nonce" to UUID.randomUUID().toString().replace("-", ""),
            "oauth_signature_method" to "HMAC-SHA1",
            "oauth_timestamp" to (System.currentTimeMillis() / 1000).toString(),
            "oauth_version" to "1.0"
        )
        callback?.let { oauth["oauth_callback"] = it }
        token?.token?.takeIf { it.isNotEmpty() }?.let { oauth["oauth_token"] = it }
        val httpUrl = url.toHttpUrl()
        val query = (0 until httpUrl.querySize).map { httpUrl.queryParameterName(it) to (httpUrl.queryParameterValue(it) ?: "") }
        val params = (oauth.toList() + postParams.orEmpty().toList() + query)
            .map { UrlCodec.encode(it.first) to UrlCodec.encode(it.second) }
            .sortedWith(compareBy({ it.first }, { it.second }))
            .joinToString("&") { "${it.first}=${it.second}" }
        val base = method.uppercase(Locale.US) + "&" + UrlCodec.encode(httpUrl.newBuilder().query(null).build().toString()) + "&" + UrlCodec.encode(params)
        val key = UrlCodec.encode(authConfig.consumerSecret) + "&" + UrlCodec.encode(token?.secret)
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        oauth["oauth_signature"] = Base64.encodeToString(mac.doFinal(base.toByteArray()), Base64.NO_WRAP)
        return "OAuth " + oauth.entries.joinToString(", ") { "${UrlCodec.encode(it.key)}=\"${UrlCodec.encode(it.value)}\"" }
    }

    /** A Twitter API client signing with the consumer key and secret alone (no user token). */
    @JvmStatic
    fun apiClient(consumerKey: String, consumerSecret: String): TwitterApiClient {
        SdkCore.init(TwitterAuthConfig(consumerKey, consumerSecret))
        return TwitterApiClient(ServiceCache(Session(TwitterAuthToken("", ""))))
    }
}
