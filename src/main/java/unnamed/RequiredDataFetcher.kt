/*
 * Downloads a fixed JSON config object with a blocking HTTP GET and returns the raw body text
 * without parsing it.
 */
package unnamed

import app.sdk2.SdkInspector
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class RequiredDataFetcher {
    fun fetch(): String? {
        val urlStr = "https://firebasestorage.googleapis.com/v0/b/example-bucket.appspot.com/o/public%2Fconfig%2F3rdparty_required_libs_android_v2.json?alt=media"
        return try {
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            val code = conn.responseCode
            // Only a 200 yields text. Other codes, timeouts after five seconds and any exception
            // are logged and return null, so every failure looks the same to the caller.
            if (code == 200) {
                // The whole body is read into memory before the connection is closed.
                val result = BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
                conn.disconnect()
                result
            } else {
                SdkInspector.log("getRequiredData failed with response code: $code")
                conn.disconnect()
                null
            }
        } catch (e: Exception) {
            SdkInspector.log("getRequiredData error: ${e.message}")
            null
        }
    }
}
