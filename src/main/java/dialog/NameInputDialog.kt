package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The alert dialog that alert.DialogBuilder creates. */
class NameInputDialog(context: Context, themeResId: Int) : AlertDialog(context, themeResId)
