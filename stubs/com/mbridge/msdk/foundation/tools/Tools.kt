// Stand-in for the Mintegral SDK's DisplayUtil and LogHelper: dp to px over the display metrics, logs to logcat.
package com.mbridge.msdk.foundation.tools

import android.content.Context
import android.content.res.Resources
import android.util.Log

object DisplayUtil {
    @JvmStatic
    fun dip2px(context: Context?, dp: Float): Int =
        (dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()
}

object LogHelper {
    @JvmStatic
    fun debug(tag: String?, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun error(tag: String?, message: String) {
        Log.e(tag, message)
    }
}
