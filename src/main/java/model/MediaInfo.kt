package model

import app.engine.DownloadState

/**
 * The one media item: what a parser found and, once saved, its stored row. The constructor order
 * is the parsers' positional order. key is the item's id, type its platform ("tiktok",
 * "twitter", ...), mediaSourceFrom the source ids the "open in app" action uses ("user@id" or a
 * tweet id). Equality is identity: lists remove exactly the item they were given.
 */
class MediaInfo(
    var key: String = "",
    var author: String = "",
    var authorUrl: String? = null,
    var caption: String = "",
    var type: String = "",
    var videoUrl: String = "",
    var audioUrl: String = "",
    var mimeType: String = "",
    var quality: String = "",
    var resolution: String = "",
    var thumbnail: String = "",
    var duration: Long = 0L,
    var timestamp: Long = 0L,
    var fileSize: Long = 0L,
    // DownloadState ordinal once a download ran, -1 before.
    var state: Int = -1,
    var mediaSourceFrom: String = "",
    var flags: Int = 0,
    var fileName: String = "",
    var uri: String = ""
) {
    fun hasVideo() = videoUrl.isNotEmpty()

    fun hasAudio() = audioUrl.isNotEmpty()

    fun isCompleted() = state == DownloadState.COMPLETED.ordinal

    /** A new item with the same values, the state replaced when given. */
    fun copy(state: Int = this.state) = MediaInfo(key, author, authorUrl, caption, type, videoUrl, audioUrl, mimeType, quality,
        resolution, thumbnail, duration, timestamp, fileSize, state, mediaSourceFrom, flags, fileName, uri)
}
