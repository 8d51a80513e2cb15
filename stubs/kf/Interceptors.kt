// Stand-in for OkHttp's Interceptor and Interceptor.Chain (obfuscated names g0_2, f0_2): l0_2 hands
// each g0_2 to okhttp3 as a real interceptor, with the chain wrapped in qf.e_2.
package kf

interface g0_2 {
    fun intercept(chain: f0_2): u0_2
}

interface f0_2 {
    /** The request. */
    val e: p0_2

    /** Proceeds with the request. */
    fun b(request: p0_2): u0_2
}
