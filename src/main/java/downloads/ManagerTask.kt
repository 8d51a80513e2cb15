package downloads

import app.download.DownloadManager
import app.tasks.TaskRunnable

/** Work the download manager runs on its executor, by kind. */
class ManagerTask(private val manager: DownloadManager, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Storage permission was just granted: the stored list is loaded again, and the merge
            // cache in external storage, now reachable, is cleaned (TaskRunnable 16).
            0 -> {
                val future = manager.database.mediaDao().getAll()
                TaskRunnable(16, future, manager).run()
            }
        }
    }
}
