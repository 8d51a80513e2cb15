package id

import alert.DialogBuilder
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import com.all.social.video.downloader.R
import model.MediaInfo

/**
 * Rename dialog for one media item. A posted name reaches onRenameResult through resultLiveData.
 * The system recreates a shown dialog through the empty constructor; with no item it closes
 * itself.
 */
public class RenameDialog(val mediaInfo: MediaInfo = MediaInfo()) : DialogFragment() {

    val resultLiveData: MutableLiveData<String?> = MutableLiveData(null)
    var errorView: TextView? = null

    var onRenameResult: ((String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (mediaInfo.key.isEmpty()) dismiss()
        // The initial null is skipped, so the callback fires only once a name is posted. The
        // observer is bound to this fragment's lifecycle.
        resultLiveData.observe(this) { result ->
            if (result != null) {
                onRenameResult?.invoke(result)
            }
        }

        val builder = DialogBuilder(requireContext(), theme)
        val params = builder.params
        // The content comes from the layout resource, not from a prepared view.
        params.view = null
        params.viewLayoutResId = R.layout.dialog_rename
        val alertDialog = builder.create()

        alertDialog.setOnShowListener(RenameDialogShowListener(this, alertDialog))
        return alertDialog
    }

    companion object {
        @JvmField
        val defaultFlags: Int = 0
    }
}
