package common

import android.content.DialogInterface

/** A cancel button: it only closes the dialog, whatever the kind. */
class CancelClickListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
