/*
 * Builds the rating prompt as an AlertDialog and logs each button choice to analytics under
 * popup_rating, with phase "rate" or "later".
 */
package rating

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsTracker
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity

/** Asks for a rating; Rate now opens the Play review flow. A recreated dialog takes the activity's helper. */
class RatingDialog(private val helper: RatingHelper? = null) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        // A helper given to the constructor wins; otherwise it is the activity's helper, or null
        // outside MainActivity.
        val ratingHelper = helper ?: (activity as? MainActivity)?.ratingHelper
        return AlertDialog.Builder(activity)
            .setTitle(R.string.rating_title)
            .setMessage(R.string.rating_message)
            .setPositiveButton(R.string.rating_rate_now) { _, _ ->
                log("rate")
                // With no helper this is skipped, and launchReview also returns early while
                // reviewInfo is still null.
                ratingHelper?.launchReview(activity)
            }
            .setNegativeButton(R.string.rating_later) { _, _ -> log("later") }
            .create()
    }

    private fun log(phase: String) =
        AnalyticsTracker.logEvent("popup_rating", Bundle().apply { putString("phase", phase) })
}
