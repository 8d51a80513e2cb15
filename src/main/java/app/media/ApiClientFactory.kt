/*
 * Builds a new OkHttp client with 10-second connect, read and write timeouts that resolves hosts
 * through the system DNS.
 */
package app.media

import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient

public object ApiClientFactory : Function0<OkHttpClient> {
    override fun invoke(): OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(10, TimeUnit.SECONDS)
        readTimeout(10, TimeUnit.SECONDS)
        writeTimeout(10, TimeUnit.SECONDS)
        dns(Dns.SYSTEM)
    }.build()
}
