package app.auth

import com.twitter.sdk.android.core.Session
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import java.util.Locale
import kf.f0_2
import kf.g0_2
import kf.p0_2
import kf.s_2
import kf.u0_2
import kf.y_2
import qf.e_2
import util.UrlCodec

/**
 * Adds an OAuth Authorization header to every request it passes on.
 */
class OAuthInterceptor constructor(
    val session: Session,
    val authConfig: TwitterAuthConfig
) : g0_2 {

    override fun intercept(chain: f0_2): u0_2 {
        val realChain = chain as e_2
        var request = realChain.e
        // Rebuild the URL with every query name and value encoded again before signing
        request = request.b().apply {
            val builder = request.a.f()
            builder.g = null
            val query = request.a.g
            val n = query?.size ?: 0
            // Names and values alternate in one list, hence step 2; no query means no pairs.
            for (i in 0 until n step 2) {
                val key = query!![i]!!
                val value = query[i + 1]
                builder.a(UrlCodec.encode(key), UrlCodec.encode(value))
            }
            this.a = builder.b()
        }.b()

        val newRequest = request.b()
        val token = session.getAuthToken() as TwitterAuthToken
        val oAuthHeader =
            androidx.work.AppHelpers.oauthAuthorization(authConfig, token, null, request.b, request.a.i, getPostData(request))
        newRequest.c("Authorization", oAuthHeader)

        return realChain.b(newRequest.b())
    }

    private fun getPostData(request: p0_2): Map<String, String> {
        val params = HashMap<String, String>()
        // Locale.US keeps the uppercase check stable; only POST bodies of type y_2 add parameters.
        if ("POST" == request.b.uppercase(Locale.US)) {
            val requestBody = request.d
            if (requestBody is y_2) {
                for (i in 0 until requestBody.a.size) {
                    val key = requestBody.a[i]
                    val value = requestBody.b[i]
                    params[key] = s_2.v(value, 0, 0, true, 3)
                }
            }
        }
        return params
    }
}
