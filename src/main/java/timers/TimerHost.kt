package timers

import android.os.Handler

/** Something that schedules its callbacks on handler. */
interface TimerHost {
    val handler: Handler
}
