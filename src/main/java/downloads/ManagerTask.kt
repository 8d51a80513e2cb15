package downloads

import app.download.DownloadManager
import java.io.File

/** Work the download manager runs on its executor, by kind. */
class ManagerTask(private val manager: DownloadManager, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Storage permission was just granted: the save folder can be created now.
            0 -> File(manager.saveDir).mkdirs()
        }
    }
}
