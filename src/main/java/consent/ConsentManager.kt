package consent

import android.app.Activity
import androidx.work.AppHelpers
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import logging.Logger

/** The ad-consent flow: MainActivity asks for an update, then the form shows where one is required. */
object ConsentManager {
    val consentInformation: ConsentInformation by lazy { UserMessagingPlatform.getConsentInformation(AppHelpers.app()) }
    val consentRequestParams: ConsentRequestParameters = ConsentRequestParameters.Builder().build()

    fun onConsentInfoUpdated(activity: Activity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
            Logger.log("consent form done ${error?.message ?: "ok"}")
        }
    }
}
