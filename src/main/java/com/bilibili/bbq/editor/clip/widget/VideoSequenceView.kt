/*
 * Extends the Meishe SDK thumbnail strip to report once when a scroll begins and once when it
 * comes to rest. A start is taken from the first scroll change while no scroll is active. The end
 * is found by polling scrollX every 100 ms after touch up or cancel, until two reads match.
 */
package com.bilibili.bbq.editor.clip.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.meicam.sdk.NvsMultiThumbnailSequenceView

class VideoSequenceView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    NvsMultiThumbnailSequenceView(ctx, attrs, defStyle) {
    var onStartScrollListener: (() -> Unit)? = null
    var onEndScrollListener: (() -> Unit)? = null
    /**
     * Set from the first scroll change until the poll sees the strip stop or resetScroll runs;
     * while set, further changes are ignored.
     */
    private var scrolling = false
    private var lastScrollX = 0
    private var skipNextScroll = false

    // Polls every 100 ms until the scroll position stops changing
    private val scrollerTask: Runnable by lazy { Runnable {
        val newPosition: Int = scrollX
        if (lastScrollX - newPosition == 0) { //has stopped
            onEndScrollListener?.invoke()
            scrolling = false
        } else {
            lastScrollX = this.scrollX
            postDelayed(scrollerTask, 100L)
        }
    } }

    init {
        setOnScrollChangeListenser(object : NvsMultiThumbnailSequenceView.OnScrollChangeListener {
            override fun onScrollChanged(view: NvsMultiThumbnailSequenceView?, x: Int, oldX: Int) {
                if (scrolling) {
                    return
                }
                if (skipNextScroll) {
                    skipNextScroll = false
                    return
                }
                onStartScrollListener?.invoke()
                scrolling = true
            }
        })
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                lastScrollX = this.scrollX
                postDelayed(scrollerTask, 100L)
            }
            // Returning false leaves the touch to the strip's own scrolling.
            return@setOnTouchListener false
        }
    }

    fun resetScroll() {
        // Set only when scrollTo will move the strip, so the scroll change that follows raises no
        // start event.
        skipNextScroll = scrollX != 0
        scrollTo(0, 0)
        scrolling = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(scrollerTask)
    }
}
