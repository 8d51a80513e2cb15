/*
 * Tests the URL parsers and their HTTP plumbing against local HttpServer instances, each answering
 * from a handler lambda that returns a status and a body. config combines engine defaults with
 * remote-config overrides, and each engine then re-reads its settings. offMain runs parsing on a
 * worker thread while the test keeps the main looper turning. The tests cover the home screen flow
 * from URL check to result list, parsing of TikTok, Facebook and Twitter pages, and the download
 * API route. They also cover the Twitter guest-token retry, OAuth signing and JSON body
 * conversion.
 */
package app.parser

import android.os.Looper
import app.auth.*
import app.mediaparser.MediaParser as FbParser
import app.serialization.JsonResponseBodyConverter
import app.telterex.TelteRexParser
import app.tiktok.TikTokMediaParser
import app.ui.*
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.sun.net.httpserver.*
import com.twitter.sdk.android.core.*
import com.twitter.sdk.android.core.services.StatusesService
import config.ApiConfig
import download.DownloadEngines
import java.net.InetSocketAddress
import kotlin.reflect.typeOf
import kotlinx.coroutines.runBlocking
import mediaparser.asVideoQuality
import okhttp3.*
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import parser.*
import remoteconfig.RemoteConfig

/**
 * Target for the JSON converter test, whose input also carries a field c that Box lacks.
 */
class Box(val a: Int = 0, val b: List<String> = emptyList())

@RunWith(RobolectricTestRunner::class)
class ParserTest {
    private val host = "http://127.0.0.1:"

