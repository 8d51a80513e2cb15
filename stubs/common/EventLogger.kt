// Stand-in for ExoPlayer's EventLogger, whose logging helpers (logd, getEventTimeString,
// printMetadata, getEventString) are protected or private there. It writes to logcat like
// ExoPlayer's.
@file:Suppress("DEPRECATION")

package common

import analytics.EventTime
import android.util.Log
import com.google.android.exoplayer2.metadata.Metadata
import java.util.Locale

open class EventLogger(private val tag: String = "EventLogger") {
    fun logd(message: String) {
        Log.d(tag, message)
    }

    /**
     * Prints realtimeMs as it is, whereas ExoPlayer's EventLogger subtracts its own start time and
     * adds window and period indices.
     */
    fun getEventTimeString(eventTime: EventTime) =
        "eventTime=" + getTimeString(eventTime.realtimeMs) + ", mediaPos=" + getTimeString(eventTime.eventPlaybackPositionMs)

    fun printMetadata(metadata: Metadata, prefix: String) {
        for (i in 0 until metadata.length()) logd(prefix + metadata.get(i))
    }

    fun getEventString(eventTime: EventTime, eventName: String, eventDescription: String?, throwable: Throwable?): String {
        var s = eventName + " [" + getEventTimeString(eventTime)
        if (eventDescription != null) s += ", $eventDescription"
        if (throwable != null) s += "\n  " + Log.getStackTraceString(throwable).replace("\n", "\n  ") + "\n"
        return "$s]"
    }

    private fun getTimeString(ms: Long) = String.format(Locale.US, "%.2f", ms / 1000f)
}
