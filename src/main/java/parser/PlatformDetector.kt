package parser

import download.DownloadEngines
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import logging.Logger
import remoteconfig.RemoteConfig

/** Picks the parser for a link and runs it. Callers run parse off the main thread. */
object PlatformDetector {
    /** The Set-Cookie values of the last page load, per platform. */
    val cookieStore: MutableMap<String, List<String>> = ConcurrentHashMap()

    /** The engines less those named in the remote "disabled_media_sources" list. */
    fun enabledEngines(): List<MediaParser> {
        val disabled = Regex("[\\w.-]+").findAll(RemoteConfig.getString("disabled_media_sources")).map { it.value }.toSet()
        return DownloadEngines.engines.filter { it.getName() !in disabled }
    }

    fun findEngine(url: String): MediaParser? = enabledEngines().firstOrNull { it.matchesUrl(url) }

    fun detectPlatform(url: String): String? = findEngine(url)?.getName()

    /** A link with no engine gives an empty finished result; a failing parse is logged and gives status 1. */
    fun parse(url: String): MediaResult {
        val engine = findEngine(url) ?: return MediaResult(url = url, error = "unsupported_url")
        return try {
            runBlocking { engine.fetchMedia(url) }
        } catch (e: Throwable) {
            Logger.error("PlatformDetector", "parse $url with ${engine.getName()} failed: $e")
            MediaResult(url = url, status = 1, error = e.message ?: e.toString(), failed = 1)
        }
    }

    /** Facebook pages show their videos only to a logged-in user. */
    fun requiresLogin(platform: String) = isFacebook(platform)

    fun isTwitter(platform: String) = platform == "twitter"

    fun isFacebook(platform: String) = platform == "facebook"

    fun isTiktok(platform: String) = platform == "tiktok"

    fun isInstagram(platform: String) = platform == "instagram"
}
