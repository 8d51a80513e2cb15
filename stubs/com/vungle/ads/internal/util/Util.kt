// Stand-in for the Vungle SDK's JobRunner and ThreadUtils: the runner keeps the executor it is given;
// runOnUiThread runs at once on the main thread, else posts there.
package com.vungle.ads.internal.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class JobRunner private constructor() {
    var executor: Executor? = null
        private set

    fun init(executor: Executor) {
        this.executor = executor
    }

    companion object {
        @JvmStatic
        val instance = JobRunner()
    }
}

object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }
}
