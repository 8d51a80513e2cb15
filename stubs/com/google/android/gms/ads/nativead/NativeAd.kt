// Stand-in for the Google Mobile Ads SDK's NativeAd. No network fills here, so none is ever loaded.
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

abstract class NativeAd {
    abstract val responseInfo: ResponseInfo?

    abstract fun destroy()

    abstract fun setOnPaidEventListener(listener: OnPaidEventListener?)
}
