package app.common

import android.view.View
import androidx.customview.widget.ViewDragHelper
import com.bilibili.bbq.baseui.widget.draggableView.DraggableLayout

/**
 * Base drag behaviour of a DraggableLayout: captures the container, scales it while it moves and,
 * on release, either hands the position to the layout's listener (past the threshold) or slides
 * it back to the origin.
 */
abstract class DraggableBehavior(protected val draggableLayout: DraggableLayout,
                                 protected val draggableContainer: View) : ViewDragHelper.Callback() {

    protected var horizontalOffset = 0
    protected var verticalOffset = 0

    protected abstract fun isAtOrigin(): Boolean

    protected abstract fun shouldReleaseByVelocity(xVelocity: Float, yVelocity: Float): Boolean

    protected abstract fun shouldReleaseByDistance(): Boolean

    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
        return child == draggableContainer
    }

    override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
        draggableLayout.notifyDragStart()
    }

    override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
        horizontalOffset = left - draggableLayout.paddingLeft
        verticalOffset = top - draggableLayout.paddingTop
        draggableLayout.updateDragEffect()
    }

    override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
        if (!isAtOrigin() && (shouldReleaseByVelocity(xvel, yvel) || shouldReleaseByDistance())) {
            draggableLayout.notifyPositionChanged(releasedChild.left, releasedChild.top)
        } else {
            draggableLayout.resetPosition()
        }
    }
}
