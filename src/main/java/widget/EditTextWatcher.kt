package widget

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** Kind 1 enables the target (the rename dialog's save button) only while the text is not empty. */
class EditTextWatcher(val target: View?, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (kind == 1) target?.isEnabled = !s.isNullOrEmpty()
    }
}
