package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import kotlin.Pair

// Custom adapter to color text
class ColoredTextAdapter(
    private val context: Context,
    items: ArrayList<Pair<String, CheckResult>>
) : ArrayAdapter<Pair<String, CheckResult>>(context, android.R.layout.simple_list_item_1, items) {

    /**
     * Reuses convertView only when it is a TextView. Fresh views get a fixed 80-pixel height and
     * padding; recycled views keep theirs.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val textView = (convertView as? TextView) ?: TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 80
            )
            gravity = Gravity.CENTER_VERTICAL
            textSize = 18f
            setPadding(20, 0, 20, 0)
        }

        val item = getItem(position)
        // Shows the pair's first value. The CheckResult passed field picks green, and any other
        // value gives red.
        textView.text = item!!.first

        // Set color based on success/failure
        textView.setTextColor(if (item.second.passed) Color.GREEN else Color.RED)

        return textView
    }
}
