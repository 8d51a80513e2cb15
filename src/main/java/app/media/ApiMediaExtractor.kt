/*
 * Turns a post URL into downloadable media by querying a remote JSON API. updateConfig loads the
 * regular expressions that matchesUrl tests against, and it can also replace the endpoint. Until
 * that happens, no URL matches. fetchMedia sends the encoded URL as the postUrl parameter and
 * reads the response's data array into MediaInfo entries, which it returns in a MediaResult. Any
 * failure returns an empty result with the message "This link is not supported.": a non-200
 * status, a missing or empty array, a malformed body or a network error.
 */
package app.media

import remoteconfig.RemoteConfig
import okhttp3.Request
import java.net.URLEncoder
import java.util.regex.Pattern
import org.json.JSONObject
import model.MediaInfo
import parser.MediaParser
import parser.MediaResult
import mediaparser.readBodyString
import jsonutil.jsonToMap

public class ApiMediaExtractor : MediaParser() {
    /**
     * Built once, on first use, by ApiClientFactory and then reused for every request this
     * extractor sends.
     */
    private val client by lazy(ApiClientFactory)

    /**
     * Empty until updateConfig loads patterns, so matchesUrl returns false before then.
     */
    private val supportedPatterns = mutableListOf<Pattern>()

    /**
     * Default endpoint, which updateConfig replaces only with a non-empty api_endpoint value.
     */
    private var apiEndpoint: String =
        StringBuilder().append("daolnwod/moc.emagtanos.redaolnwod-oediv//:sptth").reverse().toString()

    override fun getName(): String = ""

    override fun release() {}

    override fun getExtraHeaders(): Map<String, String> = emptyMap()

    override fun updateConfig(fetched: Boolean, remoteConfig: RemoteConfig) {
        remoteConfig.getString("api_endpoint")?.let {
            if (it.isNotEmpty()) {
                apiEndpoint = it
            }
        }

        // supported_urls must be a JSON object whose api entry is a list of regular expressions.
        // An empty string, a missing key, an empty list, a non-list value or any parse error
        // returns from updateConfig and keeps the current patterns.
        remoteConfig.getString("supported_urls")?.let { supportedUrls ->
            val list = try {
                if (supportedUrls.isEmpty()) {
                    return
                }

                val json = jsonToMap(supportedUrls)!!
                if (!json.containsKey("api")) {
                    return
                }

                val apiList = json["api"] as List<*>
                if (apiList.isEmpty()) {
                    return
                }
                apiList
            } catch (ignored: Throwable) {
                return
            }

            // A pattern that fails to compile leaves the old patterns in place: the new list is
            // compiled whole before it replaces them.
            try {
                // Each element is converted with toString, so a non-string JSON value is compiled
                // from its text form.
                val patterns = list.map { it.toString().toPattern() }
                supportedPatterns.clear()
                supportedPatterns.addAll(patterns)
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Matcher.matches needs the whole URL to match, so a pattern that fits only a prefix rejects
     * it.
     */
    override fun matchesUrl(url: String): Boolean = supportedPatterns.any {
        it.matcher(url).matches()
    }

    override suspend fun fetchMedia(url: String): MediaResult {
        return try {
            val request = Request.Builder().apply {
                // The post URL is form-encoded, so an & or ? inside it cannot break the query
                // string.
                url("${apiEndpoint}?postUrl=${URLEncoder.encode(url, "UTF-8")}")
                header(
                    "Content-Type",
                    "application/json;charset=UTF-8"
                )
            }

            // Runs synchronously on the caller's thread, bounded by the client's 10-second
            // timeouts.
            val response = client.newCall(request.build()).execute()

            // Any status other than 200, including other 2xx codes, closes the response and
            // reports the link as unsupported.
            if (response.code != 200) {
                response.close()
                return MediaResult(
                    "",
                    url,
                    0,
                    ArrayList(),
                    System.currentTimeMillis(),
                    "This link is not supported."
                )
            }

            val json = response.body.readBodyString()
            // optJSONArray returns null when data is absent or is not an array. Both cases, like
            // an empty array, count as unsupported.
            val data = JSONObject(json).optJSONArray("data")

            if (data == null || data.length() <= 0) {
                return MediaResult(
                    "",
                    url,
                    0,
                    ArrayList(),
                    System.currentTimeMillis(),
                    "This link is not supported."
                )
            }

            val mediaInfoList = mutableListOf<MediaInfo>()
            val count = data.length()
            // Overwritten for each item, so the result's source is the last item's
            // mediaSourceFrom.
            var source = ""
            for (i in 0 until count) {
                // An element that is not an object throws here. The outer catch then discards the
                // items already read and returns the unsupported result.
                val item = data.get(i) as JSONObject

                source = item.optString("mediaSourceFrom", "")

                val id = item.optString("key", "")
                val author = item.optString("author", "")
                val authorUrl = item.optString("authorProfileUrl", "")
                val caption = item.optString("caption", "")
                val sourceUrl = item.optString("source", "")
                val mediaUrl = item.optString("videoUrl", "")
                val audioUrl = item.optString("audioUrl", "")
                val mediaType = item.optString("type", "")
                val quality = item.optString("qualityLabel", "")
                val resolution = item.optString("resolutionLabel", "")
                val thumbnail = item.optString("thumbnail", "")
                val duration = item.optLong("duration", 0L)
                // An item without a timestamp takes the current time. Other missing numbers
                // default to 0.
                val timestamp =
                    item.optLong("timestamp", System.currentTimeMillis())
                val fileSize = item.optLong("totalLength", 0L)

                mediaInfoList.add(
                    MediaInfo(
                        key = id,
                        author = author,
                        authorUrl = authorUrl,
                        caption = caption,
                        type = sourceUrl,
                        videoUrl = mediaUrl,
                        audioUrl = audioUrl,
                        mimeType = mediaType,
                        quality = quality,
                        resolution = resolution,
                        thumbnail = thumbnail,
                        duration = duration,
                        timestamp = timestamp,
                        fileSize = fileSize,
                        mediaSourceFrom = source
                    )
                )
            }

            MediaResult(
                source,
                url,
                0,
                mediaInfoList,
                System.currentTimeMillis()
            )
        } catch (ignored: Throwable) {
            // Catching Throwable maps network, JSON and cast errors to the same message.
            MediaResult("", url, 0, ArrayList(), System.currentTimeMillis(), "This link is not supported.")
        }
    }
}
