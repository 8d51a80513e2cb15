// Stand-in for Retrofit and its Builder (obfuscated name y8.p_2, one class for both): d() builds a
// real retrofit2.Retrofit, f() creates a service from it.
package y8

import okhttp3.Call
import retrofit2.Converter
import retrofit2.Retrofit

class p_2 {
    /** The call factory (the OkHttp client). */
    var c: Call.Factory? = null
    private val builder = Retrofit.Builder()
    private var retrofit: Retrofit? = null

    fun c(baseUrl: String) = apply { builder.baseUrl(baseUrl) }

    fun b(factory: Converter.Factory) = apply { builder.addConverterFactory(factory) }

    fun d(): p_2 = p_2().also { it.retrofit = builder.apply { c?.let { f -> callFactory(f) } }.build() }

    fun f(service: Class<*>): Any = retrofit!!.create(service)
}
