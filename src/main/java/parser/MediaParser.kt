package parser

import config.ConfigObserver
import download.DownloadEngines
import java.util.regex.Pattern
import jsonutil.jsonToMap
import remoteconfig.RemoteConfig

/**
 * The base of every link parser (TikTok, Twitter, the download API, the Facebook WebView). Each
 * one reads its URL patterns from the remote "supported_urls" object under its own name.
 */
abstract class MediaParser : ConfigObserver {
    abstract fun getName(): String

    open fun getExtraHeaders(): Map<String, String> = emptyMap()

    /** Whether this parser reads the link. */
    abstract fun matchesUrl(url: String): Boolean

    abstract suspend fun fetchMedia(url: String): MediaResult

    open fun release() {}

    /** Every parser's default patterns, so the parsers fed by config alone match too. */
    override fun getDefaultValues(): Map<String, Any> = mapOf("supported_urls" to DownloadEngines.DEFAULT_SUPPORTED_URLS)

    /** Replaces patterns with the non-empty "supported_urls" list under key; errors keep them. */
    protected fun loadPatterns(remoteConfig: RemoteConfig, key: String, patterns: MutableList<Pattern>) {
        runCatching {
            val list = jsonToMap(remoteConfig.getString("supported_urls"))?.get(key) as? List<*>
            if (!list.isNullOrEmpty()) {
                val compiled = list.map { Pattern.compile(it.toString()) }
                patterns.clear()
                patterns.addAll(compiled)
            }
        }
    }
}
