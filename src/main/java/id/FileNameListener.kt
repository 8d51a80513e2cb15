package id

import android.app.Dialog
import android.os.Handler
import android.os.Looper

/**
 * Kind 1 takes a rename result: the new file name is posted to the rename dialog and the name
 * input dialog closes; a failed rename (null) posts "FILE_RENAME_FAILED" and keeps it open.
 */
class FileNameListener(private val kind: Int, private val dialog: Dialog, private val renameDialog: RenameDialog) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        renameDialog.resultLiveData.postValue(result as String? ?: "FILE_RENAME_FAILED")
        if (result != null) Handler(Looper.getMainLooper()).post { dialog.dismiss() }
    }
}