    private fun serve(handler: (HttpExchange) -> Pair<Int, String>) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // An empty body is sent with length -1, meaning no body; otherwise the length is the
        // string's length.
        createContext("/") { ex -> handler(ex).let { (c, b) -> ex.sendResponseHeaders(c, if (b.isEmpty()) -1 else b.length.toLong()); ex.responseBody.use { it.write(b.toByteArray()) } } }
        start()
    }

    // As MainActivity sets it: every engine's defaults, then the test's values.
    private fun config(vararg values: Pair<String, Any>) {
        // DEFAULT_DISABLED_ENGINES seeds disabled_media_sources, and any key passed in values
        // overrides a default of the same name.
        val defaults = hashMapOf<String, Any>("disabled_media_sources" to DownloadEngines.DEFAULT_DISABLED_ENGINES)
        DownloadEngines.engines.forEach { defaults.putAll(it.getDefaultValues()) }
        Firebase.remoteConfig.setDefaultsAsync(defaults + values)
        // Engines pick up the new values only after the defaults are set.
        DownloadEngines.engines.forEach { it.updateConfig(false, RemoteConfig) }
    }

    // Off the main thread as in HomeFragment, the main looper turning.
    private fun offMain(block: () -> Unit, onLoop: () -> Unit = {}) {
        val t = Thread(block).apply { start() }
        // Keeps the main looper turning while the worker runs, because the code under test posts
        // to it; onLoop gets a turn each round to act on the worker's state.
        while (t.isAlive) { shadowOf(Looper.getMainLooper()).idle(); onLoop(); Thread.sleep(5) }
        // One last idle runs anything posted just before the worker ended.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun homeScreen() {
        val page = """<script id="u" type="application/json">
            {"__DEFAULT_SCOPE__":{"webapp.video-detail":{"itemInfo":{"itemStruct":{"id":"77","author":{"uniqueId":"bob"},"video":{"format":"mp4",
            "duration":15,"bitrateInfo":[{"PlayAddr":{"UrlList":["https://v/a"],"Height":1024,"Width":576,"DataSize":99,"FileHash":"h1"}},
            {"PlayAddr":{"Height":540,"Width":304,"FileHash":"h2"}}]},"music":{"playUrl":"https://m/s.mp3"}}}}}}</script>"""
        // Only the video's own path gets the page; every other path gets 404 with no body.
        val srv = serve { if (it.requestURI.path == "/@bob/video/77") 200 to page else 404 to "" }
        val url = "$host${srv.address.port}/@bob/video/77"
        // The regex makes local URLs count as TikTok, and disabling twitter leaves its URLs
        // unrecognised.
        config("supported_urls" to """{"tiktok":["http://127\\.0\\.0\\.1.*"]}""", "disabled_media_sources" to "[\"twitter\"]")
        assertNull(PlatformDetector.detectPlatform("https://x.com/a/status/1"))
        val home = HomeFragment()
        offMain({ UrlCheckObserver(home).onChanged(url) })
        val items = home.resultLiveData.value!!
        // Keys are author#hash.ext. The first variant is HD with size 99; the second has no
        // DataSize, so size 0, and is SD; the music track has empty quality and resolution.
        assertEquals(listOf("bob#h1.mp4/HD/576x1024/99", "bob#h2.mp4/SD/304x540/0", "bob#77.mp3///0"), items.map { "${it.key}/${it.quality}/${it.resolution}/${it.fileSize}" })
        // Duration 15 s becomes 15,000 ms, new items have state -1, and loading has finished.
        assertEquals(listOf(15000L, -1, false), listOf(items[0].duration, items[0].state, home.isLoadingLiveData.value))
        // An unknown path returns 404 with an empty body, reported as body_empty_404.
        runBlocking { assertEquals("body_empty_404", TikTokMediaParser().fetchMedia(url + "x").error) }
        // Facebook, logged out, no video: asks for login.
        val fb = DownloadEngines.parsers[2] as FbParser
        // Cleared so the loop below acts only once the parser starts loading the page.
        fb.loadLatch = null
        offMain({ UrlCheckObserver(home).onChanged("https://www.facebook.com/bob/videos/1234567/") }) {
            // While the web view loads, the JavaScript bridge is handed a page with no video.
            if (fb.loadLatch != null) (shadowOf(fb.webView!!).getJavascriptInterface("FBJSWebContent") as FbParser.JsBridge).onPageFinished("<p>")
        }
        assertEquals("show_require_login", home.showRequireLogin.value)
    }

    @Test fun facebookPage() {
        val r = FbParser.parse("""<meta property="og:url" content="https://www.facebook.com/bob/videos/123456789/"/>"browser_native_sd_url":
            "https:\/\/v.fb\/s.mp4?a=1\u0026b=2","browser_native_hd_url":"https:\/\/v.fb\/h.mp4" mediaPresentationDuration=\"4000\"""")
        assertEquals(listOf("bob#123456789_SD.mp4 https://v.fb/s.mp4?a=1&b=2 4000", "bob#123456789_HD.mp4 https://v.fb/h.mp4 4000"),
            r.items.map { "${it.key} ${it.videoUrl} ${it.duration}" })
    }

    @Test fun twitter() {
        val tokens = ArrayList<String>()
        var auth = ""
        // TweetDetail answers 239 to g0: a new guest token, one retry.
        val srv = serve { ex ->
            when {
                // Each activate call issues the next token, g0 then g1.
                ex.requestURI.path.endsWith("activate.json") -> 200 to """{"guest_token":"g${tokens.size}"}""".also { tokens.add("g${tokens.size}") }
                // Records the Authorization header for the OAuth check below.
                ex.requestURI.path.endsWith("show.json") -> 200 to """{"id":20}""".also { auth = ex.requestHeaders.getFirst("Authorization") }
                // Any other request carrying g0 is refused with error 239.
                ex.requestHeaders.getFirst("x-guest-token") == "g0" -> 403 to """{"errors":[{"code":239}]}"""
                else -> 200 to """{"x":[{"tweet_results":{"result":{"legacy":{"extended_entities":{"media":[{"video_info":
                    {"duration_millis":30500,"variants":[{"bitrate":9,"url":"https://v/720x1280/a.mp4"}]}}]}}}}}]}"""
            }
        }
        val port = srv.address.port
        val parser = TelteRexParser()
        fun field(n: String) = TelteRexParser::class.java.getDeclaredField(n).apply { isAccessible = true }
        // Clears the static token so the fetch starts by activating one.
        field("guestToken").set(null, "")
        // Sends every request, whatever its host, to the local server over plain http.
        field("httpClientLazy").set(parser, lazyOf(OkHttpClient.Builder().addInterceptor { c ->
            c.proceed(c.request().newBuilder().url(c.request().url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build()) }.build()))
        val r = runBlocking { parser.fetchMedia("https://x.com/a/status/1234567890123456789") }
        // g0 was refused once, so exactly one new token, g1, was fetched and the retry succeeded.
        assertEquals(listOf("g0", "g1"), tokens)
        // The key is the URL's last segment, 720x1280 in the URL gives HD, the tweet id becomes
        // the source, and the duration comes from duration_millis.
        assertEquals("a.mp4 HD 1234567890123456789 30500", r.items.single().let { "${it.key} ${it.quality} ${it.mediaSourceFrom} ${it.duration}" })

        val client = OkHttpClient.Builder().addInterceptor(OAuthInterceptor(Session(TwitterAuthToken("tok", "ts")), TwitterAuthConfig("ck", "cs"))).build()
        val service = ServiceCache(client, ApiConfig("$host$port/")).getService(StatusesService::class.java)
        assertEquals(20L, service.show(20L, false, true, true).execute().body()!!.id)
        // The header must be an OAuth header carrying the consumer key, the token and a signature.
        assertTrue(auth, auth.startsWith("OAuth ") && "oauth_consumer_key=\"ck\"" in auth && "oauth_token=\"tok\"" in auth && "oauth_signature=" in auth)
        val req = Request.Builder().url("$host$port/i").header("x-guest-token", "g0").build()
        // The server answers this g0 request with 403 and code 239; the test expects the
        // interceptor to yield 401.
        assertEquals(401, OkHttpClient.Builder().addInterceptor(UnauthorizedInterceptor()).build().newCall(req).execute().code)
    }

    @Test fun downloadApi() {
        var query = ""
        val srv = serve { query = it.requestURI.query; 200 to """{"data":[{"key":"k1","source":"instagram","videoUrl":"https://v/v.mp4","mediaSourceFrom":"ig"}]}""" }
        config("api_endpoint" to "$host${srv.address.port}/dl")
        val url = "https://www.instagram.com/p/abc/?x=1"
        // Detection gives an empty string, and parse then sends the post URL to the api_endpoint
        // server.
        assertEquals("", PlatformDetector.detectPlatform(url))
        val r = PlatformDetector.parse(url)
        // requestURI.query is decoded, so the recorded query matches postUrl=url exactly.
        assertEquals("postUrl=$url k1 instagram https://v/v.mp4 ig", r.items.single().let { "$query ${it.key} ${it.type} ${it.videoUrl} ${r.source}" })
    }

    @Test fun metaTags() {
        val html = """<meta property="og:title" content="A"/><meta name="n" property='og:x' content='B'/><meta name="d" content="C"/><meta property="og:title" content="D"/>"""
        // Tags may use property or name. property wins when both are present, as og:x shows, and a
        // repeated key keeps its last value, D.
        assertEquals(mapOf("og:title" to "D", "og:x" to "B", "d" to "C"), TikTokMediaParser.parseMetaTags(html))
        // A profile's og:url ends at the account name.
        val profile = """<meta property="og:url" content="https://www.tiktok.com/@bob"/>"preloadList":[{"url":"https://v/a.mp4","id":"5"}]"""
        // The key joins the account name from og:url with the preloaded video id.
        assertEquals("bob#5.mp4", TikTokMediaParser.parseMediaResult(profile).items.single().key)
    }

    @Test fun qualityLabels() {
        // 720 is HD, while 540 and 0 are SD.
        assertEquals(listOf("HD", "SD", "SD"), listOf(720.asVideoQuality(), 540.asVideoQuality(), PageHelpers.qualityOf(0)))
        // Variant 3 has bitrate 0, and the others have 1 to 3.
        val variants = listOf("720x1280", "480p", "000x000", "360x640").mapIndexed { i, s ->
            """{"bitrate":${if (i == 3) 0 else i + 1},"url":"https://v.tw/$s/a$i.mp4"}"""
        }
        // entities' media entry has no video_info; extended_entities' one has.
        val tweet = JSONObject("""{"result":{"legacy":{"full_text":"hello world","display_text_range":[0,5],
            "entities":{"media":[{"media_url_https":"T"}]},"extended_entities":{"media":[{"media_url_https":"T","video_info":{"variants":[${variants.joinToString(",")}]}}]}}}}""")
        val info = TelteRexParser.parseTweetResult("9", tweet)
        // Three entries come out, none for the bitrate-0 variant. 480p is SD with its label as
        // resolution, 720x1280 is HD, and 000x000 ends up as the quality with an empty resolution.
        assertEquals(listOf("SD/480p", "HD/720x1280", "000x000/"), info.list.map { "${it.quality}/${it.resolution}" })
        // The caption is full_text cut to display_text_range 0 to 5, giving hello, and the
        // thumbnail is the media URL T.
        assertEquals("hello T", "${info.list[0].caption} ${info.thumbnail}")
    }

    /**
     * Takes the digits after status/ and drops the query; non-digits give an empty string, and a
     * URL with no status segment or a null input gives null.
     */
    @Test fun tweetIds() = assertEquals(listOf("1234567890123456789", "", null, null),
        listOf("https://x.com/a/status/1234567890123456789?s=20", "https://x.com/a/status/abc", "https://x.com/a", null).map(TelteRexParser::extractTweetId))

    @Test fun jsonBodyConverter() {
        // Field c, unknown to Box, is ignored.
        val box = JsonResponseBodyConverter<Box>(typeOf<Box>()).convert("""{"a":3,"b":["x"],"c":1}""".toResponseBody())!!
        assertEquals("3 [x]", "${box.a} ${box.b}")
    }
}
