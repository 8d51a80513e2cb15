// Stand-in for the Unity Ads SDK's BiddingBaseManager: no bidding runs, so the token (b) and signals (c) hooks do nothing.
package com.unity3d.services.ads.gmascar.managers

import com.unity3d.services.ads.gmascar.models.BiddingSignals

class BiddingBaseManager {
    companion object {
        @JvmStatic
        fun b(manager: BiddingBaseManager, token: String) {}

        @JvmStatic
        fun c(manager: BiddingBaseManager, signals: BiddingSignals) {}
    }
}
