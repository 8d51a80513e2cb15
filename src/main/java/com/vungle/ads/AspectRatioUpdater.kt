/*
 * Callback that sets the ad view's aspect ratio to width over height, so 16 by 9 gives about 1.78.
 */
package com.vungle.ads

internal class AspectRatioUpdater(private val adView: AdView) : (Int, Int) -> Unit {
    override fun invoke(width: Int, height: Int) {
        adView.aspectRatio = width.toFloat() / height
    }
}
