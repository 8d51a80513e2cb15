// Stand-in for Play In-App Review (ReviewManager, ReviewInfo, ReviewManagerFactory): there is no Play
// Store here, so no review flow is available unless a test sets one (testReviewInfo).
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ReviewInfo

class ReviewException(val errorCode: Int) : Exception("Review flow unavailable: $errorCode")

class ReviewManager {
    fun requestReviewFlow(): Task<ReviewInfo> =
        testReviewInfo?.let { Tasks.forResult(it) } ?: Tasks.forException(ReviewException(-1))

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> = Tasks.forResult(null)

    companion object {
        @JvmStatic var testReviewInfo: ReviewInfo? = null
    }
}

object ReviewManagerFactory {
    @JvmStatic fun create(context: Context) = ReviewManager()
}
