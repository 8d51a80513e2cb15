// Stand-in for the Twitter Kit SDK's GuestAuthInterceptor (renamed network.ApiInterceptor: signs
// with the provider's session token as a bearer when there is one) and OkHttp's system Dns
// (network.DefaultDns).
package network

import com.twitter.sdk.android.core.SessionProvider
import com.twitter.sdk.android.core.TwitterAuthToken
import kf.f0_2
import kf.g0_2
import kf.u0_2
import okhttp3.Dns

class ApiInterceptor(val provider: SessionProvider) : g0_2 {
    override fun intercept(chain: f0_2): u0_2 {
        val token = provider.session?.getAuthToken() as? TwitterAuthToken ?: return chain.b(chain.e)
        return chain.b(chain.e.b().c("Authorization", "Bearer ${token.token}").b())
    }
}

object DefaultDns : Dns by Dns.SYSTEM
