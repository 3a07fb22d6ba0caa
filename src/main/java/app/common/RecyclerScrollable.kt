/*
 * Adapts a RecyclerView to ScrollableContainer, using the orientation its layout manager reports
 * once, at construction.
 */
package app.common

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class RecyclerScrollable(private val recyclerView: RecyclerView) : ScrollableContainer {

    /**
     * Only LinearLayoutManager (grid managers included, since they extend it) and
     * StaggeredGridLayoutManager are accepted. The manager must be set before construction; a null
     * manager also throws.
     */
    private val orientation: Int = when (val layoutManager = recyclerView.layoutManager) {
        is LinearLayoutManager -> layoutManager.orientation
        is StaggeredGridLayoutManager -> layoutManager.orientation
        else -> throw IllegalArgumentException("not support other layoutManager")
    }

    override fun getView(): View = recyclerView

    override fun canScrollBackward(): Boolean = when (orientation) {
        // Returns true when scrolling by -1 is impossible, meaning the list sits at its left or
        // top edge.
        RecyclerView.HORIZONTAL -> !recyclerView.canScrollHorizontally(-1)
        RecyclerView.VERTICAL -> !recyclerView.canScrollVertically(-1)
        else -> true
    }

    override fun canScrollForward(): Boolean = when (orientation) {
        // Returns true at the right or bottom edge, where scrolling by +1 is impossible.
        RecyclerView.HORIZONTAL -> !recyclerView.canScrollHorizontally(1)
        RecyclerView.VERTICAL -> !recyclerView.canScrollVertically(1)
        else -> true
    }
}
