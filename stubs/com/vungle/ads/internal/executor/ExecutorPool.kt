// Stand-in for the Vungle SDK's executor pool (SDKExecutors): the IO executor.
package com.vungle.ads.internal.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ExecutorPool {
    val ioExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }
}
