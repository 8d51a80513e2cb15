package app.auth

import kf.f0_2
import kf.g0_2
import kf.u0_2
import qf.e_2

class UnauthorizedInterceptor : g0_2 {
    override fun intercept(chain: f0_2): u0_2 {
        val realChain = chain as e_2
        var response = realChain.b(realChain.e)
        // Forbidden responses are passed on as 401 Unauthorized
        if (response.f == 403) {
            // Only the code and message are reset here; other statuses return exactly as received.
            response = response.e().apply {
                this.c = 401
                this.d = "Unauthorized"
            }.a()
        }
        return response
    }
}
