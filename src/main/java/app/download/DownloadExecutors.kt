package app.download

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The download manager's executors: executorService for transfers and file work (chunks block for
 * long, so threads are not capped), taskExecutor for listener calls and background starts, and
 * dispatcher over the main thread, where the manager's lists and callbacks live.
 */
class DownloadExecutors(
    val executorService: ExecutorService = Executors.newCachedThreadPool(),
    val taskExecutor: Executor = Executors.newSingleThreadExecutor(),
    val dispatcher: ExecutorCoroutineDispatcher = Handler(Looper.getMainLooper()).let { handler ->
        // An Executor that is no ExecutorService still gets the executor-backed implementation.
        Executor { handler.post(it) }.asCoroutineDispatcher() as ExecutorCoroutineDispatcher
    }
)
