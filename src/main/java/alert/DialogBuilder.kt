/*
 * Collects dialog settings in Params and turns them into a NameInputDialog in create. The button
 * setters resolve string resources through the params' context and return the builder for
 * chaining. Params fields may also be set directly, as long as that happens before create, which
 * copies only the fields that were set.
 */
package alert

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import dialog.NameInputDialog

/** Builds a NameInputDialog from params, which callers may also fill directly. */
class DialogBuilder(context: Context, val theme: Int = 0) {
    class Params(val context: Context) {
        var message: CharSequence? = null
        var cancelable = true
        var view: View? = null
        var viewLayoutResId = 0
        var positiveText: CharSequence? = null
        var positiveListener: DialogInterface.OnClickListener? = null
        var negativeText: CharSequence? = null
        var negativeListener: DialogInterface.OnClickListener? = null
    }

    val params = Params(context)

    fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?) = apply {
        params.positiveText = params.context.getText(textId)
        params.positiveListener = listener
    }

    fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?) = apply {
        params.negativeText = params.context.getText(textId)
        params.negativeListener = listener
    }

    fun create(): NameInputDialog {
        val dialog = NameInputDialog(params.context, theme)
        params.message?.let { dialog.setMessage(it) }
        // An explicit view wins over viewLayoutResId. A resource id of 0 means no layout, so with
        // neither set the dialog gets no content view.
        val content = params.view ?: params.viewLayoutResId.takeIf { it != 0 }
            ?.let { LayoutInflater.from(dialog.context).inflate(it, null) }
        content?.let { dialog.setView(it) }
        // A button is added only when its text was set; its listener may be null.
        params.positiveText?.let { dialog.setButton(DialogInterface.BUTTON_POSITIVE, it, params.positiveListener) }
        params.negativeText?.let { dialog.setButton(DialogInterface.BUTTON_NEGATIVE, it, params.negativeListener) }
        // cancelable starts as true, so unless a caller changes it the dialog can be dismissed by
        // back or an outside touch.
        dialog.setCancelable(params.cancelable)
        return dialog
    }
}
