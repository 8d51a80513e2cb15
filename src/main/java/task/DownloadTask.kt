package task

import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import app.download.DownloadManager
import model.MediaInfo
import java.io.File
import java.io.IOException

/**
 * Kind 16 renames a saved item to toFileName: a file URI renames the file beside it, a MediaStore
 * URI changes its display name. The stored row is updated before listener gets the new name;
 * a failed rename gives listener null.
 */
class DownloadTask(
    private val media: MediaInfo,
    private val manager: DownloadManager,
    private val toFileName: String,
    private val listener: (Any?) -> Unit,
    private val kind: Int,
) : Runnable {
    override fun run() {
        try {
            val uri = Uri.parse(media.uri)
            if (uri.scheme == "file") {
                val file = File(uri.path!!)
                val target = File(file.parentFile, toFileName)
                // renameTo would replace an existing file on some systems.
                if (target.exists() || !file.renameTo(target)) throw IOException("rename failed")
                media.uri = Uri.fromFile(target).toString()
            } else {
                val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, toFileName) }
                if (manager.application.contentResolver.update(uri, values, null, null) == 0) throw IOException("rename failed")
            }
        } catch (_: Exception) {
            listener(null)
            return
        }
        media.fileName = toFileName
        manager.updateMediaInfos(listOf(media)) { listener(toFileName) }
    }
}
