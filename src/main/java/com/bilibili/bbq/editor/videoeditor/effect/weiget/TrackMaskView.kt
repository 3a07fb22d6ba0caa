/*
 * Draws each effect clip from the presenter as a translucent rectangle as tall as the attached
 * track, running from the clip's track in point to its track out point, and hosts a draggable
 * indicator child above them. Dragging the indicator, setPlayingTime, refreshClip and
 * seekIndicator all go through updateDragPosition, which stores the timeline and pixel positions
 * and, while a clip is being edited, stretches that clip's out points to them. startScroll opens
 * such an edit clip at the presenter's current position, and clearEditClip may drop it.
 * setAttachedView and setTrackClipPresenter must be called before layout and drawing, because both
 * fields are dereferenced without null checks.
 */
package com.bilibili.bbq.editor.videoeditor.effect.weiget

import com.bilibili.qing.R

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Scroller

import androidx.core.content.ContextCompat

import app.common.CollectionUtils
import app.common.TimeListener
import app.common.TimelineClip
import app.common.VideoEffectsPresenter

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ViewBoundsUtils

import com.bilibili.bbq.editor.videoeditor.effect.weiget.MediaTrackView

import tv.danmaku.android.log.BLog

/**
 * 轨道上的遮罩视图
 * 绘制已添加的特效片段，并提供一个可拖动的指示器
 * 拖动指示器时同步更新视频进度
 */
class TrackMaskView : FrameLayout, TimeRangeListener {
    private val indicatorElevation = 5f
    private val screenWidth: Int = ImageCacheUtil.getWidthPixels(context)
    /**
     * Reused for every clip on every draw, so onDraw allocates no rectangles.
     */
    private val maskRect = Rect()

    private val spareRect = Rect()
    private val stateNone = -1
    private val stateStartScroll = 1
    private val statePlaying = 2
    private val stateUnknown = -1
    private val stateOther = 1
    /**
     * Holds stateNone, stateTouched, stateStartScroll or statePlaying; it decides whether
     * onTouchEvent consumes events and whether canMoveTo enforces bounds.
     */
    private var touchState: Int = stateNone

    private val scroller = Scroller(context, LinearInterpolator())
    private var edgeThreshold: Float = 0f
    private var minClipWidth = 12 // 像素
    private var scrolledX: Int = 0
    private var clipPresenter: VideoEffectsPresenter? = null
    private val trackPadding = 10
    /**
     * Pixel x of the indicator's left edge; dragClip adds each move delta to it.
     */
    private var dragLeftPosition: Long = 0
    /**
     * Timeline position most recently written by updateDragPosition.
     */
    private var startPosition: Long = 0
    private var hitSlop: Float = 20f
    private var videoController: TimeListener? = null
    private var editClip: TimelineClip? = null
    var videoMode = 2
    var mEffectMode = 3
    val TAG: String? = "TrackMaskView"
    /**
     * Each run drags the indicator and the edit clip 5 px to the right and reschedules itself
     * after 80 ms, about 62.5 px per second, until it is removed from the handler.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            dragClip(indicatorView!!, editClip, 5f)
            handler.postDelayed(this, 80)
        }
    }
    private var maskColor: Int = 0
    private var borderColor: Int = 0
    private var borderSize: Int = 0
    private var filterNameTextSize: Int = 0
    private var filterNameColor: Int = 0
    private var filterNameMarginLeft: Int = 0
    private var filterNameMarginTop: Int = 0
    private var indicatorWidth: Int = 0
    private var indicatorExtraSize: Int = 0
    private var attachedView: MediaTrackView? = null
    private var trackTop: Int = 0
    private var trackBottom: Int = 0
    private var indicatorView: ImageView? = null
    private var maskPaint: Paint? = null
    private var lastTouchX: Float = 0f
    /**
     * Value of touchState while a finger holds the indicator; at 0 it differs from -1, 1 and 2.
     */
    private var stateTouched: Int = 0

    private val clipDragHandLeftPosition: Long
        get() = dragLeftPosition

    constructor(context: Context, attr: AttributeSet?, defAttr: Int) : super(context, attr, defAttr)

