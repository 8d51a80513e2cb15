package app.dialog

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.internal.list.DialogRecyclerView

/**
 * Keeps its own reference to the dialog list; onScrolled reads that view rather than the one
 * passed in.
 */
class DialogScrollListener(
    private val recyclerView: DialogRecyclerView
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int
    ) {
        super.onScrolled(recyclerView, dx, dy)
        // The measured height of a non-empty list is read but not used
        if (this.recyclerView.childCount != 0) {
            this.recyclerView.measuredHeight
        }
    }
}
