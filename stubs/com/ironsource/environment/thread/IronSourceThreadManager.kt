// Stand-in for the IronSource SDK's IronSourceThreadManager: b runs a task, then releases the latch its caller waits on.
package com.ironsource.environment.thread

import java.util.concurrent.CountDownLatch

object IronSourceThreadManager {
    @JvmStatic
    fun b(task: Runnable, latch: CountDownLatch) {
        task.run()
        latch.countDown()
    }
}
