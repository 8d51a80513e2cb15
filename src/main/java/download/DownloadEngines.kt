package download

import app.media.ApiMediaExtractor
import app.telterex.TelteRexParser
import app.tiktok.TikTokMediaParser
import parser.MediaParser

/** The link parsers, in the order PlatformDetector tries them. */
object DownloadEngines {
    /** Default of "disabled_media_sources": engine names (getName) that are switched off. */
    const val DEFAULT_DISABLED_ENGINES = "[]"

    /** Default of "supported_urls": each engine's URL patterns (whole-URL regexes) under its name. */
    const val DEFAULT_SUPPORTED_URLS = """{"tiktok":["https?://.*tiktok\\.com/.*"],""" +
        """"twitter":["https?://.*twitter\\.com/.*","https?://t.co/.*","https?://x.com/.*"],""" +
        """"facebook":["https?://([a-z]+\\.)?facebook\\.com/.*","https?://fb\\.watch/.*","https?://fb\\.gg/.*"],""" +
        """"api":["https?://(www\\.)?instagram\\.com/.*"]}"""

    val parsers: List<MediaParser> = listOf(TikTokMediaParser(), TelteRexParser(), app.mediaparser.MediaParser())

    /** The download API, tried after the others. */
    val fallbackParser: MediaParser = ApiMediaExtractor()

    val engines: List<MediaParser> get() = parsers + fallbackParser
}
