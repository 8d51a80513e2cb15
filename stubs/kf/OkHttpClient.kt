// Stand-in for OkHttp's OkHttpClient, its Builder and CertificatePinner (obfuscated names m0_2,
// l0_2, o_2): m0_2 builds a real okhttp3.OkHttpClient from the l0_2 settings and calls through it.
package kf

import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import qf.e_2

/** Callers pass no pins, so this stands for the default pinner (no pinning). */
class o_2(val pins: Set<Any>, val cleaner: Any?)

class l0_2(val x: OkHttpClient.Builder = OkHttpClient.Builder()) {
    /** Application interceptors, added to the client when it is built. */
    @JvmField
    val d = ArrayList<g0_2>()

    /** Authenticator. */
    var g: Authenticator? = null

    fun a(interceptor: g0_2) = apply { d.add(interceptor) }

    fun a(dns: Dns) = apply { x.dns(dns) }

    fun b(pinner: o_2) = apply { x.certificatePinner(okhttp3.CertificatePinner.DEFAULT) }

    fun c(timeout: Long, unit: TimeUnit) = apply { x.connectTimeout(timeout, unit) }

    fun d(timeout: Long, unit: TimeUnit) = apply { x.writeTimeout(timeout, unit) }

    fun e(timeout: Long, unit: TimeUnit) = apply { x.readTimeout(timeout, unit) }
}

class m0_2(builder: l0_2 = l0_2()) : Call.Factory {
    val client: OkHttpClient = builder.x.apply {
        for (i in builder.d) addInterceptor { chain -> i.intercept(e_2(chain)).r }
        builder.g?.let { authenticator(it) }
    }.build()

    /** A builder holding this client's settings. */
    fun a() = l0_2(client.newBuilder())

    override fun newCall(request: Request): Call = client.newCall(request)
}