    /**
     * The one- and two-argument constructors reach initView, which creates the paint and the
     * indicator.
     */
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, -1) {
        initView(context)
    }

    constructor(context: Context) : this(context, null)

    fun setAttachedView(trackView: MediaTrackView) {
        attachedView = trackView
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        BLog.e(TAG,"onLayout")
        super.onLayout(changed, left, top, right, bottom)
        // A positive scroll offset is reset to 0 on every layout pass.
        if (scrollX > 0) {
            scrollX = 0
        }
        // The mask rectangles use the attached track's vertical bounds, so setAttachedView must
        // come before the first layout.
        trackTop = attachedView!!.top
        trackBottom = attachedView!!.bottom
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Every clip is redrawn on each invalidate, including the edit clip whose out point a drag
        // has just moved.
        val list1 = clipPresenter!!.getClips()
        if (!CollectionUtils.isEmpty(list1)) {
            for (clip in list1!!) {
                BLog.e(TAG,"clip inpoint"+clip.getTrackInPoint().toInt())
                BLog.e(TAG,"clip outpoint"+clip.getTrackOutPoint().toInt())
                drawClip(canvas, clip)
            }
        }
    }

    private fun drawClip(canvas: Canvas?, clip: TimelineClip?) {
        if (canvas == null || clip == null) {
            return
        }
        maskRect.top = attachedView!!.top
        maskRect.left = clip.getTrackInPoint().toInt()
        maskRect.bottom = attachedView!!.bottom
        maskRect.right = clip.getTrackOutPoint().toInt()
        // The clip label must be a colour string that Color.parseColor accepts, or it throws
        // IllegalArgumentException; alpha 153 of 255 makes the fill about 60% opaque.
        maskPaint?.color = Color.parseColor(clip.label.trim())
        maskPaint?.alpha = 153
        maskPaint?.style = Paint.Style.FILL
        canvas.drawRect(maskRect, maskPaint!!)

    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> onTouchDown(ev)
            MotionEvent.ACTION_MOVE -> onTouchMove(ev)
            MotionEvent.ACTION_UP -> resetTouchState()
            MotionEvent.ACTION_CANCEL -> resetTouchState()
        }
        // Stored after the action is handled, so the next move measures its delta against this
        // event.
        lastTouchX = ev.x

        // Events stay consumed while any state other than stateNone is active, including the
        // startScroll and playing states.
        return touchState != stateNone

    }

    private fun resetTouchState() {
        // Only a finger drag returns to stateNone on up or cancel; stateStartScroll and
        // statePlaying outlive the gesture.
        touchState = if (touchState == stateTouched) {
            stateNone
        } else {
            touchState
        }
    }

    private fun onTouchMove(ev: MotionEvent) {
        BLog.e(TAG, "onTouchActionMove ev -x =" + ev.x)
        // Summed here, but updateDragPosition overwrites it with the pixel position after each
        // successful drag.
        scrolledX += (ev.x - lastTouchX).toInt()
        BLog.e(TAG, "mXScrolled=" + scrolledX)
        if (touchState == stateTouched) {
            handleEdgeScroll(indicatorView!!, ev.x, lastTouchX)
        }
    }

    private fun handleEdgeScroll(view: View, touchX: Float, lastTouchX: Float) {
        // While a fling is still running, a touch inside the edge band stops it, and this event
        // moves nothing.
        if (!scroller.isFinished) {
            if (touchX > left + edgeThreshold && touchX < right - edgeThreshold) {
                scroller.forceFinished(true)
            }
            return
        }
        val viewX = view.x
        dragClip(view, null, touchX - lastTouchX)
    }

    /**
     * Drag deltas are cut toward zero, so 0.9 px does nothing; the new left is turned into a clip
     * position and back into pixels, so the indicator lands where the presenter maps that time.
     * For example, with a left of 100 and a distance of 7.6, 107 is sent through toClipPosition
     * and toEditorPosition.
     */
    private fun dragClip(view: View, clip: TimelineClip?, distance: Float) {
        val dint = distance.toInt()
        if (dint == 0) {
            return
        }
        val lastX = view.x + dint
        val canMove = canMoveTo(view, lastX)
        if (canMove) {
            val curClipLeft = clipDragHandLeftPosition
            val dragEditPos = curClipLeft + dint
            val dragClipPos = clipPresenter!!.toClipPosition(dragEditPos)!!
            val dragPosition = clipPresenter!!.toEditorPosition(dragClipPos)

            updateDragPosition(dragClipPos, clip, dragPosition)
            // The player seeks to the timeline position, not the pixel value.
            videoController?.onProgress(dragClipPos)
            setIndicatorPosition(dragLeftPosition)
            invalidate()
        }
    }

    /**
     * The first argument is a timeline position and the third a pixel position; with a null clip,
     * only the indicator state changes.
     */
    private fun updateDragPosition(dragPosition: Long, clip: TimelineClip?, dragTrackPosition: Long) {
        startPosition = dragPosition
        clip?.setTrackOutPoint(dragTrackPosition)
        clip?.setTimelineOutPoint(dragPosition)
        scrolledX = dragTrackPosition.toInt()
        dragLeftPosition = dragTrackPosition
    }

    /**
     * Positions whose indicator would run past the right edge are ignored rather than clamped;
     * there is no lower bound check.
     */
    fun setIndicatorPosition(x: Long) {
        val max = width
        if (x > max - indicatorView!!.width) {
            return
        }
        indicatorView?.x = x.toFloat()
        invalidate()
    }

    private fun canMoveTo(view: View, lastX: Float): Boolean {
        // In the touched, start-scroll and playing states the whole indicator must stay within the
        // view. With a width of 1000 and an indicator 20 wide, 985 fails because 1005 exceeds
        // 1000; in stateNone any move passes.
        when (touchState) {
            stateTouched, stateStartScroll, statePlaying ->
                return lastX >= 0
                    && lastX + view.width <= width

        }
        return true
    }

    private fun onTouchDown(ev: MotionEvent) {
        // Any down event first clears the previous state, so a touch away from the indicator also
        // ends the start-scroll or playing state.
        touchState = stateNone
        val eventX = ev.x.toInt()
        // Only the x coordinate is tested, against the indicator widened by hitSlop on each side.
        if (ViewBoundsUtils.isPointInViewExpanded(indicatorView, eventX.toFloat(), hitSlop)) {
            // Grabbing the indicator outside mode 2 switches the mode to 2 and tells the
            // controller playback has finished.
            if (videoMode != 2) {
                videoMode = 2
                videoController?.onFinished()
            }
            touchState = (stateTouched)
            val touchStartPosition = startPosition
        }
    }

    /**
     * Both TimeRangeListener callbacks are no-ops here.
     */
    override fun onValueChanged(value: Int) {
    }

    override fun onRangeChanged(left: Long, right: Long) {
    }

    /**
     * 设置轨道的
     */
    fun setTrackClipPresenter(provider: VideoEffectsPresenter) {
        clipPresenter = provider

    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val x = ev!!.x
        // The indicator's x range alone decides interception, so a touch over it takes events away
        // from the children.
        return ViewBoundsUtils.isPointInView(indicatorView, x)
    }

    private fun initView(context: Context) {
        initResources()
        initViews(context)
    }

    private fun initResources() {
        setWillNotDraw(false)
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        filterNameMarginTop = getDimen(R.dimen.edit_filter_track_mask_filter_name_margin_top)
        filterNameMarginLeft = getDimen(R.dimen.edit_filter_track_mask_filter_name_margin_left)
        filterNameTextSize = getDimen(R.dimen.edit_filter_track_mask_filter_name_text_size)
        borderSize = getDimen(R.dimen.edit_filter_track_mask_border_size)
        indicatorWidth = getDimen(R.dimen.edit_filter_track_mask_indicator_width)
        indicatorExtraSize = getDimen(R.dimen.edit_filter_track_mask_indicator_extra_size)

        maskColor = ContextCompat.getColor(context, R.color.edit_filter_track_mask_color)
        borderColor = ContextCompat.getColor(context, R.color.edit_filter_track_border_color)
        filterNameColor = ContextCompat.getColor(context, R.color.edit_filter_track_filter_name_color)

    }

    private fun initViews(context: Context) {
        createIndicator(context)//将滑动指示器添加到FrameLayout
    }

    private fun createIndicator(context: Context) {
        indicatorView = ImageView(context)
        // The height is 44 dp plus the extra size, so the indicator extends past a 44 dp track.
        val lp = FrameLayout.LayoutParams(indicatorWidth, VideoEditUtils.dpToPx(44)+indicatorExtraSize)
        lp.gravity = Gravity.CENTER_VERTICAL
        indicatorView?.layoutParams = lp
        // attachedView is set only through setAttachedView, which runs after construction, so this
        // y offset applies only if the indicator is recreated later.
        if (attachedView != null) {
            indicatorView?.y = attachedView!!.y - indicatorExtraSize / 2
        }
        indicatorView?.setBackgroundResource(R.drawable.upper_shape_roundrect_white)
        indicatorView?.x = 0f
        applyElevation(indicatorView!!)
        addView(indicatorView)
    }

    private fun applyElevation(view: View) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //androidv5.0版本之后可以使用， 阴影效果
            view.translationZ = indicatorElevation
        }
    }

    private fun getDimen(resource: Int): Int {
        return resources.getDimensionPixelSize(resource)
    }

    fun setVideoControllerListener(videoController: TimeListener) {
        this.videoController = videoController
    }

    /**
     * Switching to statePlaying makes canMoveTo check bounds; if the indicator fits, the edit
     * clip's out point follows the playhead.
     */
    fun setPlayingTime(nowTime: Long) {
        val trackX = timeToPixel(nowTime)
        touchState = statePlaying
        if (canMoveTo(indicatorView!!, trackX.toFloat())) {
            val clip = editClip
            updateDragPosition(nowTime, clip, trackX.toLong())
            setIndicatorPosition(trackX.toLong())
        }

    }
    fun timeToPixel(duration: Long): Int {
        return attachedView!!.timeToPosition(duration)
    }

    /**
     * 以给定颜色创建一个新的TimelineClip，从当前时间线位置开始编辑
     */
    fun startScroll(color: String) : TimelineClip? {
        BLog.e(TAG, "startScroll")
        editClip = TimelineClip()
        editClip?.setLabel(color)
        val timelinePosition = clipPresenter!!.getPosition()!!
        editClip?.setTrackInPoint(clipPresenter!!.toEditorPosition(timelinePosition))
        BLog.e(TAG,"timelinePosition="+timelinePosition+"，trackInPoint="+editClip?.getTrackInPoint())
        editClip?.setTimelineInPoint(timelinePosition)
        clipPresenter?.selectClip(editClip!!)

        // This state survives touch up, so later moves stay bounds-checked until a touch down
        // resets it.
        touchState = stateStartScroll
        return editClip
    }
    /**
     * Extends the edit clip to the presenter's current position without moving the indicator view.
     */
    fun refreshClip() : TimelineClip? {
        val timelinePosition = clipPresenter!!.getPosition()!!
        val trackPosition = clipPresenter!!.toEditorPosition(timelinePosition)
        updateDragPosition(timelinePosition, editClip, trackPosition)
        return editClip
    }

    fun clearEditClip() {
        // In effect mode 1 the edit clip is kept, so later playback keeps extending it.
        if(mEffectMode != 1) {
            editClip = null
        }
    }

    fun updateClip(editTrackClip: TimelineClip) {
        val dragClipPos = editTrackClip.getTimelineInPoint()
        // The player seeks to the clip's start, then the indicator jumps to the clip's track in
        // point.
        videoController?.onProgress(dragClipPos)
        invalidate()
        moveIndicatorToClip(editTrackClip)
    }

    fun moveIndicatorToClip(editTrackClip: TimelineClip) {
        // Unlike setIndicatorPosition, this move skips the right-edge check.
        indicatorView?.x = editTrackClip.getTrackInPoint().toFloat()
        dragLeftPosition = editTrackClip.getTrackInPoint()
        invalidate()
    }
    fun seekIndicator(timeline: Long) {
        val trackPosition = clipPresenter!!.toEditorPosition(timeline)
        // Seeking also stretches any open edit clip to the new position.
        updateDragPosition(timeline, editClip, trackPosition)
        setIndicatorPosition(trackPosition)
    }

    companion object
}
