// Stand-in for OkHttp's RealInterceptorChain (obfuscated name qf.e_2): wraps the okhttp3 chain.
package qf

import kf.f0_2
import kf.p0_2
import kf.u0_2
import okhttp3.Interceptor

class e_2(val chain: Interceptor.Chain) : f0_2 {
    override val e: p0_2 get() = p0_2(chain.request())

    override fun b(request: p0_2) = u0_2(chain.proceed(request.r))
}
