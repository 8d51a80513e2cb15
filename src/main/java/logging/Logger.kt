package logging

import android.util.Log

/** The app's one debug logger; everything goes to logcat, under TAG unless a tag is given. */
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
