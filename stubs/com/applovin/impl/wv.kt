// Stand-in for the event-transport runtime's "record dropped events" transaction step (built into
// this package): adds count to the log source's dropped-event row for the reason, creating the row.
package com.applovin.impl

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import metrics.DropReason

class wv(val logSource: String, val count: Long, val reason: DropReason) : (SQLiteDatabase) -> Any? {
    override fun invoke(db: SQLiteDatabase): Any? {
        val args = arrayOf(logSource, reason.ordinal.toString())
        val exists = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", args).use { it.count > 0 }
        if (exists) {
            db.execSQL(
                "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                arrayOf(count, logSource, reason.ordinal)
            )
        } else {
            db.insert("log_event_dropped", null, ContentValues().apply {
                put("log_source", logSource)
                put("reason", reason.ordinal)
                put("events_dropped_count", count)
            })
        }
        return null
    }
}
