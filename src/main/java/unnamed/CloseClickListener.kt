package unnamed

import android.view.View
import android.view.ViewGroup

/** Kind 0 closes an overlay: the view is taken off its parent. */
class CloseClickListener(private val view: View, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
