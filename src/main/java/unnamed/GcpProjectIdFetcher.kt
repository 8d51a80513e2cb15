/*
 * Looks up a cloud project ID for the running app by sending its package name in a blocking HTTP
 * GET. It returns the gcloud_proj_id field on a 200 response, and null on any other code, parse
 * error or exception, logging each failure.
 */
package unnamed

import app.sdk2.SdkInspector
import android.content.Context
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class GcpProjectIdFetcher(private val context: Context) {
    fun fetch(): String? {
        val urlStr = "https://api.inspector.example/public/gcp/project_id?app_id=${context.packageName}"
        SdkInspector.log("GetGCPProjectOfApp url: $urlStr")
        return try {
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // These are five-second connect and read limits. A timeout throws and ends up as null
            // through the outer catch.
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            val code = conn.responseCode
            if (code == 200) {
                val result = BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
                conn.disconnect()
                // Giả sử JSON trả về dạng: {"gcloud_proj_id": "<gcp_project_id>", ...}
                try {
                    val json = JSONObject(result)
                    // A missing field or a non-JSON body throws here and is logged as a parse
                    // error.
                    json.getString("gcloud_proj_id")
                } catch (e: Exception) {
                    SdkInspector.log("GetGCPProjectOfApp parsing err: ${e.message}")
                    null
                }
            } else {
                SdkInspector.log("GetGCPProjectOfApp failed with response code: $code")
                conn.disconnect()
                null
            }
        } catch (e: Exception) {
            SdkInspector.log("GetGCPProjectOfApp error: ${e.message}")
            null
        }
    }
}
