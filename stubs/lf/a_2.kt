// Stand-in for OkHttp's Dns (obfuscated name lf.a_2): a is the system resolver.
package lf

import okhttp3.Dns

object a_2 {
    @JvmField
    val a: Dns = Dns.SYSTEM
}
