package app.feedback

import android.content.SharedPreferences
import android.os.Build
import androidx.work.AppHelpers
import app.coroutines.CoroutineBuilders

/**
 * What the feedback mail may carry: the cached advertising id ("GAID" in preferences), the ids whose
 * mails get device details (none by default) and those details.
 */
object FeedbackInfo {
    var gaid: String? = null

    val preferences: SharedPreferences
        get() = CoroutineBuilders.preferences(AppHelpers.app())

    val blocked = HashSet<String>()

    val extra: Map<String, String>
        get() = mapOf(
            "Device" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "Android" to "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})",
            "App" to AppHelpers.app().packageName
        )
}
