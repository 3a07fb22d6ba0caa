/*
 * Hosts a horizontally scrolling MediaTrackView with a fixed indicator at the screen middle and
 * turns its scroll reports into playback progress. The track reports each scroll through
 * onTrackChanged into updateScroll, which stores the offset and content range, calls the
 * onScrollUpdated hook, sends a time to the TimeListener while in seek mode and not intercepted,
 * and notifies IndexListener observers. In the other direction setPlayingTime, scrollTrackToPos
 * and scrollToTime move the track, whose scroll report then comes back through updateScroll. The
 * layout intercepts all touches, feeds them to the track, and on a single tap either clicks one of
 * its extra children itself or scrolls to the tapped clip.
 */
package com.bilibili.bbq.editor.videoeditor.transition.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.common.IndexListener
import app.common.MediaTrackListener
import app.common.R
import app.common.TimeListener
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil
import com.bilibili.bbq.editor.videoeditor.effect.weiget.MediaTrackClip
import com.bilibili.bbq.editor.videoeditor.effect.weiget.MediaTrackView

/**
 * Subclasses get the scroll state through onScrollUpdated and may add their own child views, which
 * receive clicks only through the tap handling below.
 */
abstract class BaseTrackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * VIDEO_MODE_PROGRESS marks the track being driven by setPlayingTime; VIDEO_MODE_SEEK marks
     * user scrolling, the only mode in which updateScroll reports progress.
     */
    companion object {
        /** 进度 */
        const val VIDEO_MODE_PROGRESS = 1
        /** 拖动 */
        const val VIDEO_MODE_SEEK = 2
    }

    /**
     * Track height of 44dp in pixels; the track view is laid out at this height, centred
     * vertically.
     */
    protected val mTrackHeight: Int

    protected val mOnMediaTrackListener: MediaTrackListener

    /**
     * Half the screen width in pixels; adding it to the scroll offset gives the absolute position
     * under the indicator.
     */
    protected var mHalfScreenWidth: Int = 0

    protected var mMediaTrackView: MediaTrackView

    protected val mCoverDrawView: OverlayDrawView

    /**
     * Observers told of every scroll offset and content range in updateScroll; the list is cleared
     * on detach, so observers must be added again after reattaching.
     */
    protected val mObserverViewList: ArrayList<IndexListener> = ArrayList()

    protected var mOnVideoControlListener: TimeListener? = null

    /** 滚动模式 */
    var videoMode: Int = VIDEO_MODE_SEEK

    /** 指示器宽度 dp */
    protected var ivIndicatorWidth: Float = 6F

    protected var ivIndicator: ImageView

    /**
     * Latest scroll offset of the track in pixels, as reported through onTrackChanged, and the
     * base for converting between local and absolute positions.
     */
    protected var mXScrolled = 0

    /** 进度  */
    protected var mLastPos: Int = 0

    /** 为 true 时滚动不回调进度  */
    var interceptSeek: Boolean = false

    protected var mGestureDetector: GestureDetector

    /** 单击选中轨道段  */
    protected var mScroll2HitClipExcludeSelect: Boolean = true

    /**
     * Currently selected clip; a tap inside it does not trigger tap-to-clip scrolling.
     */
    var clipSelect: MediaTrackClip? = null

    /**
     * List given to setTrackData; while it is null, tap-to-clip scrolling returns false at once.
     */
    var mediaTrackClipList: ArrayList<MediaTrackClip>? = null

    /**
     * Lower and upper scroll positions last reported by the track; scrollTrackToPos clamps its
     * target into this range.
     */
    protected var mContentMin = 0

    protected var mContentMax = 0

    init {
        mTrackHeight = DisplayUtil.dp2px(context, 44F)
        mHalfScreenWidth = ImageCacheUtil.getWidthPixels(context) / 2
        mOnMediaTrackListener = object : MediaTrackListener {
            override fun onClipChanged(clip: MediaTrackClip) {}

            override fun onTrackChanged(x: Int, min: Int, max: Int) {
                updateScroll(x, min, max)
            }
        }
        mMediaTrackView = MediaTrackView(context).apply {
            setDefaultOffset(mHalfScreenWidth)
        }
        mCoverDrawView = OverlayDrawView(context)
        ivIndicator = ImageView(context)

        mGestureDetector = GestureDetector(context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(event: MotionEvent) {}
                override fun onSingleTapUp(ev: MotionEvent): Boolean {
                    // Because onInterceptTouchEvent always returns true, children never receive
                    // touches themselves, so a tap is hit-tested against each added child,
                    // skipping the three built-in views, and the first child containing the point
                    // gets callOnClick.
                    for (i in 0 until this@BaseTrackLayout.childCount) {
                        val childAt = getChildAt(i)
                        if (childAt !== ivIndicator && childAt != mMediaTrackView && childAt != mCoverDrawView) {
                            if (ev.x >= childAt.x && ev.x <= childAt.x + childAt.width
                                && ev.y >= childAt.y && ev.y <= childAt.y + childAt.height
                            ) {
                                getChildAt(i).callOnClick()
                                return true
                            }
                        }
                    }

                    if (mScroll2HitClipExcludeSelect) {
                        // 点击未选中的轨道段时滚动到该段起点
                        val absolutePos = toAbsolutePos(ev.x.toInt())
                        // clipWidthPixel is used as the clip's right edge in absolute pixels.
                        // Example: scroll 1150 and a tap at x 100 give 1250; a clip starting at
                        // 1200 matches, and with a half width of 540 scrollBy(1200 - 1690) = -490
                        // puts the clip start under the indicator.
                        for (clip in mediaTrackClipList ?: return false) {
                            if (clip != clipSelect &&
                                clip.clipOffsetPixel <= absolutePos && clip.clipWidthPixel >= absolutePos
                            ) {
                                mMediaTrackView.scrollBy(clip.clipOffsetPixel - windowMiddlePos)
                                return true
                            }
                        }
                    }
                    return false
                }
            })

        setWillNotDraw(false)

        // Keeps progress callbacks off until track data has been set through setTrackData or
        // setBClipListAndRun.
        interceptSeek = true

        mHalfScreenWidth = ImageCacheUtil.getWidthPixels(context) / 2
        val p = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mTrackHeight).apply {
            addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        }
        // Order of addView sets drawing order: track first, overlay above it, indicator last.
        addView(mMediaTrackView, p)
        mMediaTrackView.onMediaTrackTouchListener = mOnMediaTrackListener
        mMediaTrackView.drawFakeDivider = false
        addView(mCoverDrawView, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        })
        // translationZ exists from Lollipop on; there it lifts the indicator above the other
        // children.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivIndicator.translationZ = DisplayUtil.dp2px(context, 5F).toFloat()
        }
        ivIndicator.layoutParams =
            RelativeLayout.LayoutParams(DisplayUtil.dp2px(context, ivIndicatorWidth), -1)
        ivIndicator.visibility = View.VISIBLE
        ivIndicator.setBackgroundResource(R.drawable.upper_shape_roundrect_white)
        // Centres the indicator on the screen middle: for a half width of 540 and an 18px
        // indicator, x is 540 - 9 = 531.
        ivIndicator.x = (mHalfScreenWidth - DisplayUtil.dp2px(context, ivIndicatorWidth) / 2).toFloat()
        addView(ivIndicator)
    }

    /**
     * Absolute track position under the indicator, e.g. scroll 300 plus half width 540 gives 840.
     */
    val windowMiddlePos: Int get() = mXScrolled + mHalfScreenWidth

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mObserverViewList.clear()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Every event goes to the gesture detector for taps and to the track for scrolling; a new
        // touch also switches out of progress mode, calling onFinished only when the mode actually
        // changes.
        mGestureDetector.onTouchEvent(ev)
        mMediaTrackView.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (videoMode != VIDEO_MODE_SEEK) {
                videoMode = VIDEO_MODE_SEEK
                mOnVideoControlListener?.onFinished()
            }

            for (i in 0 until childCount) {
                val childAt = getChildAt(i)
                if (childAt != ivIndicator && childAt != mMediaTrackView && childAt != mCoverDrawView) {
                    if (ev.x >= childAt.x && ev.x <= childAt.x + childAt.width
                        && ev.y >= childAt.y && ev.y <= childAt.y + childAt.height
                    ) {
                        return true
                    }
                }
            }
        }
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Intercepting every event keeps touches away from children; the track is fed the event
        // here as well as in onTouchEvent.
        mMediaTrackView.onTouchEvent(ev)
        return true
    }

    /**
     * 轨道滚动监听。记录滚动位置和内容范围，通知进度监听和观察者
     */
    @Suppress("UNUSED_VALUE")
    fun updateScroll(_scrollX: Int, contentMin: Int, contentMax: Int) {
        mXScrolled = _scrollX
        this.mContentMin = contentMin
        this.mContentMax = contentMax

        onScrollUpdated(mXScrolled, contentMin, contentMax)
        // Progress, the time at the window middle, is reported only in seek mode and while not
        // intercepted, so scrolls made in progress mode or during data refreshes are not sent back
        // as seeks.
        if (videoMode == VIDEO_MODE_SEEK && !interceptSeek) {
            mOnVideoControlListener?.onProgress(mMediaTrackView.positionToTime(mXScrolled + mHalfScreenWidth))
        }
        mObserverViewList.forEach {
            it.onIndexChanged(mXScrolled)
            it.onRangeChanged(this.mContentMin, this.mContentMax)
        }
    }

    /** update drawView after scroll and range updated  */
    open fun onScrollUpdated(xScrolled: Int, contentMin: Int, contentMax: Int) {
    }

    /**
     * 根据播放时间滚动轨道
     */
    open fun setPlayingTime(nowTime: Long) {
        // Maps the time to an absolute position, scrolls there and remembers it in mLastPos.
        val pos = timeToPos(nowTime)
        scrollTrackToPos(pos)
        mLastPos = pos
    }

    fun timeToPos(time: Long): Int {
        return mMediaTrackView.timeToPosition(time)
    }

    fun scrollTrackToPos(pos: Int) {
        // Clamps pos into the content range and scrolls by its distance from the window middle:
        // with range 540..2000, middle 840 and pos 2500, the offset is 2000 - 840 = 1160.
        val offset = Math.max(mContentMin, Math.min(mContentMax, pos)) - windowMiddlePos
        mMediaTrackView.scrollBy(offset)
    }

    /** convert absolute scroll(view allied) pixel stamp to local(view) pixel stamp  */
    open fun toLocalPos(absolutePos: Int): Int {
        // Inverse of toAbsolutePos; with scroll 300, absolute 840 is local 540.
        return absolutePos - mXScrolled
    }

    /** convert local(view) pixel stamp to absolute scroll pixel stamp  */
    fun toAbsolutePos(localPos: Int): Int {
        return localPos + mXScrolled
    }

    fun setOnVideoControlListener(onVideoControlListener: TimeListener) {
        this.mOnVideoControlListener = onVideoControlListener
    }

    /**
     * 设置轨道数据，刷新期间不回调进度
     */
    open fun setTrackData(mediaTrackClipList: ArrayList<MediaTrackClip>) {
        this.mediaTrackClipList = mediaTrackClipList
        // interceptSeek stays true during requestRedraw so any scroll report it triggers
        // synchronously sends no progress; afterwards seek mode is restored.
        interceptSeek = true
        mMediaTrackView.mediaClipList = mediaTrackClipList
        mMediaTrackView.requestRedraw()
        interceptSeek = false
        videoMode = VIDEO_MODE_SEEK
    }

    /**
     * 设置片段列表，在下一帧生成轨道后执行 [runnable]
     */
    open fun setBClipListAndRun(bClipList: List<BClip>, index: Int, runnable: Runnable) {
        mMediaTrackView.setBlipList(bClipList)
        // Clip building is posted to the track's message queue, so it runs on a later pass;
        // runnable runs only after the clips are built and the redraw is requested.
        mMediaTrackView.post(object : Runnable {
            override fun run() {
                mMediaTrackView.buildClipsFromBlips(index)
                interceptSeek = true
                mMediaTrackView.requestRedraw()
                interceptSeek = false
                videoMode = VIDEO_MODE_SEEK
                runnable.run()
            }
        })
    }

    /**
     * Scroll the track so that [pos] is at the middle of the window.
     *
     * @param animate true scroll immediate
     */
    open fun scrollToTime(pos: Int, animate: Boolean) {
        // Both branches put pos under the indicator by scrolling to pos minus half width, e.g.
        // 1000 - 540 = 460; true scrolls at once, false posts the scroll to the track's queue.
        if (animate) {
            mMediaTrackView.scrollTo(pos - mHalfScreenWidth)
        } else {
            mMediaTrackView.post(object : Runnable {
                override fun run() {
                    mMediaTrackView.scrollTo(pos - mHalfScreenWidth)
                }
            })
        }
    }
}
