/*
 * Drag rules for a container pulled downward from its origin. The top position is clamped to
 * 0..range and horizontal moves pass through unchanged. A release comes from a fast downward fling
 * or from passing a quarter of the range, scaled by the container's scaleX.
 */
package app.common

import android.view.View
import com.bilibili.bbq.baseui.widget.draggableView.DraggableLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 可纵向拖拽组件的通用behavior
 */
class VerticalDraggableBehavior(draggableLayout: DraggableLayout, draggableContainer: View)
    : DraggableBehavior(draggableLayout, draggableContainer) {

    override fun getViewVerticalDragRange(child: View): Int {
        return draggableLayout.getVerticalDraggableRange()
    }

    protected override fun isAtOrigin(): Boolean {
        return verticalOffset == 0
    }

    protected override fun shouldReleaseByVelocity(xVelocity: Float, yVelocity: Float): Boolean {
        // A downward fling faster than 5000 releases the view whatever the distance.
        return yVelocity > 5000
    }

    protected override fun shouldReleaseByDistance(): Boolean {
        // Example: with range 1000 and scaleX 0.8 the threshold is 200, so an offset of 201 or
        // more releases.
        return abs(verticalOffset) > draggableLayout.getVerticalDraggableRange() * 0.25f * draggableContainer.getScaleX()
    }

    override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
        // A top below 0 becomes 0 and one above the range becomes the range, so the view only
        // moves downward from its origin.
        return min(max(top, 0), draggableLayout.getVerticalDraggableRange())
    }

    override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
        return left
    }
}
