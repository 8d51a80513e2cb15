// Stand-in for the Mintegral SDK's SdkController: the SDK is never initialised here, so it holds no context.
package com.mbridge.msdk.foundation.controller

import android.content.Context

class SdkController private constructor() {
    fun getContext(): Context? = null

    companion object {
        private val instance = SdkController()

        @JvmStatic
        fun getInstance() = instance
    }
}
