/*
 * Looks up each view of the home layout once, when the binding is built, so fragment code reads
 * fields instead of calling findViewById. inflate inflates the layout and wraps the resulting
 * view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.all.social.video.downloader.R

/** Hand-written binding of res/layout/fragment_home.xml. */
class FragmentHomeBinding(val root: View) {
    val edtUrl: EditText = root.findViewById(R.id.edtUrl)
    val btnPaste: Button = root.findViewById(R.id.btnPaste)
    val btnCheck: Button = root.findViewById(R.id.btnCheck)
    val progressLoading: ProgressBar = root.findViewById(R.id.progressLoading)
    val tvRequireLogin: TextView = root.findViewById(R.id.tvRequireLogin)
    val btnTutorial: Button = root.findViewById(R.id.btnTutorial)
    val btnHistory: Button = root.findViewById(R.id.btnHistory)
    val tvBadge: TextView = root.findViewById(R.id.tvBadge)
    val btnSettings: Button = root.findViewById(R.id.btnSettings)

    companion object {
        // With attach true and a parent given, LayoutInflater adds the layout to parent and
        // returns parent itself. The binding's root is then the parent rather than the layout's
        // own root view.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attach))
    }
}
