/*
 * A video pager fragment that adds a back button and ties paging to drag gestures. Starting a drag
 * calls onLeave, which turns off autoplay. Restoring a drag calls onScroll, which turns autoplay
 * back on and re-dispatches page selection. While the drag moves, the back button and the current
 * player controller fade together. Changing page hides the back button, and player event 274 shows
 * it again. Statistics gets a show call on resume and a hide call on pause, so the two calls stay
 * paired.
 */
package com.bilibili.bbq.commonvideo

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.common.DensityUtils
import app.common.Statistics
import com.bilibili.bbq.baseui.widget.draggableView.DragListener
import com.bilibili.bbq.baseui.widget.draggableView.DraggableLayout
import com.bilibili.bbq.baseui.widget.viewpage.PageChangeDispatcher.DispatchListener
import com.bilibili.bbq.jplayer.storage.setArgument
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment
import com.bilibili.qing.R

open class CommonVideoFragment : VideoViewPageFragment(), DragListener, DispatchListener {
    companion object {
        /**
         * Builds the fragment and stores params as its arguments through setArgument.
         */
        fun newInstance(params: Bundle?): CommonVideoFragment {
            val fragment = CommonVideoFragment()
            fragment.setArgument(params)
            return fragment
        }
    }

    /**
     * When this is false, the back button stays visible but its clicks do nothing.
     */
    private var backEnabled = true
    private var backButton: View? = null

    fun setBackEnabled(backEnabled: Boolean) {
        this.backEnabled = backEnabled
    }

    fun isBackEnabled(): Boolean {
        return backEnabled
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        backButton = view.findViewById(R.id.iv_back)
        backButton?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                if (!isBackEnabled()) return@setOnClickListener
                exitIfNeeded()
            }
            // On KITKAT and later, moves the back button down by 25dp. This only happens when its
            // layout params are RelativeLayout params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val lp = it.layoutParams
                if (lp is RelativeLayout.LayoutParams) {
                    lp.topMargin = lp.topMargin + DensityUtils.dp2px(context, 25f)
                    it.layoutParams = lp
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Statistics.getInstance().onFragmentShow(this)
    }

    override fun onPause() {
        super.onPause()
        Statistics.getInstance().onFragmentHide(this)
    }

    override val titleBarLayoutRes: Int
        get() = R.layout.bbq_fragment_common_video_list_bar

    override fun onDragStart() {
        onLeave()
    }

    override fun onDragOffset(yOffset: Float) {
        // A yOffset of 0.3 gives the back button and the current player controller an alpha of
        // 0.7.
        backButton?.alpha = 1 - yOffset
        currentVideoFragment?.playerController?.apply {
            alpha = 1 - yOffset
        }
    }

    override fun onDragClose() {
    }

    override fun onDragRestore() {
        onScroll()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Hidden on every page change. It only becomes visible again through player event 274.
        backButton?.visibility = View.GONE
    }

    override fun onPlayerEvent(eventCode: Int) {
        super.onPlayerEvent(eventCode)
        when (eventCode) {
            274 -> {
                // Shows the button only while the fragment has a context, which means it is
                // attached.
                context?.apply {
                    backButton?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onSelect() {
    }

    override fun onScroll() {
        // Reverses onLeave: autoplay comes back on and page selection is dispatched again.
        setAutoPlay(true)
        notifyPageSelected(2)
    }

    override fun onLeave() {
        setAutoPlay(false)
        notifyPlayerStatus(2)
    }

    override fun onSettle() {
    }

    override fun onPositionChanged(draggableLayout: DraggableLayout, capturedView: View, top: Int, offset: Int) {
    }

}
