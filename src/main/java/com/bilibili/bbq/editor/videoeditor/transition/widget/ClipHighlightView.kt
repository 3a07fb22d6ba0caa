/*
 * Draws a white-bordered highlight over the track on top of the children: one for the selected
 * clip and, when enabled, one for the content range. Each scroll report reaches onScrollUpdated,
 * which in seek mode picks the clip under the window middle and redraws; in progress mode
 * setPlayingTime picks the clip covering the playing time. Both pickers tell clipSelectListener,
 * even when nothing matches. onLayout fixes the highlight's vertical extent and the indicator's
 * area, which each fill leaves uncovered.
 */
package com.bilibili.bbq.editor.videoeditor.transition.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import app.common.TimeListener
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil
import com.bilibili.bbq.editor.videoeditor.effect.weiget.MediaTrackClip

/**
 * Support:
 *
 * - Draw the selected clip and the content range
 * - In progress mode the selected clip follows the playing time,
 * otherwise the clip at the middle of the window is selected
 *
 */
open class ClipHighlightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTrackLayout(context, attrs, defStyleAttr) {

    private var showClipSelect: Boolean = false
    private var showContentRange: Boolean = false

    /**
     * Border width; the highlight is also inset vertically by half of it so the stroke stays
     * inside the track.
     */
    private val strokeWidth: Float = DisplayUtil.dp2px(context, 2F).toFloat()
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maskPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rangeFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val labelPadding: Float = DisplayUtil.dp2px(context, 3F).toFloat()
    /**
     * Reused on each draw: top and bottom come from onLayout, while left and right are overwritten
     * by each draw method.
     */
    private val selectRect = RectF()
    /**
     * Indicator area, left out of the fills.
     */
    private val indicatorRect = RectF()
    var clipSelectListener: ClipSelectListener? = null

    init {
        borderPaint.apply {
            strokeWidth = this@ClipHighlightView.strokeWidth
            color = Color.WHITE
            style = Paint.Style.STROKE
        }
        maskPaint.apply {
            color = 0
            style = Paint.Style.FILL
        }
        rangeFillPaint.apply {
            color = 0
            style = Paint.Style.FILL
        }
        labelPaint.apply {
            strokeWidth = this@ClipHighlightView.strokeWidth
            color = Color.WHITE
            textSize = DisplayUtil.dp2px(context, 10F).toFloat()
        }
    }

