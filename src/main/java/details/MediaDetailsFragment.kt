/*
 * Shows a details sheet built in code, whose binding stacks six empty text views vertically. The
 * binding exists only after onCreateView has run, so texts must be set once the view is created.
 */
package details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The details sheet of a saved item; ChoiceLambda kinds 7 and 8 fill its texts. */
class MediaDetailsFragment : Fragment() {
    lateinit var binding: MediaDetailsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MediaDetailsBinding(inflater.context)
        return binding.root
    }
}

class MediaDetailsBinding(context: Context) {
    val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Each call creates a view and appends it to root, so the order of the properties below is the
     * order on screen.
     */
    private fun text() = TextView(root.context).also(root::addView)
    val titleText = text()
    val descriptionText = text()
    val sizeText = text()
    val durationText = text()
    val primaryInfoText = text()
    val secondaryInfoText = text()
}
