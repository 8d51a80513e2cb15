/*
 * Zero-argument callback on a HomeFragment. Action 0 resets the fragment and fills the link field
 * from the clipboard; any other action opens the tutorial through MainActivity.
 */
package app.ui

import clipboard.ClipboardHelper
import com.video.downloader.activity.MainActivity
import kotlin.jvm.internal.Lambda

class HomeFragmentLambda(val fragment: HomeFragment, val action: Int) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                fragment.resetState()
                val context = fragment.requireContext()
                // Pastes the clipboard text into the link field
                val text = ClipboardHelper.getText(context)
                if (text != null) {
                    fragment.binding.edtUrl.setText(text.toString())
                }
            }
            else -> {
                // Guards requireActivity, which throws once the fragment is detached; the cast
                // assumes the host is MainActivity.
                if (fragment.activity != null) {
                    val activity = fragment.requireActivity()
                    (activity as MainActivity).showTutorialFragment()
                }
            }
        }
    }
}
