package app.ui

import android.content.DialogInterface

/** Told whether the user confirmed (true) or declined/cancelled (false) a dialog. */
typealias ConfirmCallback = (DialogInterface, Boolean) -> Unit
