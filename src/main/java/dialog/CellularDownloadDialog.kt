package dialog

import alert.DialogBuilder
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import app.ui.ConfirmCallback
import com.all.social.video.downloader.R
import id.DialogCancelListener
import id.DialogClickListener
import model.MediaInfo

/** Asks before a download runs over mobile data; onConfirm queues it. */
class CellularDownloadDialog(
    val mediaInfo: MediaInfo? = null,
    val onConfirm: () -> Unit = {}
) : AppCompatDialogFragment() {
    private val callback: ConfirmCallback = { _, confirmed -> if (confirmed) onConfirm() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        DialogBuilder(requireContext()).apply { params.message = getString(R.string.cellular_download_message) }
            .setPositiveButton(R.string.download, DialogClickListener(callback, 0))
            .setNegativeButton(R.string.cancel_button_label, DialogClickListener(callback, 1))
            .create()

    // DialogFragment keeps the dialog's own cancel listener for itself, so a cancel arrives here.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        DialogCancelListener(callback, 0).onCancel(dialog)
    }
}
