/*
 * Draws a trim bar over a video timeline and lets the user drag its two handles and a playback
 * cursor. The bar is a translucent yellow selected range with left and right handle bitmaps and
 * top and bottom borders, plus a white rounded cursor. updateLayout builds every RectF when the
 * size changes, and onDraw and the other layout methods depend on that having run first.
 * onTouchEvent picks a TriggerRegion on ACTION_DOWN, moves the chosen edge or the cursor by each
 * MOVE's x delta, and then redraws. A handle move is accepted only while the range, converted
 * through pixelPerMS, stays at least clipMinDuration, and the callbacks report each stage.
 */
package com.bilibili.bbq.editor.clip.widget

import com.bilibili.qing.R

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.bilibili.bbq.core.extension.dp2px
import kotlin.math.max
import kotlin.math.min

class AnotherVideoClipView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    //最短裁剪时长
    var clipMinDuration = 1 * 1000000L
    //view的开始位置
    var viewStartPos = -1f
    //view的结束位置
    var viewEndPos = -1f
    //view的顶部位置
    private var viewTop = -1f
    //view的底部位置
    private var viewBottom = -1f
    //选中的开始位置
    var selectedStartPos = 0f
    //选中的结束位置
    var selectedEndPos = 0f
    //游标的开始位置
    var cursorStartPos = 0f
    /**
     * Handle width in pixels. It keeps the selection edges away from the view edges, and it sizes
     * the hit zones.
     */
    val dragIconWidth by lazy { dp2px(context, 12f).toInt() }
    val cursorWidth by lazy { dp2px(context, 6f) }
    private val borderHeight by lazy { dp2px(context, 2f) }
    private val viewTopPadding by lazy { dp2px(context, 6f) }
    private lateinit var leftIconRect: RectF
    private lateinit var rightIconRect: RectF
    private lateinit var topBorderRect: RectF
    private lateinit var bottomBorderRect: RectF
    private lateinit var cursorRect: RectF
    private lateinit var innerRect: RectF
    private lateinit var rightBitmap: Bitmap
    private lateinit var leftBitmap: Bitmap
    private lateinit var paint: Paint

    /**
     * Receives the cursor's left x in pixels on every cursor MOVE. endCursorDraggingCallBack
     * receives the final x when the gesture ends.
     */
    var cursorDraggingCallBack: ((Float) -> Unit)? = null
    var endCursorDraggingCallBack: ((Float) -> Unit)? = null
    /**
     * before fires on a handle or cursor ACTION_DOWN. clipIng fires only on accepted handle moves.
     * after fires when a handle gesture ends.
     */
    var afterClipCallback: ((region: TriggerRegion) -> Unit)? = null
    var beforeClipCallback: ((region: TriggerRegion) -> Unit)? = null
    var clipIngCallback: ((region: TriggerRegion) -> Unit)? = null

    init {
        initBitmaps()
    }

    private fun initBitmaps() {
        rightBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.bbq_ic_clip_bar_right)
        leftBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.bbq_ic_clip_bar_left)
        paint = Paint()
    }

    /**
     * 1ms占用的像素点
     */
    var pixelPerMS = 0.0
    /**
     * Holds the x of the previous event, not only the down point, so each MOVE applies an
     * incremental delta.
     */
    private var touchDownX: Float = 0f

    /**
     * 只显示滑块
     */
    var onlyShowCursor : Boolean = false
    set(value) {
        field = value
        // The redraw is queued through post rather than done directly.
        post { invalidate()  }
    }

    /**
     * 滑块是否可见
     */
    private var cursorVisible : Boolean = false

    /**
     * updateLayout resets the selection to the full width, so any resize discards the current
     * selection and cursor position.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateLayout()
    }

    override fun onDraw(canvas: Canvas) {
        if (!onlyShowCursor) {                                  //裁剪区域背景
            paint.color = Color.parseColor("#4DFFDC14")          // 区域透明度 30 & 颜色 FFDC14
            canvas.drawRect(innerRect, paint)
            paint.color = ContextCompat.getColor(context, R.color.bbq_yellow)      // 滑动块颜色
            canvas.drawBitmap(leftBitmap, null, leftIconRect, paint)        //左侧裁剪按钮
            canvas.drawBitmap(rightBitmap, null, rightIconRect, paint)      //右侧裁剪按钮
            canvas.drawRect(topBorderRect, paint)                   //上方边框
            canvas.drawRect(bottomBorderRect, paint)                //下方边框
        }
        // Stays false until setProgress is first called. hitTest does not consult this flag.
        if (cursorVisible) {
            paint.color = Color.WHITE
            // The 3dp corner radii are recomputed on every draw.
            val x = dp2px(context, 3f)
            val y = dp2px(context, 3f)
            canvas.drawRoundRect(cursorRect, x, y, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")                  //触摸事件
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {                                    // 手指上下触摸
            MotionEvent.ACTION_DOWN -> {
                // The region is stored even when the down is rejected just below. This is why the
                // MOVE path checks onlyShowCursor again.
                activeRegion = hitTest(event.x)
                if (onlyShowCursor && activeRegion != TriggerRegion.CURSOR) {
                    return super.onTouchEvent(event)
                } else if (activeRegion != TriggerRegion.NONE) {
                    touchDownX = event.x
                    // The result of super is ignored, and true is returned so this view keeps
                    // receiving the MOVE and UP events of the gesture.
                    super.onTouchEvent(event)
                    beforeClipCallback?.invoke(activeRegion)
                    return true                                   // 当前事件不是一个拖拽的, 所以直接返回了
                }
            }
            else -> {
                if (activeRegion != TriggerRegion.NONE && event.action == MotionEvent.ACTION_MOVE) {
                    val xD = event.x - touchDownX                  // x轴差值
                    touchDownX = event.x                           // 存储前一个点的x轴
                    var tempSelectedStartPos = selectedStartPos
                    var tempSelectedEndPos = selectedEndPos
                    when (activeRegion) {
                        TriggerRegion.START -> {
                            // Only the left bound is clamped here. Crossing the end handle is
                            // prevented by the duration check that follows.
                            tempSelectedStartPos =max(xD + selectedStartPos, viewStartPos + dragIconWidth)
                        }
                        TriggerRegion.END -> tempSelectedEndPos = min(selectedEndPos + xD, viewEndPos - dragIconWidth)
                        TriggerRegion.CURSOR -> {
                            cursorStartPos = cursorStartPos + xD
                            // The cursor is clamped to the area between the handles' outer limits,
                            // not to the current selection.
                            cursorStartPos = min(cursorStartPos, viewEndPos - cursorWidth - dragIconWidth)
                            cursorStartPos = max(cursorStartPos, viewStartPos + dragIconWidth)
                            updateCursorRect()
                            cursorDraggingCallBack?.invoke(cursorStartPos)
                            super.onTouchEvent(event)
                            return true
                        }
                        else -> return super.onTouchEvent(event)
                    }

                    // This is reached when a handle region was hit while only the cursor is shown.
                    // The move is ignored.
                    if (onlyShowCursor) {
                        super.onTouchEvent(event)
                        return false
                    }

                    // The cursor width is excluded from the span. For example, start 100, end 500
                    // and cursorWidth 18 give 382 px, which is 3820 at pixelPerMS 0.1. When
                    // pixelPerMS is 0.0, a positive span divides to Infinity and always passes.
                    val timeOfClipRange = ( tempSelectedEndPos - tempSelectedStartPos - cursorWidth ) / pixelPerMS

                    if (timeOfClipRange >= clipMinDuration) {
                        selectedStartPos = tempSelectedStartPos
                        selectedEndPos = tempSelectedEndPos
                        // For an END drag, layoutRects overwrites this and moves the cursor to the
                        // end edge.
                        cursorStartPos = selectedStartPos
                        layoutRects(activeRegion)               //更新布局
                        invalidate()
                        if (activeRegion != TriggerRegion.CURSOR && activeRegion != TriggerRegion.NONE) {
                            clipIngCallback?.invoke(activeRegion)
                        }
                    }
                    super.onTouchEvent(event)
                    return true
                }
                // This is reached for any non-MOVE action, such as UP or CANCEL, and also for a
                // MOVE with no active region. That last case fires nothing and just resets.
                if (activeRegion != TriggerRegion.NONE && activeRegion != TriggerRegion.CURSOR) {
                    afterClipCallback?.invoke(activeRegion)
                } else if (activeRegion == TriggerRegion.CURSOR) {
                    endCursorDraggingCallBack?.invoke(cursorStartPos)
                }
                activeRegion = TriggerRegion.NONE
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Creates every RectF, so onDraw, layoutRects and updateCursorRect would fail on uninitialized
     * rects before the first size change.
     */
    private fun updateLayout() {
        viewStartPos = paddingStart.toFloat()
        viewEndPos = (width - paddingEnd).toFloat()
        viewTop = viewTopPadding
        viewBottom = height - viewTopPadding
        selectedStartPos = viewStartPos + dragIconWidth
        selectedEndPos = viewEndPos - dragIconWidth
        cursorStartPos = selectedStartPos
        //左侧按钮区域
        leftIconRect = RectF(viewStartPos, viewTop, cursorStartPos, viewBottom)
        //右侧按钮区域
        rightIconRect = RectF(selectedEndPos, viewTop, viewEndPos, viewBottom)
        //选中区域上方边条
        topBorderRect = RectF(selectedStartPos - borderHeight, viewTop, selectedEndPos + borderHeight,
                viewTop + borderHeight)
        //选中区域下方边条
        bottomBorderRect = RectF(selectedStartPos, viewBottom - borderHeight, selectedEndPos, viewBottom)
        //游标区域
        cursorRect = RectF(cursorStartPos, 0f, cursorWidth + cursorStartPos, height.toFloat())
        //内边框区域
        innerRect = RectF(selectedStartPos, viewTop, selectedEndPos, viewBottom)
    }
    //根据选中位置更新各个区域
    private fun layoutRects(region: TriggerRegion) {
        //左侧按钮区域
        leftIconRect.left = selectedStartPos - dragIconWidth
        // Handles sit outside the selection: the left one ends at selectedStartPos and the right
        // one starts at selectedEndPos.
        leftIconRect.right = selectedStartPos
        //右侧按钮区域
        rightIconRect.left = selectedEndPos
        rightIconRect.right = selectedEndPos + dragIconWidth
        //选中区域上方边条
        topBorderRect.left = selectedStartPos - borderHeight
        topBorderRect.right = selectedEndPos + borderHeight
        //选中区域下方边条
        bottomBorderRect.left = selectedStartPos - borderHeight
        bottomBorderRect.right = selectedEndPos + borderHeight
        //内边框区域
        innerRect.left = selectedStartPos
        innerRect.right = selectedEndPos
        //游标区域，注意：游标对齐区域
        if (region == TriggerRegion.START) {
            cursorRect.left = selectedStartPos
            cursorRect.right = selectedStartPos + cursorWidth
        } else if (region == TriggerRegion.END) {                // 拖拽结束区域
            cursorRect.left = selectedEndPos - cursorWidth
            cursorRect.right = selectedEndPos
        }
        cursorStartPos = cursorRect.left
    }

    /**
     * Used for cursor drags and setProgress, which leave the selection rects untouched.
     */
    private fun updateCursorRect() {
        cursorRect.left = cursorStartPos
        cursorRect.right = cursorStartPos + cursorWidth
        invalidate()
    }

    private var activeRegion = TriggerRegion.NONE

    //检测触摸区域
    private fun hitTest(x: Float): TriggerRegion {
        // Checked first, so the cursor wins when its zone overlaps a handle. The zone reaches two
        // cursor widths to the right of cursorStartPos.
        if (x > cursorStartPos && x < cursorStartPos + cursorWidth * 2) {
            return TriggerRegion.CURSOR
        }
        if ( !onlyShowCursor && x > selectedStartPos && x < selectedStartPos + dragIconWidth) {
            return TriggerRegion.START
        }
        // The outer zones, two handle widths wide, are tested even when only the cursor is shown.
        // onTouchEvent then rejects them on ACTION_DOWN.
        if (x < selectedStartPos && x > selectedStartPos - dragIconWidth * 2) {
            return TriggerRegion.START
        }
        if (!onlyShowCursor && x < selectedEndPos && x > selectedEndPos - dragIconWidth) {
            return TriggerRegion.END
        }
        if (x > selectedEndPos && x < selectedEndPos + dragIconWidth * 2) {
            return TriggerRegion.END
        }
        return TriggerRegion.NONE
    }

    fun resetSelection() {
        selectedStartPos = viewStartPos + dragIconWidth
        selectedEndPos = viewEndPos - dragIconWidth
        // START alignment also moves the cursor back to the selection start.
        layoutRects(TriggerRegion.START)
        invalidate()
    }

    /**
     * @param startOffset 左侧截取的位置偏移像素值
     * @param endOffset 右侧截取的位置偏移像素值
     */
    fun setSelection(startOffset: Float, endOffset: Float) {
        // Both offsets share the same origin. For example, viewStartPos 0, dragIconWidth 36,
        // offsets 0 and 300, and cursorWidth 18 give start 36 and end 354. Then end − start −
        // cursorWidth equals endOffset − startOffset, which is 300, matching the span formula in
        // onTouchEvent.
        selectedStartPos = viewStartPos + dragIconWidth + startOffset
        selectedEndPos = viewStartPos + dragIconWidth + endOffset + cursorWidth
        layoutRects(TriggerRegion.START)
        invalidate()
    }

    fun setProgress( progress : Int) {
        cursorVisible = true
        // progress is used directly as a pixel x, with no clamping or time conversion. The rect
        // update is posted to the view's queue.
        cursorStartPos = progress.toFloat()
        post {
            updateCursorRect()
        }
    }

    companion object
}
