package rating

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * The in-app review. conditions maps preference counters to the value each must reach before the
 * rating dialog is asked for; reviewInfo is the flow requested ahead of time.
 */
class RatingHelper(context: Context, val conditions: Map<String, Any>) {
    val reviewManager: ReviewManager? = ReviewManagerFactory.create(context)
    var reviewInfo: ReviewInfo? = null

    fun launchReview(activity: Activity) {
        val info = reviewInfo ?: return
        reviewManager?.launchReviewFlow(activity, info)
    }
}
