package formatting

import java.util.Locale

object TimeFormat {
    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour; 65000 gives "1:05". */
    fun formatDuration(millis: Long): String {
        val s = millis / 1000
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(Locale.US, "%d:%02d", s / 60, s % 60)
    }
}
