// Stand-in for ExoPlayer's DefaultAnalyticsCollector, whose event-time helper is private there, with
// AnalyticsListener.EventTime (whose constructor needs a whole timeline) and the two event lambdas
// it sends: the collector keeps the last event time per event flag.
package analytics

import android.os.SystemClock
import android.util.SparseArray

class EventTime(val realtimeMs: Long, val eventPlaybackPositionMs: Long)

class StringEvent(val eventTime: EventTime, val value: String, val kind: Int)

class ExceptionEvent(val eventTime: EventTime, val error: Exception, val kind: Int)

class DefaultAnalyticsCollector {
    val eventTimes = SparseArray<EventTime>()

    fun generateReadingMediaPeriodEventTime() = EventTime(SystemClock.elapsedRealtime(), 0)

    fun sendEvent(eventTime: EventTime, eventFlag: Int, event: Any) {
        eventTimes.put(eventFlag, eventTime)
    }
}
