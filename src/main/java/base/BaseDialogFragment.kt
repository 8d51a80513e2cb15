package base

import androidx.fragment.app.DialogFragment

/** Base of the app's content dialogs (media actions, media details); it adds nothing to DialogFragment. */
open class BaseDialogFragment : DialogFragment()
