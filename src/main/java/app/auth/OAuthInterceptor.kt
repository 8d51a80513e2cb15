/*
 * Signs each outgoing OkHttp request with an OAuth Authorization header. The query is rebuilt
 * first, with each name and value passed through UrlCodec.encode. The header is then built from
 * the auth config, the session token, the method, the rebuilt URL and any form POST parameters.
 * The header is computed from the rebuilt request, so that same request is the one sent on.
 */
package app.auth

import com.twitter.sdk.android.core.Session
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import java.util.Locale
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Request
import okhttp3.Response
import util.UrlCodec

class OAuthInterceptor constructor(
    val session: Session,
    val authConfig: TwitterAuthConfig
) : Interceptor {

    override fun intercept(chain: Chain): Response {
        var request = chain.request()
        // Rebuild the URL with every query name and value encoded again before signing
        request = request.newBuilder().apply {
            val builder = request.url.newBuilder()
            // Clears the old query so that re-adding the parameters does not duplicate them.
            builder.encodedQuery(null)
            for (i in 0 until request.url.querySize) {
                val key = request.url.queryParameterName(i)
                val value = request.url.queryParameterValue(i)
                // The parameters are added as already encoded, so OkHttp does not encode
                // UrlCodec's output a second time.
                builder.addEncodedQueryParameter(UrlCodec.encode(key), UrlCodec.encode(value))
            }
            url(builder.build())
        }.build()

        val newRequest = request.newBuilder()
        // Throws ClassCastException if the session holds a token of another type.
        val token = session.getAuthToken() as TwitterAuthToken
        val oAuthHeader =
            androidx.work.AppHelpers.oauthAuthorization(authConfig, token, null, request.method, request.url.toString(), getPostData(request))
        newRequest.header("Authorization", oAuthHeader)

        return chain.proceed(newRequest.build())
    }

    private fun getPostData(request: Request): Map<String, String> {
        val params = HashMap<String, String>()
        // Locale.US keeps the uppercase check stable; only POST bodies of type FormBody add parameters.
        if ("POST" == request.method.uppercase(Locale.US)) {
            val requestBody = request.body
            if (requestBody is FormBody) {
                for (i in 0 until requestBody.size) {
                    params[requestBody.encodedName(i)] = requestBody.value(i)
                }
            }
        }
        // Empty for non-POST methods or bodies that are not FormBody.
        return params
    }
}
