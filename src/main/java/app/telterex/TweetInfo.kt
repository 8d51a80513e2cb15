package app.telterex

import model.MediaInfo

/** One tweet's media; thumbnail is the media's preview image URL. */
class TweetInfo(
    val id: String?,
    val thumbnail: String,
    val userName: String,
    val avatar: String,
    val caption: String,
    val list: List<MediaInfo>
)
