package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.all.social.video.downloader.R
import model.MediaInfo

/** Asks before a download runs over mobile data; onConfirm queues it. */
class CellularDownloadDialog(
    val mediaInfo: MediaInfo? = null,
    val onConfirm: () -> Unit = {}
) : AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.cellular_download_message)
            .setPositiveButton(R.string.download) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
