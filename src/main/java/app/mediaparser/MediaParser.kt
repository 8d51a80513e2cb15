package app.mediaparser

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.work.AppHelpers
import app.tiktok.TikTokMediaParser
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.MediaInfo
import parser.MediaResult
import parser.PageHelpers
import remoteconfig.RemoteConfig
import urlutil.toMediaKey

/**
 * Facebook through a WebView: the page loads with the user's login cookies, MediaWebViewClient
 * hands its HTML to the FBJSWebContent bridge, and parse reads the video links from it.
 */
class MediaParser : parser.MediaParser() {
    var webView: WebView? = null

    @Volatile
    var pageHtml: String? = null

    /** Released by the bridge when a page's HTML arrived. */
    @Volatile
    var loadLatch: CountDownLatch? = null

    /** Trackers and images the page would load for nothing. */
    val blockedUrls = listOf("facebook.com/tr", "/ajax/bz", ".png", ".gif", ".woff")

    private val urlPatterns = arrayListOf(
        Pattern.compile("https?://([a-z]+\\.)?facebook\\.com/.*"),
        Pattern.compile("https?://fb\\.watch/.*"),
        Pattern.compile("https?://fb\\.gg/.*")
    )

    inner class JsBridge {
        @JavascriptInterface
        fun onPageFinished(html: String?) {
            pageHtml = html
            loadLatch?.countDown()
        }
    }

    /** Creates the WebView; on the main thread. */
    @SuppressLint("SetJavaScriptEnabled")
    fun attach(context: Context) {
        webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = MediaWebViewClient(this@MediaParser)
            addJavascriptInterface(JsBridge(), "FBJSWebContent")
        }
    }

    override fun getName() = "facebook"

    override fun matchesUrl(url: String) = urlPatterns.any { it.matcher(url).matches() }

    override fun updateConfig(fetched: Boolean, remoteConfig: RemoteConfig) = loadPatterns(remoteConfig, "facebook", urlPatterns)

    /** The WebView lives on the main thread; the page wait runs on IO (requestWithWebView). */
    override suspend fun fetchMedia(url: String): MediaResult = withContext(Dispatchers.Main) {
        if (webView == null) attach(AppHelpers.app())
        requestWithWebView(this@MediaParser, url)
    } ?: MediaResult(url = url, error = "web_view_missing")

    companion object {
        // JSON keys of the page's video links; the "hd" ones are HD.
        private val videoLinkPattern = Pattern.compile(
            "\"(browser_native_hd_url|playable_url_quality_hd|hd_src|browser_native_sd_url|playable_url|sd_src)\"\\s*:\\s*\"([^\"]+)\""
        )

        /**
         * One item per quality: the first HD and the first SD link of the page's JSON, else the
         * og:video tag as SD. The id is the last number of the video or group-post path of og:url
         * and the owner the segment before /videos/.
         */
        fun parse(html: String): MediaResult {
            val meta = TikTokMediaParser.parseMetaTags(html)
            val pageUrl = PageHelpers.unescape(meta["og:url"] ?: "")
            val path = listOf(VideoUrlPatterns.videoPathPattern, VideoUrlPatterns.postPathPattern)
                .firstNotNullOfOrNull { p -> p.matcher(pageUrl).let { if (it.find()) it.group() else null } } ?: ""
            var id = ""
            val idMatcher = VideoUrlPatterns.videoIdPattern.matcher(path)
            while (idMatcher.find()) id = idMatcher.group()
            val owner = VideoUrlPatterns.extractVideoOwner(pageUrl)
            val caption = PageHelpers.unescape(meta["og:title"] ?: meta["og:description"] ?: "")
            val thumbnail = PageHelpers.unescape(meta["og:image"] ?: "")
            val duration = VideoUrlPatterns.parseDurationMillis(html)

            val links = LinkedHashMap<String, String>()
            val m = videoLinkPattern.matcher(html)
            while (m.find()) {
                val link = PageHelpers.unescape(m.group(2))
                if (link.startsWith("http")) links.putIfAbsent(if (m.group(1).contains("hd")) "HD" else "SD", link)
            }
            if (links.isEmpty()) (meta["og:video:secure_url"] ?: meta["og:video:url"] ?: meta["og:video"])?.let { links["SD"] = PageHelpers.unescape(it) }

            val items = links.map { (quality, link) ->
                val key = if (id.isEmpty()) link.toMediaKey() else "$owner#${id}_$quality.mp4"
                MediaInfo(key, owner, null, caption, "facebook", link, "", "video/mp4", quality, "", thumbnail, duration, 0L, 0L, -1, id)
            }
            return MediaResult(status = 1, items = items)
        }
    }
}
