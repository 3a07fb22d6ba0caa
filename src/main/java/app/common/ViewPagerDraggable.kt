/*
 * Lets the DoveViewPager container be dragged only while it rests exactly on page 0. A page change
 * listener added at construction keeps the position and offset up to date.
 */
package app.common

import android.view.View
import com.bilibili.bbq.baseui.widget.draggableView.DraggableLayout
import com.bilibili.bbq.baseui.widget.viewpage.DoveViewPager

/**
 * DoveViewPager的behavior
 */
class ViewPagerDraggable(draggableLayout: DraggableLayout, draggableContainer: DoveViewPager)
    : ViewDraggableBehavior(draggableLayout, draggableContainer) {

    private val viewPager: DoveViewPager = draggableContainer

    private var currentPage = 0
    private var pageOffset = 0f


    init {
        // Only onPageScrolled updates state; the other two methods are required by the listener
        // interface and are left empty.
        viewPager.addOnPageChangeListener(object : DoveViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPage = position
                pageOffset = positionOffset
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Starting on item 2 leaves currentPage at 2, so capture is refused until the pager
        // scrolls back to page 0 with no offset.
        currentPage = viewPager.currentItem
        pageOffset = 0f
    }

    override fun tryCaptureView(child: View, pointerId: Int): Boolean {
        return child == draggableContainer && isAtFirstPage()
    }

    /**
     * 是否是第一页，position是0，pageOffset也是0
     */
    fun isAtFirstPage(): Boolean {
        // Both values must be exact: page 0 with any fractional offset counts as not at the first
        // page.
        return (currentPage == 0 && pageOffset == 0f)
    }
}
