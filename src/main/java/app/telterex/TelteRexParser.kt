/*
 * Turns a tweet URL into a numeric tweet id, fetches that tweet from the web GraphQL TweetDetail
 * endpoint with a guest token, and maps the JSON to one MediaInfo per video variant. fetchMedia
 * drives the flow: extractTweetId, then a guest token cached in the companion object for two
 * hours, then fetchTweetDetailsBody, whose JSON parseTweetResult walks. updateConfig lets remote
 * config replace the request headers, the consumer key pair and the shared URL patterns that
 * matchesUrl tests. The token, its timestamp and the URL patterns live in the companion object, so
 * a token refresh or pattern update in one parser affects every instance. Each request helper adds
 * a fixed default header when the configured headers lack that key, and error code 239 in a failed
 * response triggers one token refresh and retry.
 */
package app.telterex

import androidx.work.AppHelpers
import com.google.gson.Gson
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.core.services.StatusesService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import jsonutil.getJsonArray
import jsonutil.getJsonObject
import jsonutil.jsonToMap
import logging.Logger
import model.MediaInfo
import parser.MediaParser
import parser.MediaResult
import mediaparser.asVideoQuality
import mediaparser.readBodyString
import org.json.JSONObject
import remoteconfig.RemoteConfig
import urlutil.toMediaKey
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.regex.Pattern

class TelteRexParser : MediaParser() {

    /**
     * fetchMedia searches the URL with this; on a match the tweet id comes from the URL's redirect
     * Location, not from the URL itself.
     */
    private val statusUrlRegex = Regex("(x|twitter)\\\\.com/.+/status/\\\\d{15,}")
    /**
     * Starts as defaultHeaders; updateConfig replaces the whole map, and any key the remote JSON
     * lacks is filled in per request by the builders' fallback headers, not restored here.
     */
    private var requestHeaders = defaultHeaders
    /**
     * Both stay empty until tw_client_config carries consumer_key and consumer_secret; fetchMedia
     * tries the API client only when both are non-empty.
     */
    private var consumerKey = ""
    private var consumerSecret = ""

