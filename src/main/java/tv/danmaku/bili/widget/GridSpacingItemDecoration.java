/*
 * Adds even gaps between grid cells. For each child it finds the column from the adapter position
 * and splits one spacing-wide gap between neighbouring cells, so every column loses the same
 * width. Every row after the first gets spacing on top.
 */
package tv.danmaku.bili.widget;

import android.graphics.Rect;
import android.view.View;

/**
 * Even gaps of spacing px between the cells of a spanCount-column grid (none on the outer edges).
 */
public class GridSpacingItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, androidx.recyclerview.widget.RecyclerView parent,
                               androidx.recyclerview.widget.RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A negative position, such as RecyclerView.NO_POSITION for a view on its way out, leaves
        // the offsets untouched.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Example with spacing 30 and spanCount 3: column 0 gets left 0 and right 20, column 1
        // gets 10 and 10, and column 2 gets 20 and 0. Each shared gap sums to 30 and each cell
        // loses 20 in total.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
