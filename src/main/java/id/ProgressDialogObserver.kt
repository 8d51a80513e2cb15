/*
 * Shows a progress dialog under a fixed tag when the observed text is non-empty. When the text is
 * null or empty, it dismisses the dialog found under that tag.
 */
package id

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import common.IndicatorProgressDialog

public class ProgressDialogObserver(val dialog: ProgressHostDialog) : Observer<String?> {

    override fun onChanged(text: String?) {
        text?.takeIf { value -> value.isNotEmpty() }?.also {
            IndicatorProgressDialog().show(dialog.parentFragmentManager, "IndicatorProgressDialog")
        } ?: (dialog.parentFragmentManager.findFragmentByTag("IndicatorProgressDialog") as? DialogFragment)?.dismiss()
    }
}
