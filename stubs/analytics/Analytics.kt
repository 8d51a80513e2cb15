// Stand-in for ExoPlayer's analytics types under renamed names (AnalyticsCollector, AnalyticsListener,
// AnalyticsListener.EventTime and two event lambdas): the collector keeps the last event time per event flag.
package analytics

import android.os.SystemClock
import android.util.SparseArray

interface AnalyticsListener

class EventTime(val realtimeMs: Long, val playbackPositionMs: Long)

class StringEvent(val eventTime: EventTime, val value: String, val kind: Int)

class ExceptionEvent(val eventTime: EventTime, val error: Exception, val kind: Int)

class AnalyticsCollector {
    val eventTimes = SparseArray<EventTime>()

    fun readingPeriodEventTime() = EventTime(SystemClock.elapsedRealtime(), 0)

    fun sendEvent(eventTime: EventTime, eventFlag: Int, event: Any) {
        eventTimes.put(eventFlag, eventTime)
    }
}
