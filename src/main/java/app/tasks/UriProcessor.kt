package app.tasks

import android.net.Uri

/** Handles a URI handed over later (TaskRunnable kind 0); pending is true while one waits. */
interface UriProcessor {
    var pending: Boolean
    fun handleUri(uri: Uri)
}
