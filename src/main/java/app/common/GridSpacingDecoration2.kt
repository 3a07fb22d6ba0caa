/*
 * Adds even gaps between items of a RecyclerView grid by setting each item's offsets from its
 * column and row. Horizontal spacing is split so adjacent items' right and left offsets always sum
 * to spacing; vertical offsets depend on the three edge flags and on whether the item sits in the
 * last row.
 */
package app.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration2(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeHorizontalEdge: Boolean = false,
    private val includeTopEdge: Boolean = false,
    private val includeBottomEdge: Boolean = true
) : RecyclerView.ItemDecoration() {

    /**
     * Gives spanCount 0, which makes getItemOffsets add no offsets.
     */
    constructor() : this(0, 0, false, false, false)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (spanCount <= 0) {
            return
        }
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        val itemCount = parent.getAdapter()?.getItemCount() ?: 0
        if (includeHorizontalEdge) {
            // With spanCount 3 and spacing 30, columns get left/right 30/10, 20/20, 10/30 here and
            // 0/20, 10/10, 20/0 in the else branch; each inner gap is 30.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
        }

        // With a top edge every item gets top spacing and only the last row gets bottom; without
        // one, bottom spacing is given to all rows, or to all but the last.
        if (includeTopEdge) {
            outRect.top = spacing
            if (includeBottomEdge && isLastRow(position, itemCount, spanCount)) {
                outRect.bottom = spacing
            }
        } else if (includeBottomEdge) {
            outRect.bottom = spacing
        } else {
            if (!isLastRow(position, itemCount, spanCount)) {
                outRect.bottom = spacing
            }
        }
    }

    private fun isLastRow(position: Int, itemCount: Int, spanCount: Int): Boolean {
        if (itemCount <= 0) {
            return false
        }
        // Ceiling division: 7 items in 3 columns give 3 rows, and the last row starts at index 6.
        val totalRows = (itemCount + spanCount - 1) / spanCount
        val lastRowStartIndex = (totalRows - 1) * spanCount
        return position >= lastRowStartIndex
    }

}
