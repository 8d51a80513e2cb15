// Stand-in for ExoPlayer's util types under renamed names (ListenerSet.Event, ListenerSet.IterationFinishedEvent,
// FlagSet, EventLogger, Util.ceilDivide). EventLogger writes to logcat like ExoPlayer's.
package common

import analytics.EventTime
import android.util.Log
import android.util.SparseBooleanArray
import com.google.android.exoplayer2.util.Util
import metadata.Metadata
import java.util.Locale

fun interface ListenerEvent<T> {
    fun invoke(value: T)
}

fun interface IterationFinishedEvent<T> {
    fun invoke(value: T, flags: FlagSet)
}

class FlagSet(vararg flagValues: Int) {
    @JvmField
    val flags = SparseBooleanArray().apply { for (f in flagValues) put(f, true) }

    fun get(index: Int): Int = flags.keyAt(index)
}

object MathUtil {
    @JvmStatic
    fun ceilDivide(numerator: Int, denominator: Int): Int = Util.ceilDivide(numerator, denominator)
}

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
