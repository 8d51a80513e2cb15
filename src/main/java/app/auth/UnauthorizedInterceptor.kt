/*
 * Turns each 403 response from the rest of the chain into a 401 with message "Unauthorized",
 * keeping its headers and body; other codes pass through unchanged.
 */
package app.auth

import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response

class UnauthorizedInterceptor : Interceptor {
    override fun intercept(chain: Chain): Response {
        var response = chain.proceed(chain.request())
        // Forbidden responses are passed on as 401 Unauthorized
        if (response.code == 403) {
            response = response.newBuilder().apply {
                code(401)
                message("Unauthorized")
            }.build()
        }
        return response
    }
}
