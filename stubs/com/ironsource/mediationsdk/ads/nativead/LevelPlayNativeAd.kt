// Stand-in for the IronSource SDK's LevelPlayNativeAd: native ads never load; the load-failed hook b has no listener here.
package com.ironsource.mediationsdk.ads.nativead

import com.ironsource.mediationsdk.logger.IronSourceError

class LevelPlayNativeAd {
    companion object {
        @JvmStatic
        fun b(ad: LevelPlayNativeAd, error: IronSourceError) {}
    }
}
