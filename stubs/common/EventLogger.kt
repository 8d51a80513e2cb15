// Stand-in for ExoPlayer's EventLogger, whose logging helpers are private there. It writes to logcat
// like ExoPlayer's.
@file:Suppress("DEPRECATION")

package common

import analytics.EventTime
import android.util.Log
import com.google.android.exoplayer2.metadata.Metadata
import java.util.Locale

open class EventLogger(private val tag: String = "EventLogger") {
    fun log(message: String) {
        Log.d(tag, message)
    }

    fun eventTimeString(eventTime: EventTime) =
        "eventTime=" + seconds(eventTime.realtimeMs) + ", mediaPos=" + seconds(eventTime.playbackPositionMs)

    fun printMetadata(metadata: Metadata, prefix: String) {
        for (i in 0 until metadata.length()) log(prefix + metadata.get(i))
    }

    fun buildEventString(eventTime: EventTime, eventName: String, eventDescription: String?, throwable: Throwable?): String {
        var s = eventName + " [" + eventTimeString(eventTime)
        if (eventDescription != null) s += ", $eventDescription"
        if (throwable != null) s += "\n  " + Log.getStackTraceString(throwable).replace("\n", "\n  ") + "\n"
        return "$s]"
    }

    private fun seconds(ms: Long) = String.format(Locale.US, "%.2f", ms / 1000f)
}
