/*
 * Shows details of one media item held in a LiveData, with a save button while no downloaded file
 * is recorded for it. The item comes from the constructor. After recreation it comes instead from
 * a key saved in onSaveInstanceState and reloaded in onCreate on the download manager's executor.
 * onCreateView observes the LiveData, so any later value rebinds the view.
 */
package id

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.work.AppHelpers
import base.BaseDialogFragment
import com.ironsource.BackgroundRunnable
import databinding.MediaInfoDetailBinding
import model.MediaInfo

public class MediaInfoDetailDialog(
    mediaInfo: MediaInfo? = null
): BaseDialogFragment() {

    lateinit var binding: MediaInfoDetailBinding
    val mediaInfoLiveData = MutableLiveData(mediaInfo)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has a saved key; on first creation the constructor item stays
        // in place.
        savedInstanceState?.getString(KEY_MEDIA_INFO)?.also { key ->
            val downloadManager = AppHelpers.app().getDownloadManager()
            // Reloads the saved media info off the main thread
            downloadManager.executor.execute(BackgroundRunnable(12, this, downloadManager, key))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MediaInfoDetailBinding.inflate(inflater, container, false)

        val downloadManager = AppHelpers.app().getDownloadManager()
        mediaInfoLiveData.observe(viewLifecycleOwner) { info ->
            with(binding) {
                this.info = info

                if (info != null) {
                    val mediaFile = downloadManager.findMediaInfo(info.key)
                    this.mediaFile = mediaFile

                    // Example: findMediaInfo returns null for an item with no saved file, so the
                    // button shows. Once a file is found, the button is gone.
                    saveButton.visibility = if (mediaFile == null) View.VISIBLE else View.GONE
                }
            }
        }

        binding.saveButton.setOnClickListener {
            // Reads the value at click time, so an item reloaded after recreation is the one
            // passed on.
            mediaInfoLiveData.value?.let { mediaInfo ->
                AppHelpers.app().getDownloadManager().runInBackground(requireActivity(), mediaInfo)
            }
        }

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the key is saved, and onCreate uses it to look the item up again.
        mediaInfoLiveData.value?.also { mediaInfo ->
            outState.putString(KEY_MEDIA_INFO, mediaInfo.key)
        }
    }

    public companion object {
        const val KEY_MEDIA_INFO = "media_key"

        val TAG: String = MediaInfoDetailDialog::class.java.simpleName
    }
}
