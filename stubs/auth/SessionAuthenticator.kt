// Stand-in for the Twitter Kit SDK's GuestAuthenticator (here auth.SessionAuthenticator): no
// guest-token refresh runs here, so a 401 is returned as it is.
package auth

import com.twitter.sdk.android.core.SessionProvider
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class SessionAuthenticator(val provider: SessionProvider) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? = null
}
