package app.tasks

import logging.Logger

/** Runs a UI task at once; a task that fails (no app takes its intent) is logged instead of crashing the screen. */
object TaskRunner {
    @JvmStatic
    fun execute(task: Runnable) {
        try {
            task.run()
        } catch (e: Exception) {
            Logger.error("TaskRunner", e.toString())
        }
    }
}
