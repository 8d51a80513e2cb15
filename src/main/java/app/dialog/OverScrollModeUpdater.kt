/*
 * Picks the overscroll mode for a dialog's list, so that a list that has nothing to scroll shows
 * no overscroll effect. An empty or unmeasured list gets OVER_SCROLL_NEVER. Otherwise the layout
 * manager reports which items are completely visible. Only a list showing both its first and last
 * item in full gets OVER_SCROLL_NEVER; every other list gets OVER_SCROLL_IF_CONTENT_SCROLLS.
 */
package app.dialog

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.internal.list.DialogRecyclerView

/**
 * Updates the overscroll mode for a `RecyclerView` within the dialog.
 */
internal object OverScrollModeUpdater : (DialogRecyclerView) -> Unit {
    override fun invoke(view: DialogRecyclerView) {
        view.overScrollMode = if (view.childCount == 0 || view.measuredHeight == 0) {
            View.OVER_SCROLL_NEVER
        } else {
            // If both the first and last child are completely visible, turn over scroll off
            val itemCount = view.adapter!!.itemCount
            val lastItemPosition = itemCount - 1

            val layoutManager = view.layoutManager
            val hasLastItem: Boolean = when (layoutManager) {
                is LinearLayoutManager -> {
                    layoutManager.findLastCompletelyVisibleItemPosition() == lastItemPosition
                }

                is GridLayoutManager -> {
                    layoutManager.findLastCompletelyVisibleItemPosition() == lastItemPosition
                }

                else -> {
                    // Any other layout manager counts as not showing the last item, so overscroll
                    // stays enabled.
                    false
                }
            }
            if (!hasLastItem) {
                View.OVER_SCROLL_IF_CONTENT_SCROLLS
            } else {
                val firstItemPosition = 0
                val hasFirst = when (layoutManager) {
                    is LinearLayoutManager -> {
                        layoutManager.findFirstCompletelyVisibleItemPosition() == firstItemPosition
                    }

                    is GridLayoutManager -> {
                        layoutManager.findFirstCompletelyVisibleItemPosition() == firstItemPosition
                    }

                    else -> {
                        false
                    }
                }
                // With 5 items, if the completely visible range is 0 to 4 the mode is NEVER; if it
                // is 1 to 4 the list can still scroll up, so overscroll stays on.
                if (hasFirst) View.OVER_SCROLL_NEVER else View.OVER_SCROLL_IF_CONTENT_SCROLLS
            }
        }
    }
}
