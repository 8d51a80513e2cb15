package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The alert dialog that alert.DialogBuilder creates (alert.NameInputDialog of the original build is this class). */
class NameInputDialog(context: Context, themeResId: Int) : AlertDialog(context, themeResId)
