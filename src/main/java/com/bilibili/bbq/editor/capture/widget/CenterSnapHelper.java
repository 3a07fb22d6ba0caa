/*
 * Snaps a RecyclerView so that the item nearest the middle of the list comes to rest centred.
 * findSnapView picks the child whose centre is closest to the container's centre, and
 * calculateDistanceToFinalSnap turns that child into the remaining scroll offset. On a fling,
 * findTargetSnapPosition turns the fling distance into a number of whole items, using the average
 * size of the laid-out children, and adds that to the current centre position, clamped to the item
 * range. Two OrientationHelpers are cached in fields and rebuilt whenever a different
 * LayoutManager is passed in.
 */
package com.bilibili.bbq.editor.capture.widget;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.LayoutParams;
import androidx.recyclerview.widget.SnapHelper;

public class CenterSnapHelper extends SnapHelper {
    /**
     * Cached helper built by createVerticalHelper; it is rebuilt when the LayoutManager changes.
     */
    private OrientationHelper horizontalHelper;
    /**
     * Cached helper built by createHorizontalHelper; it is rebuilt when the LayoutManager changes.
     */
    private OrientationHelper verticalHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(LayoutManager layoutManager, View targetView) {
        // Index 0 is the x offset and index 1 is the y offset; an axis that cannot scroll gets 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // getVerticalHelper returns the horizontal-axis helper, so this measures along x.
            out[0] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            // getHorizontalHelper returns the vertical-axis helper, so this measures along y.
            out[1] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public int findTargetSnapPosition(LayoutManager layoutManager, int velocityX, int velocityY) {
        // The scroll vector is needed to learn which direction leads toward higher positions, so
        // managers without it get no fling target.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        // The fling is counted from the item that is currently nearest the centre.
        View centerView = findSnapView(layoutManager);
        if (centerView == null) {
            return RecyclerView.NO_POSITION;
        }
        int position = layoutManager.getPosition(centerView);
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // A negative component for the last item means positions grow in the negative screen
        // direction, as in a reversed layout, so the item delta is negated.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }
        int deltaPosition = 0;
        if (layoutManager.canScrollHorizontally()) {
            // Only velocityX is passed, so the offset reflects horizontal motion alone.
            deltaPosition = calcFlingOffset(layoutManager, getVerticalHelper(layoutManager), velocityX, 0);
            if (vectorForEnd.x < 0.0f) {
                deltaPosition = -deltaPosition;
            }
        }
        // When vertical scrolling is possible, the vertical delta replaces any horizontal one.
        if (layoutManager.canScrollVertically()) {
            int verticalDelta = calcFlingOffset(layoutManager, getHorizontalHelper(layoutManager), 0, velocityY);
            if (vectorForEnd.y < 0.0f) {
                verticalDelta = -verticalDelta;
            }
            if (layoutManager.canScrollVertically()) {
                deltaPosition = verticalDelta;
            }
        }
        // A fling too short to cover half an average item rounds to 0, and NO_POSITION is
        // returned.
        if (deltaPosition == 0) {
            return RecyclerView.NO_POSITION;
        }
        // Example: centre at 3, delta -5 and 10 items gives -2, which is clamped to 0; delta +9
        // gives 12, which is clamped to 9.
        int targetPos = position + deltaPosition;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    @Override
    public View findSnapView(LayoutManager layoutManager) {
        // Vertical scrolling is checked first, so a manager that scrolls both ways is measured
        // along y.
        if (layoutManager.canScrollVertically()) {
            return findCenterChild(layoutManager, getHorizontalHelper(layoutManager), true);
        }
        if (layoutManager.canScrollHorizontally()) {
            return findCenterChild(layoutManager, getVerticalHelper(layoutManager), false);
        }
        return null;
    }

    private int distanceToCenter(LayoutManager layoutManager,
                                 View targetView, OrientationHelper helper) {
        // Example: helper start 0, total space 1000, child start 600 and size 200 give child
        // centre 700 and container centre 500, so the result is +200. Positive means the child
        // sits past the centre.
        final int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter = helper.getStartAfterPadding()
                + (helper.getTotalSpace() / 2);
        return childCenter - containerCenter;
    }

    /**
     * @param layoutManager {@link LayoutManager}
     * @param helper        The relevant {@link OrientationHelper} for the attached {@link LayoutManager}.
     */
    private int calcFlingOffset(LayoutManager layoutManager, OrientationHelper helper, int velocityX, int velocityY) {
        // calculateScrollDistance estimates how far the fling will travel in pixels from its
        // velocity.
        int[] distances = calculateScrollDistance(velocityX, velocityY);
        float averageChildSize = averageChildSize(layoutManager, helper);
        // A non-positive average would make the division meaningless, so the fling is treated as
        // zero items.
        if (averageChildSize <= 0) {
            return 0;
        }
        return internalCalcFlingOffset(distances, averageChildSize);
    }

    private int internalCalcFlingOffset(int[] distances, float averageChildSize) {
        // The component with the larger magnitude wins, and on a tie the y value is used.
        int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
        // Example: a 900 px fling over 300 px items rounds to 3 items, and -450 px rounds to -1 or
        // -2 depending on the item size.
        return Math.round(distance / averageChildSize);
    }

    private View findCenterChild(LayoutManager manager, OrientationHelper helper, boolean horizontal) {
        int count = manager.getChildCount();
        if (count == 0) {
            return null;
        }
        View closestChild = null;
        // The centre of the space inside the padding, along the axis chosen by the helper.
        final int center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        int absClosest = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            View child = manager.getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int childCenter;
            int center2L;
            // When horizontal is true the child is measured along y, using its top and height;
            // otherwise it is measured along x. Margins are included but item decorations are not.
            if (horizontal) {
                int childHeight = child.getHeight() + params.topMargin + params.bottomMargin;
                int top = child.getTop() - params.topMargin;
                center2L = childHeight / 2;
                childCenter = top;
            } else {
                int childWidth = child.getWidth() + params.leftMargin + params.rightMargin;
                int left = child.getLeft() - params.leftMargin;
                center2L = childWidth / 2;
                childCenter = left;
            }
            // The strict comparison keeps the earliest child when two children are equally far
            // from the centre.
            int absDistance = Math.abs(childCenter + center2L - center);
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    private float averageChildSize(LayoutManager layoutManager,
                                   OrientationHelper helper) {
        int firstChildPosition;
        int lastChildPosition;
        int start;
        int end;
        View minPosView = null;
        View maxPosView = null;
        // Returns 1.0f whenever no usable size can be measured, so callers never divide by zero.
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return 1.0f;
        }
        final int defaultPosition = Integer.MAX_VALUE;
        firstChildPosition = defaultPosition;
        final int defaultLastPosition = Integer.MIN_VALUE;
        lastChildPosition = defaultLastPosition;
        // Finds the views with the lowest and highest adapter positions among the attached
        // children, skipping views that have no position.
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            int position = layoutManager.getPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (position < firstChildPosition) {
                firstChildPosition = position;
                minPosView = child;
            }
            if (position > lastChildPosition) {
                lastChildPosition = position;
                maxPosView = child;
            }
        }
        if (minPosView == null || maxPosView == null) {
            return 1.0f;
        }
        // The span runs from the earlier start to the later end, so it holds whichever of the two
        // views comes first on screen.
        start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
        end = Math.max(helper.getDecoratedEnd(minPosView),
                helper.getDecoratedEnd(maxPosView));
        final int visibleViewsSize = (end - start);
        if (visibleViewsSize == 0) {
            return 1.0f;
        }
        // Example: positions 4 through 6 spanning 0 to 300 px give 300 / 3 = 100 px per item.
        return (1.0f * visibleViewsSize) / (lastChildPosition - firstChildPosition + 1);
    }

    private OrientationHelper getHorizontalHelper(LayoutManager layoutManager) {
        // The helper is recreated when the snap helper is used with a different LayoutManager,
        // because each helper is bound to one manager.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(LayoutManager layoutManager) {
        // Same caching as above, for the helper built by createHorizontalHelper.
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return verticalHelper;
    }
}
