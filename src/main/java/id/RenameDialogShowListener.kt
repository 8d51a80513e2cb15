/*
 * Fills in and wires the rename dialog's views when the dialog is shown, looking each one up in
 * the dialog's window.
 */
package id

import dialog.NameInputDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.all.social.video.downloader.R
import unnamed.ClickActionListener
import widget.EditTextWatcher

public class RenameDialogShowListener(
    val owner: RenameDialog,
    val alertDialog: NameInputDialog
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        owner.errorView = alertDialog.window?.findViewById(R.id.tvError)

        val editName = alertDialog.window?.findViewById<EditText>(R.id.editName)
        val btnSave = alertDialog.window?.findViewById<View>(R.id.tvOK)
        val mediaInfo = owner.mediaInfo

        alertDialog.window?.findViewById<EditText?>(R.id.editExtension)?.also { editExtension ->
            val extension = mediaInfo.fileName.substring(mediaInfo.fileName.lastIndexOf(".") + 1)
            editExtension.setText(".$extension")
        }

        alertDialog.window?.findViewById<View>(R.id.tvCancel)?.also { btnCancel ->
            btnCancel.setOnClickListener { alertDialog.dismiss() }
        }

        editName?.also { editName ->
            val currentName = mediaInfo.fileName.substringBeforeLast(".")
            editName.hint = currentName
        }

        editName?.addTextChangedListener(EditTextWatcher(btnSave, 1))

        // A view missing from the layout leaves its step skipped or passes null to the listener.
        btnSave?.setOnClickListener(ClickActionListener(editName, owner, alertDialog, 2))
    }
}
