/*
 * Fills in the Advertising ID and Test Device ID rows of the inspector screen. update suspends
 * while the advertising ID is fetched, then writes both labels and falls back to fixed messages
 * when a value is missing.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import java.security.MessageDigest

class DeviceIdLabelUpdater(
    private val diagnostics:FirebaseDiagnostics, private val context:Context, private val adIdView:TextView,
    private val adIdLabel:String, private val adIdCopyButton:Button,
    private val testIdCopyButton:Button, private val testIdView:TextView, private val testIdLabel:String
) {

    suspend fun update() {
        val adId = diagnostics.fetchAdvertisingId(context)
        adIdView.text = when {
            adId != null -> "$adIdLabel $adId"
            else -> "Không lấy được Advertising ID"
        }
        // Both copy buttons depend only on whether the advertising ID was found.
        adIdCopyButton.isEnabled = adId != null
        testIdCopyButton.isEnabled = adId != null
        val deviceId = diagnostics.run {
            (try {
                // A null ANDROID_ID or any exception becomes an empty string, which leads to the
                // fallback label.
                Settings.Secure.getString(
                    getAppContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                )!!
            } catch (_: Exception) {
                ""
            })
        }
        val testDeviceId = if (
            deviceId.isNotEmpty()
        ) {
            val digest = MessageDigest.getInstance("SHA-256").digest(
                deviceId.toByteArray()
            )
            // The 32-byte SHA-256 digest becomes 64 uppercase hex characters.
            digest.joinToString("", transform = HexByteFormatter)
        } else {
            null
        }
        testIdView.text = when {
            testDeviceId != null -> "$testIdLabel $testDeviceId"
            else -> "Không lấy được Test Device ID"
        }
    }
}
