// Stand-in for the AppLovin SDK's AppLovinSdk: initialization reports back at once; it serves no ads.
package com.applovin.sdk

import android.content.Context

class AppLovinSdk private constructor() {
    fun interface SdkInitializationListener {
        fun onSdkInitialized(sdkConfiguration: AppLovinSdkConfiguration)
    }

    fun initializeSdk(listener: SdkInitializationListener?) {
        listener?.onSdkInitialized(AppLovinSdkConfiguration())
    }

    companion object {
        private val instance = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = instance
    }
}