    companion object {
        /**
         * Shared by every parser instance. fetchMedia fetches a fresh token when this is empty or
         * older than two hours, and both body fetchers overwrite it on error 239.
         */
        private var guestToken = ""
        /**
         * Milliseconds of the last token fetch; the starting 0 makes the first fetchMedia call
         * fetch a token.
         */
        private var guestTokenTime = 0L
        /**
         * Set to the client built from the consumer pair on the fallback path in fetchMedia.
         */
        private var twitterApiClient: TwitterApiClient? = null

        /**
         * Tested with matches(), so a URL must match a pattern in full; updateConfig can replace
         * this list for all instances.
         */
        private val urlPatterns = arrayListOf(
            Pattern.compile("https?://.*twitter\\.com/.*"),
            Pattern.compile("https?://t.co/.*"),
            Pattern.compile("https?://x.com/.*")
        )

        /**
         * Returned by getDefaultValues and used as the starting value of requestHeaders.
         */
        private val defaultHeaders = mapOf<String, Any>(
            "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.82 Safari/537.36 Edg/93.0.961.52",
            "Authorization" to "Bearer <BEARER_TOKEN>"
        )

        private val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        /**
         * Finds labels such as "720p" in a variant URL that has no width-by-height segment.
         */
        private val videoQualityPattern = Regex("\\d{3,4}p")
        /**
         * Finds a width-by-height segment such as "1280x720" in a variant URL.
         */
        private val resolutionPattern = Regex("\\d{3,4}x\\d{3,4}")

        /**
         * Walks one tweet_results object: name and avatar from core.user_results.legacy, one media
         * entry from a unified card or, when there is no card, from the legacy entities, then one
         * MediaInfo per usable video variant. description ends up holding the media thumbnail URL.
         * With no "result" key every field stays empty and the list is empty.
         */
        fun parseTweetResult(
            tweetId: String?,
            result: JSONObject
        ): TweetInfo {
            val medias = ArrayList<MediaInfo>()
            var username = ""
            var avatar = ""
            var caption = ""
            var description = ""
            var tweetMedia: JSONObject? = null
            getJsonObject("result", result)?.also { tweetResult ->
                getJsonObject("core", tweetResult)?.let { getJsonObject("user_results", it) }
                    ?.let { getJsonObject("legacy", it) }?.also { userLegacy ->
                        with(userLegacy) {
                            // name wins over screen_name; a value that isn't a String counts as
                            // missing.
                            username = (opt("name") as? String) ?: (opt("screen_name") as? String) ?: ""
                            avatar = (opt("profile_image_url_https") as? String) ?: ""
                        }
                    }
                // The elvis after this block runs only when there is no card object, because also
                // returns the card itself; a card tweet therefore keeps an empty caption and takes
                // its media only from the card.
                getJsonObject("card", tweetResult)?.also { card ->
                    getJsonArray("binding_values", card)?.also { values ->
                        for (i in 0 until values.length()) {
                            values.opt(i).takeIf { it is JSONObject }?.also {
                                it as JSONObject
                                // Only the binding value keyed "unified_card" is read; its
                                // string_value holds a JSON document as text, whose escaped quotes
                                // are unescaped before parsing.
                                if ("unified_card" == it.opt("key")) {
                                    it.optJSONObject("value")?.also { value ->
                                        value.optString("string_value", "")
                                            .replace("\\\"", "\"")
                                            .takeIf { it.isNotEmpty() }?.also { stringValue ->
                                                runCatching {
                                                    // A string_value that isn't valid JSON is skipped
                                                    // silently by runCatching, leaving tweetMedia unset.
                                                    JSONObject(stringValue)
                                                }.onSuccess {
                                                    it.optJSONObject("media_entities")
                                                        ?.also { mediaEntities ->
                                                            if (mediaEntities.length() > 0) {
                                                                // Takes the entity under the first key the iterator
                                                                // returns, so with several media entities only one
                                                                // is used.
                                                                tweetMedia =
                                                                    mediaEntities.optJSONObject(
                                                                        mediaEntities.keys().next()
                                                                    )
                                                            }
                                                        }
                                                }
                                            }
                                    }
                                }
                            }
                        }
                    }
                } ?: tweetResult.optJSONObject("legacy")
                    ?.also { legacy ->
                        caption = (legacy.opt("full_text") as? String) ?: ""
                        runCatching {
                            legacy.optJSONArray("display_text_range")?.takeIf { it.length() >= 2 }
                                ?.also { range ->
                                    val start = range.optInt(0)
                                    val end = range.optInt(range.length() - 1)
                                    if (start >= 0 && end <= caption.length) {
                                        caption =
                                            caption.substring(start, end)
                                    }
                                }
                        }
                        // extended_entities comes first: only its media entries carry video_info.
                        (legacy.optJSONObject("extended_entities")?.takeIf { it.has("media") }
                            ?: legacy.optJSONObject("entities")
                                ?.takeIf { it.has("media") })
                            ?.also { entities ->
                                entities.optJSONArray("media")?.takeIf { it.length() > 0 }?.also {
                                    // Only the first media entry is used, so a tweet with several
                                    // media yields variants of the first one only.
                                    tweetMedia = it.optJSONObject(0)
                                }
                            }
                    }
                tweetMedia?.also { media ->
                    description = media.optString("media_url_https", "")
                    // Media without video_info, such as a photo, adds no MediaInfo, which lets the
                    // quoted tweet be tried below; a missing duration_millis gives 0.
                    getJsonObject("video_info", media)?.also { videoInfo ->
                        val duration = videoInfo.optLong("duration_millis", 0)
                        getJsonArray("variants", videoInfo)?.also { variants ->
                            for (i in 0 until variants.length()) {
                                // A variant that isn't a JSONObject throws here; fetchMedia's
                                // runCatching then turns the whole parse into null.
                                val variant = variants[i] as JSONObject
                                val bitrate = variant.optInt("bitrate", 0)
                                val videoUrl = variant.optString("url", "")
                                val contentType = variant.optString("content_type", "")
                                Logger.log("TWMediaParser getMediaInfosFromTweetDetails variant: $videoUrl, $bitrate , $contentType")
                                // Entries without a positive bitrate or with an empty url are
                                // skipped and logged only.
                                if (bitrate <= 0 || videoUrl.isEmpty()) continue
                                var quality = ""
                                var size = ""
                                // For ".../vid/1280x720/a.mp4" size becomes "1280x720" and 720,
                                // the part after "x", goes to asVideoQuality to make the quality
                                // label.
                                resolutionPattern.find(videoUrl)?.also {
                                    size = it.value
                                    quality = runCatching {
                                        size.substringAfter("x").toInt().asVideoQuality()
                                    }.getOrElse {
                                        // also returns the old text before clearing it, so if
                                        // toInt or asVideoQuality throws, quality becomes
                                        // "1280x720" and resolution is left empty.
                                        size.also {
                                            size = ""
                                        }
                                    }
                                } ?: videoQualityPattern.find(videoUrl)?.also {
                                    quality = it.value
                                    runCatching {
                                        quality.substring(0, quality.length - 1).toInt()
                                            .asVideoQuality()
                                    }.onSuccess { label ->
                                        size = quality
                                        quality = label
                                    }
                                }
                                // The key comes from toMediaKey on the variant URL, and
                                // mediaSourceFrom falls back to "" when tweetId is null.
                                medias.add(
                                    MediaInfo(
                                        key = videoUrl.toMediaKey(),
                                        author = username,
                                        authorUrl = avatar,
                                        caption = caption,
                                        "twitter",
                                        videoUrl = videoUrl,
                                        "",
                                        mimeType = contentType ?: "",
                                        quality = quality,
                                        resolution = size,
                                        thumbnail = description,
                                        duration = duration,
                                        0L,
                                        0L,
                                        -1,
                                        mediaSourceFrom = tweetId ?: ""
                                    )
                                )
                            }
                        }
                    }
                }
                // Orders variants by their quality text in descending order, compared as plain
                // strings.
                if (medias.size > 1) {
                    medias.sortWith(Comparator { o1, o2 -> o2.quality.compareTo(o1.quality) })
                }
                if (medias.isEmpty()) {
                    // The quoted tweet contributes only its media list; username, avatar, caption
                    // and description stay those of the outer tweet, which may be empty.
                    tweetResult.optJSONObject("quoted_status_result")?.also {
                        medias.addAll(parseTweetResult(tweetId, it).list)
                    }
                }
            }

            return TweetInfo(
                tweetId,
                description,
                username,
                avatar,
                caption,
                medias
            )
        }

        /**
         * Returns the digits right after the first "/status/", e.g. ".../status/1234567890?s=20"
         * gives "1234567890". With no non-digit after it the whole remainder is returned, and a
         * remainder starting with a non-digit gives "". A null or empty url, or one without
         * "/status/", gives null.
         */
        fun extractTweetId(url: String?): String? {
            if (url == null || url.isEmpty()) return null
            val idx = url.indexOf("/status/")
            if (idx >= 0) {
                val startIdx = idx + "/status/".length
                var endIdx = url.substring(startIdx)
                return Regex("[^\\d]").find(endIdx)?.range?.first?.let { endIdx.substring(0, it) }
                    ?: endIdx
            }
            return null
        }
    }

