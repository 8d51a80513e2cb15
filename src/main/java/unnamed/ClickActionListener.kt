/*
 * Handles clicks in two modes picked by action. Actions 0 and 1 copy the value shown in a TextView
 * with a matching message. Any other action reads a typed name from a rename dialog, checks it
 * against a pattern and queues a DownloadTask that saves the media under that name.
 */
package unnamed

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.work.AppHelpers
import dialog.NameInputDialog
import id.FileNameListener
import id.RenameDialog
import task.DownloadTask
import java.util.regex.Pattern

class ClickActionListener(
    private val first:Any?, private val second:Any?, private val view:KeyEvent.Callback, private val action:Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val message = when (action) {
            0 -> "Advertising ID copied!"
            1 -> "Test Device ID copied!"
            else -> {
                // In rename mode a null EditText or null text ends the click with no result.
                val input = first as EditText?
                val renameDialog = second as RenameDialog
                val nameDialog = view as NameInputDialog
                val name = input?.text?.toString()
                if (name != null) {
                    if (!Pattern.compile("^[\\w\\s-_]+$").matcher(name).find()) {
                        renameDialog.resultLiveData.postValue("FILE_NAME_INVALID")
                    } else {
                        val manager = AppHelpers.app().getDownloadManager()
                        val fileName = renameDialog.mediaInfo.fileName
                        // Keep the saved file's extension
                        val extension = fileName.substring(fileName.lastIndexOf(".") + 1)
                        val toFileName = "$name.$extension"
                        val mediaInfo = renameDialog.mediaInfo
                        val listener = FileNameListener(1, nameDialog, renameDialog)
                        manager.executor.execute(DownloadTask(mediaInfo, manager, toFileName, listener, 16))
                    }
                }
                return
            }
        }
        // Copies the trimmed text after the first colon, so "Advertising ID: abc" copies "abc".
        FirebaseDiagnostics.copyToClipboard(
            first as FirebaseDiagnostics, second as Context, (view as TextView).text.toString().split(":")[1].trim(), message
        )
    }
}
