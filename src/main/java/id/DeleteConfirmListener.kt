/*
 * Closes a delete dialog, then removes the media from the download manager and deletes it. Type 0
 * does only that. Any other type first cancels and releases a task stored under the media key.
 */
package id

import android.content.DialogInterface
import androidx.work.AppHelpers
import app.download.DownloadManager
import model.MediaInfo

class DeleteConfirmListener(
    val buttonType: Int,
    val mediaInfo: MediaInfo
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (buttonType) {
            0 -> {
                dialog.dismiss()
                val downloadManager = AppHelpers.app().getDownloadManager()
                downloadManager.removeMedia(mediaInfo)
                DownloadManager.deleteMedia(mediaInfo)
            }
            else -> {
                dialog.dismiss()
                val downloadManager = AppHelpers.app().getDownloadManager()
                // When no task is stored under the key, this step is skipped and removal still
                // runs.
                downloadManager.downloadTasks[mediaInfo.key]?.also { task ->
                    task.cancel()
                    task.release()
                }
                downloadManager.removeMedia(mediaInfo)
                DownloadManager.deleteMedia(mediaInfo)
            }
        }
    }
}