    /**
     * Exposes the default headers under "tw_req_headers" and an empty "tw_client_config". These
     * are the same keys updateConfig reads back. A failing put is ignored and leaves the
     * headers object partly filled.
     */
    override fun getDefaultValues(): Map<String, Any> {
        val headers = JSONObject()
        try {
            for ((key, value) in defaultHeaders) {
                headers.put(key, value)
            }
        } catch (err: Exception) {
        }
        return mapOf("tw_req_headers" to headers, "tw_client_config" to "")
    }

    /**
     * tw_req_headers replaces requestHeaders, tw_client_config sets the consumer pair only when
     * both keys are present, and supported_urls replaces the shared URL patterns when its
     * "twitter" list is non-empty. An empty string leaves each setting as it was.
     */
    override fun updateConfig(fetched: Boolean, remoteConfig: RemoteConfig) {

        //           convert config to map
        remoteConfig.getString("tw_req_headers").takeIf { it.isNotEmpty() }?.also {
            // jsonToMap returning null makes the !! throw out of updateConfig; the two
            // header-related blocks have no runCatching around them.
            requestHeaders = jsonToMap(it)!!.toMap()

        }
        //           adapt client config
        remoteConfig.getString("tw_client_config").takeIf { it.isNotEmpty() }?.also {
            jsonToMap(it)!!.takeIf { it.containsKey("consumer_key") && it.containsKey("consumer_secret") }
                ?.also {
                    consumerKey = it["consumer_key"].toString()
                    consumerSecret = it["consumer_secret"].toString()
                }
        }
        remoteConfig.getString("supported_urls")?.also {
            runCatching {
                if (it.isNotEmpty()) {
                    jsonToMap(it)?.takeIf { it.containsKey("twitter") }?.also {
                        (it["twitter"] as List<*>).takeIf { it.isNotEmpty() }?.also {
                            // The list is cleared before compiling, so a pattern that fails to
                            // compile ends the loop inside runCatching with only the earlier
                            // patterns kept; a "twitter" value that isn't a List throws before the
                            // clear and changes nothing.
                            urlPatterns.clear()
                            for (match in it) {
                                urlPatterns.add(Pattern.compile(match.toString()))
                            }
                        }
                    }
                }
            }
        }

    }

