/*
 * Adds top spacing above adapter position 0 and bottom spacing below every row except the last
 * counted one; a HeaderFooterAdapter's headers and footers are left out of that count.
 */
package app.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val topSpacing: Int, private val bottomSpacing: Int) :
        RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)

        if (position == 0) {
            outRect.top = topSpacing
        }

        parent.adapter?.let {
            val size: Int
            if (it is HeaderFooterAdapter) {
                size = (it.getItemCount() - it.getHeadersCount() - it.getFootersCount())
            } else {
                size = it.itemCount
            }

            // For example, with 5 counted items, positions 0 to 3 get bottomSpacing and position 4
            // does not.
            if (position < size - 1) {
                outRect.bottom = bottomSpacing
            }
        }
    }
}
