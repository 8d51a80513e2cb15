// Stand-in for OkHttp's Request, HttpUrl, Response, FormBody and ResponseBody (obfuscated names
// p0_2, s_2, u0_2, y_2, y0_2): thin wrappers over the okhttp3 objects, members under the
// obfuscated names the interceptors call.
package kf

import java.net.URLDecoder
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

typealias y0_2 = okhttp3.ResponseBody

class p0_2(val r: Request) {
    /** The URL. */
    val a: s_2 get() = s_2(r.url)

    /** The method. */
    val b: String get() = r.method

    /** The body; a form body comes as y_2. */
    val d: Any? get() = r.body.let { if (it is FormBody) y_2(it) else it }

    fun b() = Builder(r.newBuilder())

    class Builder(val x: Request.Builder) {
        /** Setting it replaces the URL. */
        var a: s_2? = null
            set(value) {
                field = value
                if (value != null) x.url(value.u)
            }

        fun c(name: String, value: String) = apply { x.header(name, value) }

        fun b() = p0_2(x.build())
    }
}

class s_2(val u: HttpUrl) {
    /** Decoded query names and values, alternating; null without a query. */
    val g: List<String?>?
        get() = if (u.querySize == 0) null
        else (0 until u.querySize).flatMap { listOf(u.queryParameterName(it), u.queryParameterValue(it)) }

    val i: String get() = u.toString()

    fun f() = Builder(u.newBuilder())

    class Builder(val x: HttpUrl.Builder) {
        /** The encoded query; null removes it. */
        var g: String? = null
            set(value) {
                field = value
                x.encodedQuery(value)
            }

        fun a(encodedName: String, encodedValue: String?) = apply { x.addEncodedQueryParameter(encodedName, encodedValue) }

        fun b() = s_2(x.build())
    }

    companion object {
        /** Percent-decodes s; the other arguments are the defaults' mask (plus means space). */
        fun v(s: String, pos: Int, limit: Int, plusIsSpace: Boolean, mask: Int): String = URLDecoder.decode(s, "UTF-8")
    }
}

class u0_2(val r: Response) {
    /** The status code. */
    val f: Int get() = r.code

    fun e() = Builder(r.newBuilder())

    class Builder(val x: Response.Builder) {
        var c: Int = 0
            set(value) {
                field = value
                x.code(value)
            }
        var d: String = ""
            set(value) {
                field = value
                x.message(value)
            }

        fun a() = u0_2(x.build())
    }
}

class y_2(body: FormBody) {
    /** Encoded names. */
    val a: List<String> = List(body.size) { body.encodedName(it) }

    /** Encoded values. */
    val b: List<String> = List(body.size) { body.encodedValue(it) }
}