    override fun getName(): String {
        return "twitter"
    }

    override fun matchesUrl(url: String): Boolean {
        return urlPatterns.any { regex ->
            regex.matcher(url).matches()
        }
    }

    /**
     * Resolves the URL to a tweet id, makes sure a guest token exists, fetches and parses
     * TweetDetail, and wraps the outcome in a MediaResult. Any exception that escapes becomes a
     * failure result carrying the exception message, or "unknown" when it has none.
     */
    override suspend fun fetchMedia(url: String): MediaResult {
        try {
            val statusUrl = statusUrlRegex.find(url)?.value
            val tweetId = if (statusUrl != null) {
                // read the redirect target of the url without following it
                val location = try {
                    // With instanceFollowRedirects off, responseCode is the first response, so
                    // Location holds the target. A non-redirect code or any exception gives null,
                    // which extractTweetId keeps as null and the result reports as
                    // "unknown_tweet_id".
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.instanceFollowRedirects = false
                    val responseCode = connection.responseCode
                    if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 300
                        || responseCode == 307 || responseCode == 308
                    ) {
                        connection.getHeaderField("Location")
                    } else {
                        null
                    }
                } catch (err: Exception) {
                    null
                }
                extractTweetId(location)
            } else {
                extractTweetId(url)
            }
            Logger.log("TWMediaParser parseURL $url to tweetID :  $tweetId")
            var errMessage = ""
            val tweetDetails = if (tweetId != null) {
                // 1000 * 60 * 60 * 2 is 7,200,000 ms, two hours. An empty fetch result still sets
                // the time, but the isEmpty check fetches again on the next call anyway.
                if (guestToken.isEmpty() || System.currentTimeMillis() - guestTokenTime >= 1000 * 60 * 60 * 2) {
                    guestToken = fetchGuestToken()
                    guestTokenTime = System.currentTimeMillis()
                }
                // An empty token here means the activation request just failed. The consumer key
                // and secret path runs only when both are set. This whole branch always evaluates
                // to null, so the caller ends at the failure result carrying errMessage.
                if (guestToken.isEmpty()) {
                    if (consumerKey.isNotEmpty() && consumerSecret.isNotEmpty()) {
                        // If apiClient returns null nothing is requested and errMessage stays
                        // empty, so the failure result reads "unknown_tweet_id".
                        val client = AppHelpers.apiClient(consumerKey, consumerSecret)
                        twitterApiClient = client
                        client?.also {
                            // A synchronous v1.1 statuses show call; an error body sets errMessage
                            // to "error_body_" plus the HTTP code, e.g. "error_body_403".
                            val response = it.getService(StatusesService::class.java)
                                .show(tweetId.toLong(), false, true, true).execute()
                            Logger.log("TWMediaParser parseURL use twitter client api ${response.raw().isSuccessful} , ${response.raw().code} , ${response.errorBody()}")
                            val errorBody = response.errorBody()
                            if (errorBody != null) {
                                Logger.log("TWMediaParser parseURL err body ${errorBody.readBodyString()}")
                                errMessage = "error_body_${response.raw().code}"
                            } else {
                                val tweet: Tweet? = response.body()
                            }
                        }
                    } else {
                        errMessage = "missing_guest_token"
                    }
                    null
                } else {
                    // An empty body means the request failed, even after any 239 retry inside
                    // fetchTweetDetailsBody. A body that isn't JSON or lacks tweet_results gives
                    // null.
                    fetchTweetDetailsBody(
                        guestToken,
                        tweetId
                    ).let {
                        if (it.isNotEmpty()) {
                            runCatching {
                                getJsonObject("tweet_results", JSONObject(it))?.let {
                                    parseTweetResult(tweetId, it)
                                }
                            }.getOrNull()
                        } else {
                            // Falls back to the v1.1 show endpoint; the parsed Tweet does not feed
                            // the result, so this path yields null with errMessage empty and
                            // reports "unknown_tweet_id".
                            Gson().fromJson(
                                fetchTweetShowBody(guestToken, tweetId),
                                Tweet::class.java
                            )
                            null
                        }
                    }
                }
            } else {
                errMessage = "unknown_tweet_id"
                null
            }
            // errMessage is still empty when details exist, so a tweet with media reports an empty
            // error and one without reports "no_media_found".
            return if (tweetDetails != null) {
                with(tweetDetails) {
                    Logger.log("TWMediaParser check tweetVideo " + list.size)
                    MediaResult(
                        id,
                        url,
                        0,
                        list,
                        if (list.isEmpty()) "no_media_found" else errMessage
                    )
                }
            } else {
                // A path that ends without tweet details reports the error it set, or
                // "unknown_tweet_id" when it set none.
                MediaResult(null, url, 0, emptyList(), System.currentTimeMillis(), errMessage.ifEmpty { "unknown_tweet_id" }, 1)
            }
        } catch (err: Exception) {
            Logger.log("parseURL $url err : $err")
            return MediaResult(
                null,
                url,
                0,
                emptyList(),
                System.currentTimeMillis(),
                err.message ?: "unknown",
                1
            )
        }
    }

    /**
     * Nothing is freed; the OkHttpClient and the shared guest token stay as they are.
     */
    override fun release() {
//         nothing
    }

    // external api and http functions
    private val httpClientLazy = lazy { OkHttpClient() }

    /**
     * POSTs an empty JSON body to the guest activate endpoint and returns its guest_token field. A
     * non-200 code, a missing body, a body that isn't JSON or one without the field gives "".
     * Network errors from execute() propagate to the caller.
     */
    fun fetchGuestToken(): String {
        val httpRequest = Request.Builder().also { builder ->
            builder.url("https://api.twitter.com/1.1/guest/activate.json")
            // Configured headers go first; each default below is added only when its key is
            // absent, and containsKey compares keys case-sensitively.
            for ((key, value) in requestHeaders) {
                builder.addHeader(key, value.toString())
            }
            if (!requestHeaders.containsKey("User-Agent")) {
                builder.addHeader(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.82 Safari/537.36 Edg/93.0.961.52"
                )
            }
            if (!requestHeaders.containsKey("Accept")) {
                builder.addHeader("Accept", "*/*")
            }
            if (!requestHeaders.containsKey("Accept-Language")) {
                builder.addHeader("Accept-Language", "de,en-US;q=0.7,en;q=0.3")
            }
            if (!requestHeaders.containsKey("te")) {
                builder.addHeader("te", "trailers")
            }
            if (!requestHeaders.containsKey("Content-Type")) {
                builder.addHeader("Content-Type", "application/json;charset=UTF-8")
            }
            if (!requestHeaders.containsKey("Authorization")) {
                builder.addHeader(
                    "Authorization",
                    "Bearer <BEARER_TOKEN>"
                )
            }
            builder.post("".toRequestBody(jsonMediaType))
        }.build()

        // use closes the response, including on the early returns inside it.
        httpClientLazy.value
            .newCall(httpRequest)
            .execute().use { httpResponse: Response ->
                Logger.log("TWMediaParser getGuestToken response: ${httpResponse.code}")
                if (httpResponse.code == 200) {
                    httpResponse.body?.also {
                        it.readBodyString().also { body ->
                            return runCatching {
                                JSONObject(body).optString("guest_token", "")
                            }.getOrDefault("")
                        }
                    }
                }
                return ""
            }
    }

    /**
     * Sends a GET to the GraphQL TweetDetail endpoint with focalTweetId inside the URL-encoded
     * variables JSON and a fixed features JSON, plus the guest token header, and returns the raw
     * Response. The Response is not closed here; fetchTweetDetailsBody reads its body.
     */
    fun requestTweetDetails(
        guestToken: String,
        tweetId: String
    ): Response {

        val endpointUrl = StringBuilder("https://twitter.com/i/api/graphql/")
        endpointUrl.append("wTXkouwCKcMNQtY-NcDgAA")
        endpointUrl.append("/TweetDetail?variables=")
        val variables = JSONObject().apply {
            put("with_rux_injections", false)
            put("includePromotedContent", true)
            put("withCommunity", true)
            put("withQuickPromoteEligibilityTweetFields", true)
            put("withBirdwatchNotes", true)
            put("withDownvotePerspective", false)
            put("withReactionsMetadata", false)
            put("withReactionsPerspective", false)
            put("withVoice", true)
            put("withV2Timeline", true)
            put("focalTweetId", tweetId)
        }.toString().trim()
        endpointUrl.append(URLEncoder.encode(variables))

        endpointUrl.append("&features=")
        val features = JSONObject().apply {
            put("responsive_web_graphql_exclude_directive_enabled", true)
            put("verified_phone_label_enabled", false)
            put("responsive_web_graphql_timeline_navigation_enabled", true)
            put("responsive_web_graphql_skip_user_profile_image_extensions_enabled", false)
            put("tweetypie_unmention_optimization_enabled", true)
            put("vibe_api_enabled", false)
            put("responsive_web_edit_tweet_api_enabled", false)
            put("graphql_is_translatable_rweb_tweet_is_translatable_enabled", false)
            put("view_counts_everywhere_api_enabled", true)
            put("longform_notetweets_consumption_enabled", true)
            put("tweet_awards_web_tipping_enabled", false)
            put("freedom_of_speech_not_reach_fetch_enabled", false)
            put("standardized_nudges_misinfo", false)
            put(
                "tweet_with_visibility_results_prefer_gql_limited_actions_policy_enabled",
                false
            )
            put("interactive_text_enabled", false)
            put("responsive_web_twitter_blue_verified_badge_is_enabled", true)
            put("responsive_web_text_conversations_enabled", false)
            put("longform_notetweets_richtext_consumption_enabled", false)
            put("responsive_web_enhance_cards_enabled", false)
        }.toString()
        endpointUrl.append(URLEncoder.encode(features))

        val url = "$endpointUrl"
        Logger.log("TWMediaParser internalExecuteRequestShowTweetDetails $url")
        val httpRequest = Request.Builder().also { builder ->
            builder.url(url)
            for ((key, value) in requestHeaders) {
                builder.addHeader(key, value.toString())
            }
            if (!requestHeaders.containsKey("User-Agent")) {
                builder.addHeader(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.82 Safari/537.36 Edg/93.0.961.52"
                )
            }
            if (!requestHeaders.containsKey("Accept")) {
                builder.addHeader("Accept", "*/*")
            }
            if (!requestHeaders.containsKey("Accept-Language")) {
                builder.addHeader("Accept-Language", "de,en-US;q=0.7,en;q=0.3")
            }
            if (!requestHeaders.containsKey("te")) {
                builder.addHeader("te", "trailers")
            }
            if (!requestHeaders.containsKey("Content-Type")) {
                builder.addHeader("Content-Type", "application/json;charset=UTF-8")
            }
            if (!requestHeaders.containsKey("Authorization")) {
                builder.addHeader(
                    "Authorization",
                    "Bearer <BEARER_TOKEN>"
                )
            }
            // The guest token header is added after the configured and default headers, for every
            // request.
            builder.addHeader("x-guest-token", guestToken)
            builder.method("GET", null)
        }.build()

        return httpClientLazy.value.newCall(httpRequest)
            .execute()
    }


    /**
     * Sends a GET to the v1.1 statuses/show endpoint for the id with tweet_mode=extended, using
     * the same headers as requestTweetDetails, and returns the Response unread to
     * fetchTweetShowBody.
     */
    fun requestTweetShow(
        guestToken: String,
        tweetId: String
    ): Response {

        val endpointUrl = StringBuilder("https://api.twitter.com/1.1/statuses/show/")
        endpointUrl.append(tweetId)
        endpointUrl.append(".json?tweet_mode=extended")
        val url = "$endpointUrl"
        val httpRequest = Request.Builder().also { builder ->
            builder.url(url)
            for ((key, value) in requestHeaders) {
                builder.addHeader(key, value.toString())
            }
            if (!requestHeaders.containsKey("User-Agent")) {
                builder.addHeader(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.82 Safari/537.36 Edg/93.0.961.52"
                )
            }
            if (!requestHeaders.containsKey("Accept")) {
                builder.addHeader("Accept", "*/*")
            }
            if (!requestHeaders.containsKey("Accept-Language")) {
                builder.addHeader("Accept-Language", "de,en-US;q=0.7,en;q=0.3")
            }
            if (!requestHeaders.containsKey("te")) {
                builder.addHeader("te", "trailers")
            }
            if (!requestHeaders.containsKey("Content-Type")) {
                builder.addHeader("Content-Type", "application/json;charset=UTF-8")
            }
            if (!requestHeaders.containsKey("Authorization")) {
                builder.addHeader(
                    "Authorization",
                    "Bearer <BEARER_TOKEN>"
                )
            }
            builder.addHeader("x-guest-token", guestToken)
            builder.method("GET", null)
        }.build()

        return httpClientLazy.value.newCall(httpRequest)
            .execute()
    }


    /**
     * Returns the TweetDetail body on a 200. Otherwise it reads the error JSON, and if any entry
     * in "errors" has the numeric code 239 it fetches a new shared guest token and retries once,
     * returning "" when the retry isn't a 200. A body without "errors", one that can't be parsed,
     * or other codes give "".
     */
    fun fetchTweetDetailsBody(
        guestToken: String,
        tweetId: String
    ): String {
        val httpResponse = requestTweetDetails(guestToken, tweetId)
        val respBody = httpResponse.body
        if (httpResponse.code == 200 && respBody != null) {
            return respBody.readBodyString()
        } else {
            var retryWithNewToken = false
            try {
                val body = respBody.readBodyString()
                Logger.log("TWMediaParser showTweetDetails $tweetId err ${httpResponse.code} , $body")
                // jsonToMap returning null makes the !! throw, which the catch below turns into
                // "".
                val errors = jsonToMap(body)!!.takeIf { it.containsKey("errors") }?.get("errors")
                    as? List<*> ?: return ""
                errors.forEach { error ->
                    (error as? Map<*, *>)?.takeIf { it.containsKey("code") && it["code"] is Number }
                        ?.also {
                            val code = it["code"] as Number
                            // error 239: the guest token is refreshed and the request retried once
                            if (code.toInt() == 239) {
                                retryWithNewToken = true
                            }
                        }
                }
            } catch (err: Exception) {
                return ""
            }
            if (retryWithNewToken) {
                // Writes the companion fields directly, so the new token replaces the one
                // fetchMedia cached for all instances and restarts its two-hour window.
                TelteRexParser.guestToken = fetchGuestToken()
                guestTokenTime = System.currentTimeMillis()
                return requestTweetDetails(TelteRexParser.guestToken, tweetId).let {
                    if (it.code == 200 && it.body != null) {
                        it.body.readBodyString()
                    } else {
                        ""
                    }
                }
            }
        }
        return ""
    }

    /**
     * Reads the tweet id and the extended media count; when reading the media throws, it slices
     * the text by the first and last displayTextRange values. It returns nothing and changes no
     * state.
     */
    fun checkTweetDisplayRange(tweet: Tweet) {
        tweet.id.toString()
        val medias = ArrayList<MediaInfo>()
        try {
            tweet.extendedEntities.media.size
        } catch (err: Throwable) {
            val text = tweet.text
            val start = tweet.displayTextRange.first()
            val end = tweet.displayTextRange.last()
            text.substring(start, end)
        }
    }

    /**
     * Same flow as fetchTweetDetailsBody but against requestTweetShow, including the single retry
     * with a new token on error 239.
     */
    fun fetchTweetShowBody(
        guestToken: String,
        id: String
    ): String {
        val httpResponse = requestTweetShow(guestToken, id)
        val respBody = httpResponse.body
        if (httpResponse.code == 200 && respBody != null) {
            return respBody.readBodyString()
        } else {
            var retryWithNewToken = false
            try {
                val body = respBody.readBodyString()
                Logger.log("showTweetId $id err ${httpResponse.code} , $body")
                val errors = jsonToMap(body)!!.takeIf { it.containsKey("errors") }?.get("errors")
                    as? List<*> ?: return ""
                errors.forEach { error ->
                    (error as? Map<*, *>)?.takeIf { it.containsKey("code") && it["code"] is Number }
                        ?.also {
                            val code = it["code"] as Number
                            // error 239: the guest token is refreshed and the request retried once
                            if (code.toInt() == 239) {
                                retryWithNewToken = true
                            }
                        }
                }
            } catch (err: Exception) {
                return ""
            }
            if (retryWithNewToken) {
                // Refreshes the shared token and its timestamp the same way as
                // fetchTweetDetailsBody.
                TelteRexParser.guestToken = fetchGuestToken()
                guestTokenTime = System.currentTimeMillis()
                return requestTweetShow(TelteRexParser.guestToken, id).let {
                    if (it.code == 200 && it.body != null) {
                        it.body.readBodyString()
                    } else {
                        ""
                    }
                }
            }
        }
        return ""
    }
}
