/*
 * Reports a cancelled dialog to the callback as false for every button type. With a callback set,
 * dialog must be non-null; with no callback, the argument is never evaluated.
 */
package id

import android.content.DialogInterface
import app.ui.ConfirmCallback

public class DialogCancelListener(
    val callback: ConfirmCallback?,
    val buttonType: Int
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        when(buttonType) {
            0 -> {
                callback?.invoke(dialog!!, false)
            }
            1 -> {
                callback?.invoke(dialog!!, false)
            }
            else -> {
                callback?.invoke(dialog!!, false)
            }
        }
    }
}
