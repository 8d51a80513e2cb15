/*
 * Turns a TikTok page URL into a list of downloadable video and audio entries. fetchMedia requests
 * the page with browser-style headers, records the response's Set-Cookie values, and passes the
 * HTML to the companion's parseMediaResult. parseMediaResult first reads meta tags for fallback
 * title, description, thumbnail and author. It then uses one of three sources: a JSON script
 * holding ItemList or ItemModule; the video-detail JSON under __DEFAULT_SCOPE__, used when no
 * inline "preloadList" array appears; or that inline array itself. updateConfig can replace the
 * shared urlPatterns list, which matchesUrl checks.
 */
package app.tiktok

import remoteconfig.RemoteConfig
import app.mediaparser.HttpClientFactory
import escape.Unescapers
import okhttp3.OkHttpClient
import okhttp3.Request
import logging.Logger
import model.MediaInfo
import parser.MediaParser
import parser.MediaResult
import parser.PlatformDetector
import parser.PageHelpers
import strings.StringUtil
import util.NumberUtil
import web.UrlUtil
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.regex.Pattern

class TikTokMediaParser : MediaParser() {

    /**
     * HttpClientFactory is the lazy initializer, so the client is built on the first read of value
     * in fetchMedia and reused by this instance afterwards.
     */
    val httpClient: Lazy<OkHttpClient> = lazy(HttpClientFactory)
    /**
     * fetchMedia adds every entry here after its own fixed headers, and addHeader appends values
     * rather than replacing them.
     */
    val requestHeaders: Map<String, String> = headers

    override fun getExtraHeaders(): Map<String, String> = emptyMap()

