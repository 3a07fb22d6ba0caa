/*
 * Horizontal drag rules: left is clamped to 0..horizontal range and vertical moves pass through
 * unchanged. A release comes from a fast rightward fling or from an offset beyond a quarter of the
 * range, scaled by scaleY. The class is open so pager variants can add their own capture checks.
 */
package app.common

import android.view.View
import com.bilibili.bbq.baseui.widget.draggableView.DraggableLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 除viewpager外其他可横向拖拽组件的通用behavior
 */
open class ViewDraggableBehavior(draggableLayout: DraggableLayout, draggableContainer: View)
    : DraggableBehavior(draggableLayout, draggableContainer) {

    protected override fun isAtOrigin(): Boolean {
        return horizontalOffset == 0
    }

    protected override fun shouldReleaseByVelocity(xVelocity: Float, yVelocity: Float): Boolean {
        // A rightward fling faster than 5000 releases the view whatever the distance.
        return xVelocity > 5000
    }

    protected override fun shouldReleaseByDistance(): Boolean {
        // Example: with range 800 and scaleY 1 the threshold is 200, so an offset of 201 or more
        // releases.
        return abs(horizontalOffset) > draggableLayout.getHorizontalDraggableRange() * 0.25f * draggableContainer.getScaleY()
    }

    override fun getViewHorizontalDragRange(child: View): Int {
        return draggableLayout.getHorizontalDraggableRange()
    }

    override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
        // Restricts movement to the rightward direction from the origin.
        return min(max(left, 0), draggableLayout.getHorizontalDraggableRange())
    }

    override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
        return top
    }
}
