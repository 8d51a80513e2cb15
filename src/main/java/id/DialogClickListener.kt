package id

import android.content.DialogInterface
import app.ui.ConfirmCallback

public class DialogClickListener(
    val callback: ConfirmCallback?,
    val buttonType: Int
) : DialogInterface.OnClickListener {

    /**
     * Types 0, 2 and 4 report true, while 1, 3 and any other value report false. When a callback
     * is set, dialog must not be null.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(buttonType) {
            0 -> {
                callback?.invoke(dialog!!, true)
            }
            1 -> {
                callback?.invoke(dialog!!, false)
            }
            2 -> {
                callback?.invoke(dialog!!, true)
            }
            3 -> {
                callback?.invoke(dialog!!, false)
            }
            4 -> {
                callback?.invoke(dialog!!, true)
            }
            else -> {
                callback?.invoke(dialog!!, false)
            }
        }
    }
}
