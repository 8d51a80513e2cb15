/*
 * Inflates the tutorial layout and wires its Done button, which picks one of two exits based on
 * the fragment's arguments.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity

/** How to download. Shown on first open it leads on to home; opened later it goes back. */
class TutorialFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_tutorial, container, false)
        root.findViewById<View>(R.id.btnTutorialDone).setOnClickListener {
            // Outside a MainActivity the button does nothing, because both exits need that
            // activity's methods.
            val activity = activity as? MainActivity ?: return@setOnClickListener
            // A missing bundle or a missing isFirstOpen flag counts as false, so the fragment then
            // goes back.
            if (arguments?.getBoolean("isFirstOpen") == true) {
                activity.openHomeFragment("", true, true)
            } else {
                activity.onBackPressed()
            }
        }
        return root
    }
}
