package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.all.social.video.downloader.R

/** The exit confirmation that MainActivity shows on back from home when "exit_confirm_popup" is on. */
class PopupConfirmQuitFragment : AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.quit_confirm_message)
            .setPositiveButton(R.string.quit) { _, _ -> activity?.finish() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
