package app.analytics

import android.os.Bundle
import logging.Logger

/** The app's internal event log beside Firebase; it writes to the debug log only. */
object AnalyticsLogger {
    fun logEvent(name: String, params: Bundle?) {
        Logger.log("event $name ${params ?: ""}")
    }
}
