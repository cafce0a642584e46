/*
 * Scrolls a RecyclerView with a LinearLayoutManager so that a given adapter position moves toward
 * the middle of the visible items, or jumps straight to it when it is far away.
 */
package app.goods.edit

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerScroller {

    fun scrollToPositionCentered(recyclerView: RecyclerView, position: Int) {
        val firstPos = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastPos = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        // Example: with items 10 to 20 visible, the middle is 15, so position 12 gives a
        // difference of 3.
        val middle = (firstPos + lastPos) / 2
        val difference: Int = kotlin.math.abs(position.minus(middle))
        // When the target is at least as many positions away as there are attached children, the
        // smooth offset path cannot find a child for it, so this jumps directly instead.
        if (difference >= recyclerView.childCount) {
            recyclerView.scrollToPosition(position)
        } else {
            if (position < middle) {
                val itemTop = recyclerView.getChildAt(difference)
                // The child at index difference, counted from the first attached view, gives the
                // scroll distance from its top edge; it is negated to scroll upward when the
                // target lies above the middle.
                val targetTop = -itemTop.top
                recyclerView.scrollBy(0, targetTop)
            } else {
                val itemTop = recyclerView.getChildAt(difference)
                val targetTop = itemTop.top
                recyclerView.scrollBy(0, targetTop)
            }
        }
    }
}
