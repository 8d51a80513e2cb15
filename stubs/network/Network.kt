// Stand-in for the Twitter Kit SDK's GuestAuthInterceptor (here network.ApiInterceptor): signs
// with the provider's session token as a bearer when there is one.
package network

import com.twitter.sdk.android.core.SessionProvider
import com.twitter.sdk.android.core.TwitterAuthToken
import okhttp3.Interceptor
import okhttp3.Response

class ApiInterceptor(val provider: SessionProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = provider.session?.getAuthToken() as? TwitterAuthToken ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${token.token}").build())
    }
}
