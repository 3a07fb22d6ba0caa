/*
 * Lets the ViewPager2 container be dragged only while it rests exactly on page 0. It tracks page
 * position and offset through a page change callback registered at construction.
 */
package app.common

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.bilibili.bbq.baseui.widget.draggableView.DraggableLayout

class ViewPager2Draggable(draggableLayout: DraggableLayout, draggableContainer: ViewPager2)
    : ViewDraggableBehavior(draggableLayout, draggableContainer) {

    private val viewPager2: ViewPager2 = draggableContainer

    private var currentPage = 0
    private var pageOffset = 0f


    init {
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // onPageScrolled reports the left visible page and its fraction, so page 0 with
                // offset 0.3 still blocks capture.
                currentPage = position
                pageOffset = positionOffset
            }
        })
        // Seeds state from the current item, so capture is decided correctly before any scroll
        // callback arrives.
        currentPage = viewPager2.getCurrentItem()
        pageOffset = 0f
    }

    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
        // Capture needs both conditions: the touched view is the pager itself, and it sits fully
        // on page 0.
        return child == draggableContainer && isAtFirstPage()
    }

    /**
     * 是否是第一页，position是0，pageOffset也是0
     */
    private fun isAtFirstPage(): Boolean {
        return (currentPage == 0 && pageOffset == 0f)
    }
}
