/*
 * Each invocation builds a new client, with the library's default certificate pinner and lookups
 * through the system resolver.
 */
package app.mediaparser

import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.Dns
import okhttp3.OkHttpClient

// Builds a client with 10 second timeouts
val HttpClientFactory:()-> OkHttpClient = {
    val builder = OkHttpClient().newBuilder().apply {
        certificatePinner(CertificatePinner.DEFAULT)
        connectTimeout(10,TimeUnit.SECONDS)
        readTimeout(10,TimeUnit.SECONDS)
        writeTimeout(10,TimeUnit.SECONDS)
        dns(Dns.SYSTEM)
    }
    builder.build()
}
