/*
 * Keeps download, click, error and retry counters in one singleton, and records analytics events.
 * The download total, completed count and today's download count are read from
 * ScreenTracker.preferences when the object is first used. The download total is written back when
 * it changes. Every event goes through logEvent, which drops any Throwable from Firebase Analytics
 * so the caller does not see it. logDownloadEvent sends an MD5 hex of the media id and type, and
 * on "download_link_start" it also sends first-download and milestone events.
 */
package app.analytics

import android.os.Bundle
import android.text.format.DateUtils
import androidx.lifecycle.MutableLiveData
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import encoding.HexEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AnalyticsTracker {
    var downloadCount = 0L
    var clickCount = 0L
    var errorCount = 0L
    var retryCount = 0L
    var completeCount = 0L
    /**
     * -1 matches no real day, so unless today's count was restored, the first read of
     * dailyDownloadCount resets it and stores 0.
     */
    private var dailyDownloadDay = -1L
    // Downloads started today: on a new day the count starts again from 0.
    var dailyDownloadCount = 0L
        get() {
            if (dailyDownloadDay != today()) {
                dailyDownloadDay = today()
                field = 0L
                ScreenTracker.preferences.edit().putLong("daily_download_day", dailyDownloadDay)
                    .putLong("daily_download_count", 0L).apply()
            }
            return field
        }
        set(value) {
            // Stamping today here stops a value written now from being cleared by the next read on
            // the same day; the setter does not store it.
            dailyDownloadDay = today()
            field = value
        }

    /**
     * Nullable and never assigned here; whoever sets it supplies the LiveData.
     */
    var completeCountLiveData: MutableLiveData<Long>? = null

    // The counters are stored on each change; they are read back once here.
    init {
        val prefs = ScreenTracker.preferences
        downloadCount = prefs.getLong("download_count", 0L)
        completeCount = prefs.getLong("download_badge_count", 0L)
        // A stored count from an earlier day is ignored, so the getter's reset applies.
        if (prefs.getLong("daily_download_day", -1L) == today()) {
            dailyDownloadCount = prefs.getLong("daily_download_count", 0L)
        }
    }

    /**
     * Whole days since the epoch in UTC, so the daily count rolls over at UTC midnight, not local
     * midnight.
     */
    private fun today() = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS

    fun logDownloadClick(type: String, phase: String, host: String? = null) {
        Bundle().also {
            it.putString("type", type)
            it.putString("phase", phase)
            host?.let { host -> it.putString("host", host) }
            logEvent("click_download_button", it)
        }
    }

    fun logEvent(name: String, bundle: Bundle?) {
        try {
            Firebase.analytics.logEvent(name, bundle)
        } catch (_: Throwable) {
        }
    }

    fun logDownloadEvent(eventName: String, mediaId: String, type: String, errorCode: String?) {
        Bundle().also {
            val input = "${mediaId}_$type"
            val md5 = try {
                // A missing MD5 provider is rethrown as IllegalArgumentException rather than
                // logging without the id.
                MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                throw IllegalArgumentException(e)
            }
            val md5HexBytes = md5.digest(input.toByteArray(StandardCharsets.UTF_8))
            // Hex string of the digest, two characters per byte
            val hexDigits = HexEncoder.HEX_DIGITS
            // The MD5 digest is 16 bytes, so the hex string is 32 characters.
            val hex = CharArray(md5HexBytes.size shl 1)
            var index = 0
            for (value in md5HexBytes) {
                // The mask drops the sign extension of negative bytes: byte 0xAB becomes int -85,
                // and masking then shifting gives index 10, with 11 from the low nibble.
                hex[index++] = hexDigits[(value.toInt() and 0xf0) ushr 4]
                hex[index++] = hexDigits[value.toInt() and 0xf]
            }
            it.putString("media_id", String(hex))
            it.putString("type", type)
            errorCode?.let { code -> it.putString("error_code", code) }
            logEvent(eventName, it)
            // Checked before the increment below, so this fires only while the first start is
            // being logged. It reuses the same bundle.
            if (downloadCount == 0L && "download_link_start" == eventName) {
                logEvent("start_first_download", it)
                AnalyticsLogger.logEvent("start_first_download", null)
            }
            if ("download_link_start" == eventName) {
                downloadCount += 1L
                ScreenTracker.preferences.edit().putLong("download_count", downloadCount).apply()
                // Runs after the increment, so milestone events fire on the 4th, 6th and 10th
                // start.
                when (downloadCount) {
                    4L, 6L, 10L -> {
                        val countEventName = "download_count_$downloadCount"
                        logEvent(countEventName, null)
                        AnalyticsLogger.logEvent(countEventName, null)
                    }
                }
            }
        }
    }
}
