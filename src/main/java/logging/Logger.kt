package logging

import android.util.Log

/**
 * The app's one debug logger. DebugLog, LogHelper, debugLog and o3.Inspector of the original build
 * are this object: their callers import it under this name.
 */
object Logger {
    const val TAG = "VideoDownloader"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun debug(message: String) = log(message)

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
