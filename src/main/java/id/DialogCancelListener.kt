package id

import android.content.DialogInterface
import app.ui.ConfirmCallback

public class DialogCancelListener(
    val callback: ConfirmCallback?,
    val buttonType: Int
) : DialogInterface.OnCancelListener {

    /**
     * Cancelling reports false for every buttonType.
     */
    override fun onCancel(di: DialogInterface?) {
        when(buttonType) {
            0 -> {
                callback?.invoke(di!!, false)
            }
            1 -> {
                callback?.invoke(di!!, false)
            }
            else -> {
                callback?.invoke(di!!, false)
            }
        }
    }
}
