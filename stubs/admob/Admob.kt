// Stand-in for the ad library's AdMob wrappers (interstitial, rewarded, rewarded interstitial, native,
// revenue events). No network fills here: every load ends without an ad.
package admob

import ads.AdFormat
import android.content.Context
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd

fun interface RevenueListener {
    fun onPaid(ad: AdmobFullScreenAd, event: AdmobRevenue.Event)
}

open class AdmobFullScreenAd(val adUnitId: String) {
    var revenueListener: RevenueListener? = null
    var ad: InterstitialAd? = null

    fun load(context: Context, onResult: (Boolean) -> Unit) {
        ad = null
        onResult(false)
    }
}

class AdmobInterstitial(adUnitId: String) : AdmobFullScreenAd(adUnitId)
class AdmobRewarded(adUnitId: String) : AdmobFullScreenAd(adUnitId)
class AdmobRewardedInterstitial(adUnitId: String) : AdmobFullScreenAd(adUnitId)

object AdmobNative {
    fun load(context: Context, adUnitId: String, onResult: (NativeAd?) -> Unit) = onResult(null)
}

object AdmobRevenue {
    class Event(val format: AdFormat, val adUnitId: String, val valueMicros: Long, val currencyCode: String, val network: String?)

    fun toEvent(format: AdFormat, adUnitId: String, value: AdValue, info: ResponseInfo?) =
        Event(format, adUnitId, value.valueMicros, value.currencyCode, info?.mediationAdapterClassName)
}
