/*
 * Shows an action sheet for one media item, with play, details, save and delete buttons, and an
 * open-in-app button when the item records a source. onCreateView wires every button to this
 * fragment and styles the open button by platform. onClick runs the chosen action and then
 * dismisses the sheet. Delete goes through a confirmation dialog whose OK button hands the item to
 * DeleteConfirmListener. Details open a MediaInfoDetailDialog on the parent fragment manager.
 */
package id

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.work.AppHelpers
import alert.DialogBuilder
import base.BaseDialogFragment
import com.all.social.video.downloader.R
import com.bumptech.glide.AppUtils
import com.video.downloader.player.PlayerActivity
import common.CancelClickListener
import databinding.MediaFileOperationBinding
import kotlin.Pair
import model.MediaInfo
import parser.PlatformDetector
import app.tasks.SocialActionTask
import app.tasks.SocialActionTaskWithIds
import app.tasks.TaskRunner

public class MediaFileOperationDialog(
    val mediaInfo: MediaInfo? = null
): BaseDialogFragment(), View.OnClickListener {

    lateinit var binding: MediaFileOperationBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MediaFileOperationBinding.inflate(inflater, container, false)
        binding.playButton.setOnClickListener(this)
        binding.detailButton.setOnClickListener(this)
        binding.saveButton.setOnClickListener(this)
        binding.deleteButton.setOnClickListener(this)

        val mediaInfo = mediaInfo
        if (mediaInfo != null) {
            // An empty source hides the open button, because the open action passes that source on
            // or splits it into ids.
            if (mediaInfo.mediaSourceFrom.isNotEmpty()) {
                binding.openButton.visibility = View.VISIBLE
                binding.openButton.setOnClickListener(this)

                // The checks run Twitter, Facebook, TikTok, then Instagram, and the first match
                // sets the icon and label. A type that matches none leaves the layout's defaults
                // on a visible button.
                when {
                    PlatformDetector.isTwitter(mediaInfo.type) -> {
                        binding.openButton.setCompoundDrawablesWithIntrinsicBounds(
                            AppUtils.getDrawable(requireContext(), R.drawable.ic_twitter), null, null, null)
                        binding.openButton.setText(R.string.open_in_twitter)
                    }
                    PlatformDetector.isFacebook(mediaInfo.type) -> {
                        binding.openButton.setCompoundDrawablesWithIntrinsicBounds(
                            AppUtils.getDrawable(requireContext(), R.drawable.ic_facebook), null, null, null)
                        binding.openButton.setText(R.string.open_in_facebook)
                    }
                    PlatformDetector.isTiktok(mediaInfo.type) -> {
                        binding.openButton.setCompoundDrawablesWithIntrinsicBounds(
                            AppUtils.getDrawable(requireContext(), R.drawable.ic_tiktok), null, null, null)
                        binding.openButton.setText(R.string.open_in_tiktok)
                    }
                    PlatformDetector.isInstagram(mediaInfo.type) -> {
                        binding.openButton.setCompoundDrawablesWithIntrinsicBounds(
                            AppUtils.getDrawable(requireContext(), R.drawable.ic_instagram), null, null, null)
                        binding.openButton.setText(R.string.open_in_instagram)
                    }
                }
            } else {
                binding.openButton.visibility = View.GONE
            }
        } else {
            // Without an item the sheet closes, but the inflated view is still returned, since
            // onCreateView must give back a View.
            dismiss()
        }

        return binding.root
    }

    override fun onClick(view: View?) {
        // Without an item a click does nothing, not even dismiss, because this returns before the
        // dismiss at the end.
        val mediaInfo = mediaInfo ?: return
        val downloadManager = AppHelpers.app().getDownloadManager()

        when(view) {
            binding.playButton -> {
                PlayerActivity.start(requireContext(), mediaInfo, mediaInfo.uri)
            }

            binding.detailButton -> {
                val tag = MediaInfoDetailDialog.TAG
                // An earlier detail dialog under the same tag is dismissed first, so a second one
                // is not stacked over it.
                parentFragmentManager.findFragmentByTag(tag)?.let { previous ->
                    if (previous is DialogFragment) {
                        previous.dismiss()
                    }
                }
                MediaInfoDetailDialog(mediaInfo).show(parentFragmentManager, tag)
            }

            binding.saveButton -> {
                downloadManager.runInBackground(requireContext(), mediaInfo)
            }

            binding.deleteButton -> {
                val context = requireContext()
                val builder = DialogBuilder(context)
                builder.params.message = context.getString(R.string.confirm_delete_file_message)
                val confirmBuilder = builder
                    .setNegativeButton(R.string.cancel_button_label, CancelClickListener(4))
                    .setPositiveButton(R.string.ok_button_label, DeleteConfirmListener(0, mediaInfo))
                // Not cancelable, so only the two buttons close the dialog, and only OK deletes.
                confirmBuilder.params.cancelable = false
                confirmBuilder
                    .create()
                    .show()
            }

            binding.openButton -> {
                val source = mediaInfo.mediaSourceFrom
                // Here Facebook is tested before Twitter, the reverse of the styling order in
                // onCreateView.
                when {
                    PlatformDetector.isFacebook(mediaInfo.type) -> {
                        TaskRunner.execute(SocialActionTask(requireActivity(), 1, source))
                    }
                    PlatformDetector.isTwitter(mediaInfo.type) -> {
                        TaskRunner.execute(SocialActionTask(requireActivity(), 2, source))
                    }
                    PlatformDetector.isTiktok(mediaInfo.type) -> {
                        // The source holds both ids joined by the first '@'
                        val index = source.indexOf('@')
                        // Example: "abc@def" gives ("abc", "def") and "a@b@c" gives ("a", "b@c").
                        // With no '@', or with '@' as the first character, both ids are empty
                        // strings.
                        val ids = if (index > 0) {
                            Pair(source.substring(0, index), source.substring(index + 1))
                        } else {
                            Pair("", "")
                        }
                        TaskRunner.execute(SocialActionTaskWithIds(requireActivity(), ids.first, ids.second, 2))
                    }
                    PlatformDetector.isInstagram(mediaInfo.type) -> {
                        // The source holds both ids joined by the first '@'
                        val index = source.indexOf('@')
                        // Same split as the TikTok branch; only the last constructor argument
                        // differs.
                        val ids = if (index > 0) {
                            Pair(source.substring(0, index), source.substring(index + 1))
                        } else {
                            Pair("", "")
                        }
                        TaskRunner.execute(SocialActionTaskWithIds(requireActivity(), ids.first, ids.second, 1))
                    }
                }
            }
        }

        // Every click that gets past the item check ends here, whichever view it came from.
        dismiss()
    }
}
