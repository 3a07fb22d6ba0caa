/*
 * Scroll listener that asks subclasses to load more rows when the last visible position comes
 * within a threshold of the item count. The threshold is 5 rows, multiplied by the span count for
 * grid and staggered layouts. An idle flag and the item count recorded when the listener armed
 * gate the callback, so onLoadMore fires at most once until the list grows again; reset and
 * markBusy let the owner change that state.
 */
package app.common;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Protected so subclasses can cast it back to the concrete manager they passed in.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * How many positions from the end loading starts; a 3-span grid uses 15.
     */
    private int threshold;
    /**
     * Item count recorded when the listener last armed, used to detect growth or shrinkage.
     */
    private int previousTotal;
    /**
     * True while waiting for the item count to grow after a load request; false means a near-end
     * scroll may trigger onLoadMore.
     */
    private boolean idle;

    public EndlessScrollListener(final LinearLayoutManager layoutManager) {
        this.threshold = 5;
        this.previousTotal = 0;
        this.idle = true;

        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(final GridLayoutManager layoutManager) {
        this.threshold = 5;
        this.previousTotal = 0;
        this.idle = true;

        this.layoutManager = layoutManager;
        // Scales the default of 5 by the span count, so the threshold is a multiple of that
        // value.
        this.threshold = layoutManager.getSpanCount() * threshold;
    }

    public EndlessScrollListener(final StaggeredGridLayoutManager layoutManager) {
        this.threshold = 5;
        this.previousTotal = 0;
        this.idle = true;

        this.layoutManager = layoutManager;
        // Same span scaling as the grid constructor: 2 spans give a threshold of 10.
        this.threshold = layoutManager.getSpanCount() * threshold;
    }

    /**
     * Returns the largest entry, or 0 for an empty array; used to take the furthest of the
     * per-span last positions.
     */
    private int findMaxValue(final int[] values) {
        int result = 0;

        for (int index = 0; index < values.length; index++) {
            if (index == 0) {
                result = values[index];
            } else if (values[index] > result) {
                result = values[index];
            }
        }

        return result;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scrolls that move only up or left, and layout passes reporting 0,0, are ignored.
        if (dx <= 0 && dy <= 0) {
            return;
        }

        final int lastVisibleItemPos = getLastVisiblePosition();
        final int totalItemCount = getItemCount();

        // A shrunk list lowers the baseline so the next growth is detected; an emptied list also
        // goes back to idle.
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;

            if (totalItemCount == 0) {
                idle = true;
            }
        }

        // Arms the listener once the list has grown past the recorded count, and records the new
        // count.
        if (idle && totalItemCount > previousTotal) {
            idle = false;
            previousTotal = totalItemCount;
        }

        // Example: threshold 5 and 20 items; last visible 15 gives 20, not greater than 20, so
        // nothing happens; last visible 16 gives 21, onLoadMore(20) runs, and the listener stays
        // idle until the count exceeds 20.
        if (!idle && (lastVisibleItemPos + threshold) > totalItemCount) {
            onLoadMore(totalItemCount, recyclerView);
            idle = true;
        }
    }

    /**
     * Overridable sources for the two numbers compared in onScrolled.
     */
    protected int getItemCount() {
        return layoutManager.getItemCount();
    }

    protected int getLastVisiblePosition() {
        int lastVisibleItemPosition = 0;
        final RecyclerView.LayoutManager layoutManager = this.layoutManager;

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate an array with one last position per span.
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions((int[]) null);
            lastVisibleItemPosition = findMaxValue(lastPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
        }

        return lastVisibleItemPosition;
    }


    /**
     * 滚动加载更多
     *
     * @param totalItemCount
     */
    public abstract void onLoadMore(int totalItemCount, RecyclerView recyclerView);

    /**
     * 重置状态
     */
    public void reset() {
        // Restores the state of a fresh listener, so the next scroll over a non-empty list arms it
        // again.
        previousTotal = 0;
        idle = true;
    }

    /**
     * 标记忙碌
     */
    public void markBusy() {
        // Arms the listener without waiting for the item count to grow, so the next near-end
        // scroll calls onLoadMore.
        idle = false;
    }
}