    /**
     * Children are drawn first so the highlights lie over the track and overlay view.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (showClipSelect) {
            drawClipSelection(canvas)
        }
        if (showContentRange) {
            drawContentRange(canvas)
        }
    }

    private fun drawClipSelection(canvas: Canvas?) {
        if (clipSelect != null) {
            // Converts the clip's absolute edges to view coordinates, using clipWidthPixel as the
            // right edge.
            selectRect.left = toLocalPos(clipSelect!!.clipOffsetPixel).toFloat()
            selectRect.right = toLocalPos(clipSelect!!.clipWidthPixel).toFloat()
            canvas?.save()
            // The fill is clipped so the indicator stays visible; the border is drawn after
            // restore, so it is not clipped.
            clipCanvas(canvas, selectRect, indicatorRect)
            canvas?.drawRect(selectRect, maskPaint)
            canvas?.restore()
            canvas?.drawRect(selectRect, borderPaint)

            if (clipTextFormatter != null) {
                // Baseline sits one font height below the top and is padded from the left edge;
                // the text is clipped to the highlight.
                val labelHeight =
                    labelPaint.fontMetrics.bottom - labelPaint.fontMetrics.top
                val label = clipTextFormatter!!.getClipLabel(clipSelect!!)
                canvas?.save()
                canvas?.clipRect(selectRect)
                canvas?.drawText(
                    label,
                    selectRect.left + labelPadding,
                    selectRect.top + labelHeight, labelPaint
                )
                canvas?.restore()
            }
        }
    }

    private fun drawContentRange(canvas: Canvas?) {
        // Same drawing as the selection, but spanning mContentMin..mContentMax.
        selectRect.left = toLocalPos(mContentMin).toFloat()
        selectRect.right = toLocalPos(mContentMax).toFloat()
        canvas?.save()
        clipCanvas(canvas, selectRect, indicatorRect)
        canvas?.drawRect(selectRect, rangeFillPaint)
        canvas?.restore()
        canvas?.drawRect(selectRect, borderPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super.onLayout runs first so the track and indicator have their bounds before they are
        // read.
        super.onLayout(changed, left, top, right, bottom)
        selectRect.set(
            this.left - strokeWidth,
            mMediaTrackView.top + strokeWidth / 2,
            this.right.toFloat(),
            mMediaTrackView.bottom - strokeWidth / 2
        )
        indicatorRect.set(selectRect)
        indicatorRect.left = ivIndicator.x
        indicatorRect.right = ivIndicator.x + ivIndicator.width
    }

    /**
     * clip the canvas to [rect] except for [excludeRect]
     *
     * @see Canvas.clipRect
     */
    private fun clipCanvas(canvas: Canvas?, rect: RectF, excludeRect: RectF) {
        // The resulting clip is rect minus excludeRect: from API 26 clipOutRect subtracts it;
        // earlier, clipping to excludeRect and then applying rect with REVERSE_DIFFERENCE keeps
        // the part of rect outside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas?.clipRect(rect)
            canvas?.clipOutRect(excludeRect)
        } else {
            canvas?.clipRect(excludeRect)
            canvas?.clipRect(rect, Region.Op.REVERSE_DIFFERENCE)
        }
    }

    override fun onScrollUpdated(xScrolled: Int, contentMin: Int, contentMax: Int) {
        super.onScrollUpdated(xScrolled, contentMin, contentMax)
        // Only seek mode selects by window position; progress mode leaves the choice to
        // setPlayingTime, and invalidate runs in both modes.
        if (videoMode == VIDEO_MODE_SEEK) {
            selectClipAtWindow()
        }
        invalidate()
    }

    override fun setPlayingTime(nowTime: Long) {
        super.setPlayingTime(nowTime)
        if (videoMode == VIDEO_MODE_PROGRESS) {
            selectClipAtTime(nowTime)
        }
    }

    private fun selectClipAtWindow() {
        clipSelect = null
        // Clears, then scans the whole list, so the last clip containing the middle wins, and null
        // is reported when none does.
        mediaTrackClipList?.forEach { seg ->
            if (seg.clipOffsetPixel <= windowMiddlePos &&
                seg.clipWidthPixel >= windowMiddlePos
            ) {
                clipSelect = seg
            }
        }
        clipSelectListener?.onClipSelected(clipSelect)
    }

    private fun selectClipAtTime(time: Long) {
        clipSelect = null
        // Same scan using displayStart..displayEnd, both ends inclusive.
        mediaTrackClipList?.forEach { seg ->
            if (seg.displayStart <= time &&
                seg.displayEnd >= time
            ) {
                clipSelect = seg
            }
        }
        clipSelectListener?.onClipSelected(clipSelect)
    }

    /**
     * -1 when there is no list or the selection is not in it.
     */
    val clipSelectIndex: Int
        get() = mediaTrackClipList?.indexOf(clipSelect) ?: -1

    /**
     * Returns this for call chaining, as withVideoControlListener does.
     */
    fun setShowClipSelect(show: Boolean): ClipHighlightView {
        this.showClipSelect = show
        return this
    }

    fun withVideoControlListener(onVideoControlListener: TimeListener): ClipHighlightView {
        mOnVideoControlListener = onVideoControlListener
        return this
    }

    /**
     * Receives null when no clip matches.
     */
    interface ClipSelectListener {
        fun onClipSelected(clip: MediaTrackClip?)
    }

    interface ClipTextFormatter {
        fun getClipLabel(clip: MediaTrackClip): String
    }

    /**
     * Label source for the selected clip; while it is null, no label is drawn.
     */
    private var clipTextFormatter: ClipTextFormatter? = null
}
