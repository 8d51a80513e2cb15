package parser

import java.net.URI
import model.MediaInfo

/**
 * What a parser found for a link. status 0 means parsing finished and 2 that a login is needed;
 * error says why items are missing, failed is 1 when the parse itself failed.
 */
class MediaResult(
    var source: String? = null,
    var url: String = "",
    var status: Int = 0,
    var items: List<MediaInfo> = emptyList(),
    var timestamp: Long = System.currentTimeMillis(),
    var error: String? = null,
    var failed: Int = 0
) {
    constructor(source: String?, url: String, status: Int, items: List<MediaInfo>, error: String) :
        this(source, url, status, items, System.currentTimeMillis(), error)

    /** The link's host, null when it has none. */
    val host: String? get() = runCatching { URI(url).host }.getOrNull()

    /** The link's first name part, for links given without a scheme. */
    val domain: String get() = url.substringAfter("://").substringBefore('/')
}
