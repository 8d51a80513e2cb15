package app.analytics

import android.content.SharedPreferences
import android.os.Bundle
import androidx.work.AppHelpers
import app.coroutines.CoroutineBuilders
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * Screen views and the usage counters the rating and first-open rules read. The counters are loaded
 * from preferences once; callers store each change back under the same key.
 */
object ScreenTracker {
    val preferences: SharedPreferences get() = CoroutineBuilders.preferences(AppHelpers.app())

    var appOpenCount = preferences.getLong("app_open_count", 0L)
    var prevAppVersionCode = preferences.getInt("prev_app_version_code", 0)
    var lastAskRatingTime = preferences.getLong("last_ask_rating_time", 0L)

    fun setScreenName(name: String) {
        logEvent(Bundle().apply { putString("screen_name", name) }, "screen_view")
    }

    /** Analytics failures are swallowed, so tracking never breaks a screen. */
    fun logEvent(parameters: Bundle?, name: String) {
        try {
            Firebase.analytics.logEvent(name, parameters)
        } catch (_: Throwable) {
        }
    }

    fun trackScreen(name: String) {
        setScreenName(name)
        AnalyticsLogger.logEvent("screen_view", Bundle().apply { putString("screen_name", name) })
    }
}