    companion object {
        // Shared by every instance. updateConfig can replace these patterns, and matchesUrl
        // reads them.
        val urlPatterns: ArrayList<Pattern> = arrayListOf(Pattern.compile("https?://.*tiktok\\.com/.*"))
        // Browser-like request headers shared by all instances and sent by fetchMedia through
        // requestHeaders.
        val headers: Map<String, String> = mapOf(
            "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.82 Safari/537.36 Edg/93.0.961.52",
            "Accept" to "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8",
            "cache-control" to "max-age=0",
            "accept-language" to "en",
            "sec-fetch-dest" to "document",
            "sec-fetch-site" to "none",
            "sec-fetch-mode" to "navigate",
            "sec-fetch-user" to "?1",
            "TE" to "trailers",
            "Upgrade-Insecure-Requests" to "1"
        )

        // Returns the first object from extractJsonScripts that has an ItemList or ItemModule key,
        // or null when none has either. parseMediaResult tries this source first.
        fun findItemListJson(input: String): JSONObject? {
            var result: JSONObject? = null
            for (json in extractJsonScripts(input)) {
                if (json.has("ItemList") || json.has("ItemModule")) {
                    result = json
                    break
                }
            }
            return result
        }

        // Scans raw HTML by string search. Each tag runs from "<meta" to the next "/>". The key
        // comes from property= or, when that is absent, from name=, and the value comes from
        // content=. Later duplicates overwrite earlier keys.
        fun parseMetaTags(html: String): HashMap<String, String> {
            val meta = HashMap<String, String>()
            var idx = html.indexOf("<meta")
            while (idx >= 0) {
                // With no "/>" left, scanning stops, so a final meta tag without one is not read.
                val end = html.indexOf("/>", idx)
                if (end < 0) break
                val tag = html.substring(idx, end)
                // The next search begins just past the "/>" at end+2.
                idx = html.indexOf("<meta", end + 2)

                var key: String? = null
                val propertyIndex = tag.indexOf("property=")
                if (propertyIndex >= 0) {
                    // "property=" is 9 characters, so +9 is the quote and +10 starts the value.
                    // For property="og:title", a double quote is found and the key is og:title.
                    // Any other character after = makes the scan look for a single quote instead.
                    val endIdx = if (tag.codePointAt(propertyIndex + 9) == "\"".codePointAt(0)) tag.indexOf("\"", propertyIndex + 10) else tag.indexOf("'", propertyIndex + 10)
                    if (endIdx >= 0) key = tag.substring(propertyIndex + 10, endIdx)
                } else {
                    // name= is read only when the tag has no property= at all.
                    val nameIndex = tag.indexOf("name=")
                    if (nameIndex >= 0) {
                        val endIdx = if (tag.codePointAt(nameIndex + 5) == "\"".codePointAt(0)) tag.indexOf("\"", nameIndex + 6) else tag.indexOf("'", nameIndex + 6)
                        if (endIdx >= 0) key = tag.substring(nameIndex + 6, endIdx)
                    }
                }

                var content: String? = null
                val contentIndex = tag.indexOf("content=")
                if (contentIndex >= 0) {
                    val endIdx = if (tag.codePointAt(contentIndex + 8) == "\"".codePointAt(0)) tag.indexOf("\"", contentIndex + 9) else tag.indexOf("'", contentIndex + 9)
                    if (endIdx >= 0) content = tag.substring(contentIndex + 9, endIdx)
                }

                // A tag that lacks either a key or a closed content value adds nothing.
                if (key != null && content != null) meta[key] = content
            }
            return meta
        }

        // Returns the inner "webapp.video-detail" object of the first script whose
        // __DEFAULT_SCOPE__ object contains it, or null when no script does.
        fun findVideoDetailJson(input: String): JSONObject? {
            var result: JSONObject? = null
            for (json in extractJsonScripts(input)) {
                // getJSONObject throws when __DEFAULT_SCOPE__ exists but is not an object. The
                // exception leaves parseMediaResult and reaches fetchMedia's catch.
                if (json.has("__DEFAULT_SCOPE__") && json.getJSONObject("__DEFAULT_SCOPE__").has("webapp.video-detail")) {
                    result = json
                    break
                }
            }
            return result?.getJSONObject("__DEFAULT_SCOPE__")?.getJSONObject("webapp.video-detail")
        }

        // Takes each script tag whose last attribute is type="application/json" and parses its
        // body as a JSONObject. The opening pattern needs 2 to 200 characters between "script" and
        // the type attribute. A body that is not a JSON object is logged and skipped, so the list
        // can be empty.
        fun extractJsonScripts(input: String): ArrayList<JSONObject> {
            val startPattern = Pattern.compile("<\\s*script.{2,200}\\s+type\\s*=\\s*\"application/json\"\\s*>")
            val endPattern = Pattern.compile("</\\s*script\\s*>")
            val results = ArrayList<JSONObject>()
            val startMatcher = startPattern.matcher(input)
            while (startMatcher.find()) {
                val startIndex = startMatcher.end()
                // The end search starts at the close of each opening tag, so each body ends at the
                // first </script> after it.
                val endMatcher = endPattern.matcher(input)
                if (endMatcher.find(startIndex)) {
                    try {
                        val script = input.substring(startIndex, endMatcher.start())
                        results.add(JSONObject(script))
                    } catch (th: Throwable) {
                        Logger.log("parseJavascriptData err $th")
                    }
                }
            }
            return results
        }

        // Every return here reports status 1 with whatever items were gathered. fetchMedia
        // overwrites the status afterwards. Exceptions thrown by the JSON getters are not caught
        // here.
        fun parseMediaResult(html: String): MediaResult {
            val meta = parseMetaTags(html)
            var description = ""
            // Meta values pass through UNICODE, BACKSLASH, NUMERIC_ENTITIES, HTML_ENTITIES and then XML, in that order.
            // The twitter: value is used only when the og: value is missing or empty.
            if (meta.containsKey("og:description")) description = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(meta["og:description"] as String)))))
            if (StringUtil.isEmpty(description) && meta.containsKey("twitter:description")) description = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(meta["twitter:description"] as String)))))

            // Thumbnail and title use the same og:-then-twitter: fallback and the same decoding
            // chain as the description.
            var thumbnail = ""
            if (meta.containsKey("og:image")) thumbnail = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(meta["og:image"] as String)))))
            if (StringUtil.isEmpty(thumbnail) && meta.containsKey("twitter:image")) thumbnail = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(meta["twitter:image"] as String)))))

            var title = ""
            if (meta.containsKey("og:title")) title = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(meta["og:title"] as String)))))
            if (StringUtil.isEmpty(title) && meta.containsKey("twitter:title")) title = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(meta["twitter:title"] as String)))))

            var authorNickname = ""
            // authorNickname stays empty when og:url is missing or has no "tiktok.com/@". The
            // video-detail and inline preloadList paths use it for subfolders and filenames.
            if (meta.containsKey("og:url")) {
                val decodedUrl = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(meta["og:url"] as String)))))
                val usernameMatcher = Pattern.compile("tiktok\\.com/@").matcher(decodedUrl)
                // The nickname is the path segment after "@". For ".../@name/video/123" and for
                // ".../@name" this gives "name".
                if (usernameMatcher.find()) authorNickname = decodedUrl.substring(usernameMatcher.end()).substringBefore("/")
            }

            // Only one source fills this list, because each branch below returns.
            val items = ArrayList<MediaInfo>()
            val itemListJson = findItemListJson(html)
            // Once this script is found, the method returns from this branch even with zero items,
            // and the other two sources are not tried.
            if (itemListJson != null) {
                val itemList = itemListJson.optJSONObject("ItemList")
                var id = ""
                // foryou takes precedence over video. If neither is present, id stays empty and no
                // items are produced.
                val foryou = itemList?.optJSONObject("foryou")
                val videoItemList = itemList?.optJSONObject("video")

                if (foryou != null) {
                    val list = foryou.optJSONArray("preloadList")
                    // The id comes from the first preloadList entry. For example, preloadList []
                    // with list ["7","8"] gives id "7".
                    if (list != null && list.length() > 0) {
                        val first = list.optJSONObject(0)
                        if (first != null) id = first.optString("id")
                    }
                    if (id.length == 0) {
                        // browserList is read only when "list" is missing or is not an array.
                        val idList = foryou.optJSONArray("list") ?: foryou.optJSONArray("browserList")
                        if (idList != null && !idList.isNull(0)) id = idList.getString(0)
                    }
                    Logger.log("TikTokMediaParser parser preloadList foryou $id , $list")
                } else if (videoItemList != null) {
                    val list = videoItemList.optJSONArray("preloadList")
                    if (list != null && list.length() > 0) {
                        val first = list.optJSONObject(0)
                        if (first != null) id = first.optString("id")
                    }
                    if (id.length == 0) {
                        val idList = videoItemList.optJSONArray("list") ?: videoItemList.optJSONArray("browserList")
                        if (idList != null && !idList.isNull(0)) id = idList.getString(0)
                    }
                    Logger.log("TikTokMediaParser parser preloadList video $id , $list")
                } else {
                    id = ""
                }

                val itemModule = itemListJson.optJSONObject("ItemModule")
                // The selected id must be a key in ItemModule; otherwise the result has no items.
                if (itemModule != null && !StringUtil.isEmpty(id) && itemModule.has(id)) {
                    val videoInfo = itemModule.optJSONObject(id)
                    if (videoInfo != null) {
                        if (videoInfo.has("desc")) {
                            val desc = videoInfo.optString("desc")
                            // desc replaces the meta description only when it is non-empty.
                            if (desc.isNotEmpty()) description = videoInfo.getString("desc")
                        }
                        // Each fallback applies only when its key is absent. The nickname falls
                        // back to the meta title. The username tries authorId, then author, then
                        // nickname, then the nickname from og:url.
                        val nickname = videoInfo.optString("nickname", title)
                        val username = videoInfo.optString("authorId", videoInfo.optString("author", videoInfo.optString("nickname", authorNickname)))
                        val avatar = videoInfo.optString("avatarThumb", "")
                        // With username "abc" and id "123", the subfolder is "abc@123" and the
                        // video filename is "abc#123.mp4".
                        val subfolder = "$username@$id"

                        if (videoInfo.has("video")) {
                            val videoJson = videoInfo.optJSONObject("video")
                            if (videoJson != null) {
                                // Cover order is originCover, then cover, then dynamicCover, then
                                // the meta thumbnail.
                                thumbnail = videoJson.optString("originCover", videoJson.optString("cover", videoJson.optString("dynamicCover", thumbnail)))
                                val videoUrl = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(videoJson.optString("downloadAddr", videoJson.optString("playAddr")).replace("\\u00", "%"))))))
                                var format = videoJson.optString("format", "")
                                // The format comes from the JSON format field, then from
                                // mediaFormat on the URL, and finally defaults to mp4.
                                if (StringUtil.isEmpty(format)) format = com.bumptech.glide.AppUtils.mediaFormat(videoUrl) ?: ""
                                if (StringUtil.isEmpty(format)) format = "mp4"

                                val definition = videoJson.optString("definition", videoJson.optString("ratio"))
                                var width = 0
                                var height = 0
                                // Width and height are read only when both keys exist. The
                                // resolution is set only when both are positive, for example
                                // "576x1024".
                                if (videoJson.has("width") && videoJson.has("height")) {
                                    width = videoJson.optInt("width")
                                    height = videoJson.optInt("height")
                                }
                                val resolution = if (width > 0 && height > 0) "${width}x${height}" else ""
                                var quality = ""
                                // A definition such as "720p" parses to 720 and gives HD, while
                                // "540p" gives SD. A value that does not parse, such as "hdp",
                                // falls back to SD. Without a trailing "p", the height decides.
                                if (definition.endsWith("p")) {
                                    quality = try {
                                        val substring = definition.substring(0, definition.lastIndexOf("p"))
                                        if (Integer.parseInt(substring) >= 720) "HD" else "SD"
                                    } catch (e: Throwable) { "SD" }
                                } else {
                                    quality = PageHelpers.qualityOf(height)
                                }

                                // The JSON duration is in seconds. For example, 15 becomes 15000
                                // ms.
                                val durationMillis = videoJson.optLong("duration", 0L) * 1000
                                val filename = "${username}#$id.$format"

                                // A video entry fills the video URL slot and leaves the audio slot
                                // empty. Audio entries below fill the opposite slots.
                                items.add(MediaInfo(filename, nickname, avatar, description, "tiktok", videoUrl, "", "video/$format", quality, resolution, thumbnail, durationMillis, 0L, 0L, -1, subfolder, flags = 163840))
                            }
                        }

                        // An audio entry is added only when music.playUrl is non-empty. Its suffix
                        // comes from the URL extension, then mediaFormat, and finally defaults to
                        // mp3. Its filename uses the same username#id base as the video.
                        if (videoInfo.has("music")) {
                            val musicJson = videoInfo.optJSONObject("music")
                            if (musicJson != null) {
                                val playUrl = musicJson.optString("playUrl")
                                if (playUrl.length != 0) {
                                    val musicUrl = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(playUrl.replace("\\u00", "%"))))))
                                    var suffix = UrlUtil.extensionOf(musicUrl) ?: ""
                                    if (suffix.isEmpty()) suffix = com.bumptech.glide.AppUtils.mediaFormat(musicUrl) ?: ""
                                    if (suffix.isEmpty()) suffix = "mp3"

                                    val duration = musicJson.optLong("duration", 0L)
                                    val filename = "${username}#$id.$suffix"

                                    items.add(MediaInfo(filename, nickname, avatar, description, "tiktok", "", musicUrl, "audio/$suffix", "", "", thumbnail, duration * 1000, 0L, 0L, -1, subfolder, flags = 163840))
                                }
                            }
                        }
                    }
                }
                return MediaResult(status = 1, items = items, timestamp = System.currentTimeMillis())
            }

            // Case-insensitive search for "preloadList": [. Only when it is absent is the
            // video-detail JSON tried.
            val preloadMatcher = Pattern.compile("\"preloadList\"\\s*:\\s*\\[", Pattern.CASE_INSENSITIVE).matcher(html)
            if (!preloadMatcher.find()) {
                // No inline preloadList: fall back to the video-detail JSON
                Logger.log("TiktokMediaParser matcherPreloadList not match")
                val videoDetailJson = findVideoDetailJson(html)
                // itemInfo.itemStruct must exist; otherwise the result has no items.
                if (videoDetailJson?.has("itemInfo") == true && videoDetailJson.getJSONObject("itemInfo").has("itemStruct")) {
                    val videoStruct = videoDetailJson.getJSONObject("itemInfo").getJSONObject("itemStruct")
                    val videoId = videoStruct.optString("id", "")
                    val video = videoStruct.optJSONObject("video")
                    // Unlike the first source, the format is not defaulted here. It stays empty
                    // when missing or not a string.
                    val format = video?.opt("format") as? String ?: ""
                    // This path builds the subfolder from the og:url nickname, not from the
                    // username found below.
                    val subfolder = "$authorNickname@$videoId"
                    // A video object is required here. Without it, !! throws and the call ends in
                    // fetchMedia's catch.
                    val videoLength = video?.optLong("duration", 0L)!!
                    val duration = videoLength * 1000
                    val description = videoStruct.opt("desc") as? String ?: ""

                    val author = videoStruct.optJSONObject("author")
                    val nickname = author?.opt("nickname") as? String ?: ""
                    // The username is author.id, then uniqueId, then the nickname. Only string
                    // values are accepted.
                    var username = nickname
                    if (author != null) {
                        for (key in arrayOf("id", "uniqueId")) {
                            val found = author.opt(key)
                            if (found != null && found is String) { username = found; break }
                        }
                    }
                    var avatarStr = ""
                    if (author != null) {
                        // Avatar order is avatarThumb, then avatarMedium, then avatarLarger.
                        for (key in arrayOf("avatarThumb", "avatarMedium", "avatarLarger")) {
                            val found = author.opt(key)
                            if (found != null && found is String) { avatarStr = found; break }
                        }
                    }
                    val avatar = PageHelpers.unescape(avatarStr)

                    var coverStr = ""
                    if (video != null) {
                        // Here cover is tried before originCover, the reverse of the first source.
                        for (key in arrayOf("cover", "originCover", "dynamicCover")) {
                            val found = video.opt(key)
                            if (found != null && found is String) { coverStr = found; break }
                        }
                    }
                    val thumbnail = PageHelpers.unescape(coverStr)

                    // Without bitrateInfo, a single entry is built, with playAddr preferred over
                    // downloadAddr. With bitrateInfo, one entry is built per bitrate.
                    val bitrateInfo = video?.optJSONArray("bitrateInfo")
                    if (bitrateInfo == null) {
                        var playAddrStr = ""
                        if (video != null) {
                            for (key in arrayOf("playAddr", "downloadAddr")) {
                                val found = video.opt(key)
                                if (found != null && found is String) { playAddrStr = found; break }
                            }
                        }
                        val videoUrl = PageHelpers.unescape(playAddrStr)
                        // The as? Int casts give 0 for values stored as another numeric type,
                        // which can produce a resolution such as "0x0".
                        val width = video?.opt("width") as? Int ?: 0
                        val height = video?.opt("height") as? Int ?: 0
                        val resolution = "${width}x${height}"
                        val filename = "${username}#${videoId}.$format"

                        val quality = PageHelpers.qualityOf(height)
                        items.add(MediaInfo(filename, nickname, avatar, description, "tiktok", videoUrl, "", "video/$format", quality, resolution, thumbnail, duration, 0L, 0L, -1, subfolder, flags = 163840))
                    } else {
                        val numItems = bitrateInfo.length()
                        Logger.log("TikTokMediaParser bitrateInfo: $bitrateInfo")
                        for (i in 0 until numItems) {
                            // Each variant uses the first UrlList entry. Its filename key is
                            // FileHash, UrlKey or FileCs, falling back to the video id, so that
                            // variants get separate names such as "abc#<FileHash>.mp4".
                            val addr = bitrateInfo.getJSONObject(i).optJSONObject("PlayAddr")
                            val urlList = addr.optJSONArray("UrlList")
                            val videoUrl = if (urlList != null && urlList.length() > 0) PageHelpers.unescape(urlList.getString(0)) else ""

                            var keyStr = videoId
                            for (key in arrayOf("FileHash", "UrlKey", "FileCs")) {
                                val found = addr.opt(key)
                                if (found != null && found is String) { keyStr = found; break }
                            }

                            val width = addr.optInt("Width", 0)
                            val height = addr.optInt("Height", 0)
                            val resolution = "${width}x${height}"
                            // DataSize is passed as the file size, and 0 is used when it is
                            // missing.
                            val fileSize = addr.optLong("DataSize", 0L)
                            val filename = "${username}#$keyStr.$format"
                            Logger.log("TikTokMediaParser: $i $videoUrl")

                            val quality = PageHelpers.qualityOf(height)
                            items.add(MediaInfo(filename, nickname, avatar, description, "tiktok", videoUrl, "", "video/$format", quality, resolution, thumbnail, duration, 0L, fileSize, -1, subfolder, flags = 163840))
                        }
                    }

                    // Audio follows the same suffix fallback as the first source, but the URL is
                    // decoded with PageHelpers.unescape.
                    val music = videoStruct.optJSONObject("music")
                    if (music != null) {
                        val urlStr = music.optString("playUrl")
                        if (urlStr != null && urlStr.length != 0) {
                            val playUrl = PageHelpers.unescape(urlStr)
                            var suffix = UrlUtil.extensionOf(playUrl) ?: ""
                            if (suffix.isEmpty()) suffix = com.bumptech.glide.AppUtils.mediaFormat(playUrl) ?: ""
                            if (suffix.isEmpty()) suffix = "mp3"

                            val audioDuration = music.optLong("duration", 0L)
                            val audioFileName = "$username#$videoId.$suffix"
                            val audioDurationMillis = audioDuration * 1000
                            items.add(MediaInfo(audioFileName, nickname, avatar, description, "tiktok", "", playUrl, "audio/$suffix", "", "", thumbnail, audioDurationMillis, 0L, 0L, -1, subfolder, flags = 163840))
                        }
                    }
                }
                return MediaResult(status = 1, items = items, timestamp = System.currentTimeMillis())
            }

            // Parse the inline preloadList array
            val startIndex = html.indexOf("[", preloadMatcher.start())
            if (startIndex >= 0) {
                val endIndex = html.indexOf("]", startIndex + 1)
                if (endIndex >= 0) {
                    val jsonArrayStr = html.substring(startIndex, endIndex + 1)
                    Logger.log("TikTokMediaParser $jsonArrayStr")
                    try {
                        val jsonArray = JSONArray(jsonArrayStr)
                        // An empty array returns with no items.
                        if (jsonArray.length() <= 0) return MediaResult(status = 1, items = items, timestamp = System.currentTimeMillis())
                        val len = jsonArray.length()
                        for (i in 0 until len) {
                            // Each element must be an object with string url and id. A failure
                            // here jumps to the catch. Entries added before the failure stay in
                            // items, and the final return still carries them.
                            val obj = jsonArray.get(i) as JSONObject
                            val url = Unescapers.XML.translate(Unescapers.HTML_ENTITIES.translate(Unescapers.NUMERIC_ENTITIES.translate(Unescapers.BACKSLASH.translate(Unescapers.UNICODE.translate(obj.getString("url").replace("\\u00", "%"))))))
                            var format = com.bumptech.glide.AppUtils.mediaFormat(url) ?: ""
                            if (format.isEmpty()) format = "mp4"

                            val id = obj.getString("id")
                            val subfolder = "$authorNickname@$id"
                            val filename = "$authorNickname#$id.$format"
                            // Inline entries have no avatar, duration or size, and their quality
                            // is fixed at HD. The author fields come from the og:url nickname.
                            val item = MediaInfo(filename, authorNickname, null, description, "tiktok", url, "", "video/$format", "HD", "", thumbnail, 0L, 0L, 0L, -1, subfolder, flags = 165892)
                            Logger.log("TikTokMediaParser parser preloadList $url")
                            items.add(item)
                        }
                        return MediaResult(status = 1, items = items, timestamp = System.currentTimeMillis())
                    } catch (th: Throwable) {
                        Logger.log("TikTokMediaParser parser preloadList erro $th")
                    }
                }
            }
            // This return is reached when the brackets are not found or the array fails to parse.
            return MediaResult(status = 1, items = items, timestamp = System.currentTimeMillis())
        }
    }

    /**
     * Reads "supported_urls" through the static RemoteConfig.getString as a JSON map. A non-empty
     * "tiktok" list of regex strings replaces urlPatterns. Every failure is swallowed. Because the
     * clear runs first, an invalid regex partway through leaves only the patterns compiled before
     * it.
     */
    override fun updateConfig(fetched: Boolean, remoteConfig: RemoteConfig) {
        val urls = RemoteConfig.getString("supported_urls")
        try {
            if (urls != null && urls.length != 0) {
                val map = NumberUtil.parseJsonMap(urls)
                if (map.containsKey("tiktok")) {
                    val patterns = map["tiktok"] as List<*>
                    if (patterns.isNotEmpty()) {
                        urlPatterns.clear()
                        for (obj in patterns) urlPatterns.add(Pattern.compile(obj.toString()))
                    }
                }
            }
        } catch (e: Throwable) {}
    }

    override fun getName(): String = "tiktok"
    override fun matchesUrl(url: String): Boolean {
        for (p in urlPatterns) {
            if (p.matcher(url).matches()) return true
        }
        return false
    }

    /**
     * Builds a GET request with fixed browser headers plus requestHeaders, executes it
     * synchronously, saves cookies, and parses a non-empty body.
     */
    suspend override fun fetchMedia(url: String): MediaResult {
        val request = Request.Builder()
        request.url(url)
        request.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8")
        request.addHeader("cache-control", "max-age=0")
        request.addHeader("accept-language", "en")
        request.addHeader("sec-fetch-dest", "document")
        request.addHeader("sec-fetch-site", "none")
        request.addHeader("sec-fetch-mode", "navigate")
        request.addHeader("sec-fetch-user", "?1")
        request.addHeader("TE", "trailers")
        request.addHeader("Upgrade-Insecure-Requests", "1")
        request.addHeader("referer", "https://www.tiktok.com/")
        for (entry in requestHeaders.entries) request.addHeader(entry.key, entry.value)

        val httpRequest = request.build()
        try {
            val response = httpClient.value.newCall(httpRequest).execute()
            val code = response.code
            val html = PageHelpers.readBody(response.body)
            Logger.log("TikTokMediaParser download $url onResponse code $code , ${html.length}")

            // Collects every Set-Cookie value, matching the header name case-insensitively. It
            // then replaces the "tiktok" entry in cookieStore, even with an empty list.
            val headersList = ArrayList<String>()
            val responseHeaders = response.headers
            for (idx in 0 until responseHeaders.size) {
                val name = responseHeaders.name(idx)
                val value = responseHeaders.value(idx)
                if (name.lowercase(Locale.getDefault()) == "set-cookie") headersList.add(value)
            }
            PlatformDetector.cookieStore["tiktok"] = headersList

            // The returned result carries status 0 on both branches and is given the requested
            // url.
            if (html.isNotEmpty()) {
                val parsed = parseMediaResult(html)
                if (parsed.items.isEmpty()) {
                    parsed.status = 0
                } else {
                    parsed.status = 0
                }
                parsed.url = url
                return parsed
            }
            // The error text includes the HTTP code, for example "body_empty_403".
            return MediaResult(url = url, status = 0, items = emptyList(), timestamp = System.currentTimeMillis(), error = "body_empty_$code")
        } catch (th: Throwable) {
            Logger.log("TikTokMediaParser download $url onResponse error : $th")
        }
        return MediaResult(url = url, status = 0, items = emptyList(), timestamp = System.currentTimeMillis(), error = "request_response_error")
    }

    override fun release() {}
}
