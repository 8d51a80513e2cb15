// Stand-in for the Google Mobile Ads SDK's full-screen ads (interstitial, rewarded, rewarded interstitial).
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.ResponseInfo

abstract class InterstitialAd {
    abstract val responseInfo: ResponseInfo?
}
