package app.ui

import android.os.Handler
import android.os.SystemClock

/**
 * The loading screen's timeout: re-posts itself until timeoutMillis have passed since it was made,
 * then moves on. Stops as soon as the fragment has navigated (for example when the splash ad loaded).
 */
class TimeoutRunnable(val fragment: LoadingFragment, val handler: Handler, val timeoutMillis: Long) : Runnable {
    private val startedAt = SystemClock.uptimeMillis()

    override fun run() {
        if (fragment.navigated.get()) return
        val remaining = timeoutMillis - (SystemClock.uptimeMillis() - startedAt)
        if (remaining > 0) {
            handler.postDelayed(this, remaining)
        } else {
            fragment.timedOut.set(true)
            LoadingFragment.navigateNext(fragment)
        }
    }
}
