package id

import android.content.DialogInterface
import app.ui.ConfirmCallback

public class DialogClickListener(
    val callback: ConfirmCallback?,
    val buttonType: Int
) : DialogInterface.OnClickListener {

    /**
     * Types 0, 2 and 4 report true, while 1, 3 and any other value report false. When a callback
     * is set, di must not be null.
     */
    override fun onClick(di: DialogInterface?, which: Int) {
        when(buttonType) {
            0 -> {
                callback?.invoke(di!!, true)
            }
            1 -> {
                callback?.invoke(di!!, false)
            }
            2 -> {
                callback?.invoke(di!!, true)
            }
            3 -> {
                callback?.invoke(di!!, false)
            }
            4 -> {
                callback?.invoke(di!!, true)
            }
            else -> {
                callback?.invoke(di!!, false)
            }
        }
    }
}
