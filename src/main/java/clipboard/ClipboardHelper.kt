package clipboard

import android.content.ClipboardManager
import android.content.Context

object ClipboardHelper {
    /** The first clip item as text, or null when the clipboard is empty. */
    fun getText(context: Context): CharSequence? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(context)
    }
}
