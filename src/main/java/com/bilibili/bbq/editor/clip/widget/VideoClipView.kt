/*
 * A trimming strip for a video timeline: two drag handles bound a selected range, a thin cursor
 * marks the playback position, and dark covers are painted outside the range. onSizeChanged builds
 * every rectangle from the view size and padding, and onTouchEvent picks a region on ACTION_DOWN,
 * then moves a handle or the cursor on each ACTION_MOVE and fires the matching callbacks.
 * updateRects and updateCursorRect keep the rectangles in step with selectedStartPos,
 * selectedEndPos and cursorStartPos, which onDraw paints. All positions are view pixels, and
 * pixelPerMS, supplied by the caller, turns a pixel width into a duration for the minimum-length
 * rule. The rectangles are lateinit, so drawing, touches and the public setters need a first size
 * change before they run.
 */
package com.bilibili.bbq.editor.clip.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.bilibili.qing.R as EditorRes
import com.bilibili.bbq.core.extension.dp2px

class VideoClipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Lazy so the dp conversion runs once with the view's context; toInt truncates the handle
     * width to whole pixels.
     */
    private val dragIconWidth by lazy { dp2px(context, 12f).toInt() }
    val cursorWidth by lazy { dp2px(context, 6f) }
    private val borderHeight by lazy { dp2px(context, 2f) }
    private val viewTopPadding by lazy { dp2px(context, 6f) }
    private lateinit var leftIconRect: RectF                    // 左边滑动把手矩形
    private lateinit var rightIconRect: RectF                   // 右边滑动把手矩形
    private lateinit var topBorderRect: RectF                   // 顶部选择区域边框矩形
    private lateinit var bottomBorderRect: RectF                // 底部选择区域边框矩形
    private lateinit var cursorRect: RectF                      // 进度游标线矩形
    private lateinit var frontCoverRect: Rect                   // 前景遮罩矩形
    private lateinit var rearCoverRect: Rect                    // 后景遮罩矩形
    var pixelPerMS: Double = 0.0                                // 每一毫秒所占像素
    private var touchX: Float = 0f
    private lateinit var rightBitmap: Bitmap
    private lateinit var leftBitmap: Bitmap
    private lateinit var paint: Paint
    /**
     * Compared in onTouchEvent against the selected width divided by pixelPerMS, so it must be in
     * the same unit that pixelPerMS divides into.
     */
    var clipMinDuration = 1 * 1000 * 1000L                      // 剪切的最小区间范围
    private var viewStartBound: Float = -1f                     // 实际进度条开始坐标
    private var viewEndBound: Float = -1f                       // 结束坐标
    private var viewTop: Float = -1f                            // 进度条顶部坐标
    private var viewBottom: Float = -1f                         // 进度条底部坐标
    var selectedStartPos: Float = 0f                            // 选择区域的开始坐标
    var selectedEndPos: Float = 0f                              // 选择区域的结束坐标
    var cursorStartPos: Float = 0f                              // 进度游标的坐标
    var cursorDraggingCallBack: ((Float) -> Unit)? = null       // 拖动进度游标时的回调
    var endCursorDraggingCallBack: ((Float) -> Unit)? = null    // 拖动进度游标结束时的回调
    var afterClipCallback: ((triggerRegion: TriggerRegion) -> Unit)? = null     // 剪切结束时的回调(拖动左右把手结束)
    var beforeClipCallback: ((triggerRegion: TriggerRegion) -> Unit)? = null    // 剪切开始的回调
    var clipIngCallback: ((triggerRegion: TriggerRegion) -> Unit)? = null       // 正在剪切的回调
    /**
     * Chosen on ACTION_DOWN and kept for the gesture; it goes back to NONE on any event that is
     * neither a DOWN nor a MOVE of an active region.
     */
    private var triggerRegion = TriggerRegion.NONE              // 触发区域 (拖动左右把手后的响应区域)

    init {
        initResources()
    }

    /**
     * Runs from init, so the bitmaps and paint exist before the first draw.
     */
    private fun initResources() {
        rightBitmap =
            BitmapFactory.decodeResource(context.resources, EditorRes.drawable.bbq_ic_clip_bar_right)
        leftBitmap =
            BitmapFactory.decodeResource(context.resources, EditorRes.drawable.bbq_ic_clip_bar_left)
        paint = Paint()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        computeLayout()
    }

    /**
     * One Paint is reused, so each color must be set before the shapes that use it; the handles
     * and both borders share the same color.
     */
    override fun onDraw(canvas: Canvas) {
        // 画前景遮罩
        paint.color = ContextCompat.getColor(context, EditorRes.color.black_161418)
        canvas.drawRect(frontCoverRect, paint)
        // 画后景遮罩
        canvas.drawRect(rearCoverRect, paint)
        paint.color = ContextCompat.getColor(context, EditorRes.color.bbq_yellow)
        // 画左边滑动把手
        canvas.drawBitmap(leftBitmap, null, leftIconRect, paint)
        // 画右边边滑动把手
        canvas.drawBitmap(rightBitmap, null, rightIconRect, paint)
        //顶部选择区域边框
        canvas.drawRect(topBorderRect, paint)
        //底部选择区域边框
        canvas.drawRect(bottomBorderRect, paint)
        //最后画游标线
        paint.color = Color.WHITE
        val cornerX = dp2px(context, 3f)
        val cornerY = dp2px(context, 3f)
        canvas.drawRoundRect(cursorRect, cornerX, cornerY, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A DOWN outside every region falls through to super and returns its result, so whether
        // later events of that gesture arrive depends on the view's clickable state.
        if (event.action == MotionEvent.ACTION_DOWN) {
            triggerRegion = getTriggerRegion(event.x)
            if (triggerRegion != TriggerRegion.NONE) {
                touchX = event.x
                super.onTouchEvent(event)
                beforeClipCallback?.invoke(triggerRegion)
                return true
            }
        } else if (triggerRegion != TriggerRegion.NONE && event.action == MotionEvent.ACTION_MOVE) {
            // The delta is taken from the previous event, not the DOWN point, because touchX moves
            // forward on every MOVE.
            val diffX: Float = event.x - touchX
            touchX = event.x
            var tempStartPos = selectedStartPos
            var tempEndPos = selectedEndPos
            when (triggerRegion) {
                TriggerRegion.START -> { // 按住左进度条区域 移动左进度条
                    // Clamps the left handle so its icon stays inside the view; the right limit
                    // comes only from the minimum-duration check below.
                    tempStartPos = Math.max(diffX + selectedStartPos, viewStartBound + dragIconWidth)
                }
                TriggerRegion.END -> { // 按住右进度条区域 移动右进度条
                    tempEndPos = Math.min(selectedEndPos + diffX, viewEndBound - dragIconWidth)
                }
                TriggerRegion.CURSOR -> { // 按住进度游标区域
                    // The min is applied before the max, so if the range is narrower than the
                    // cursor, the cursor lands on selectedStartPos.
                    cursorStartPos += diffX
                    cursorStartPos = Math.min(cursorStartPos, selectedEndPos - cursorWidth)
                    cursorStartPos = Math.max(cursorStartPos, selectedStartPos)
                    updateCursorRect()
                    cursorDraggingCallBack?.invoke(cursorStartPos)
                    super.onTouchEvent(event)
                    return true
                }
                else -> {
                    return super.onTouchEvent(event)
                }
            }
            // 计算右-左进度条的距离是否满足最小剪切时长的设置
            if ((tempEndPos - tempStartPos - cursorWidth) / pixelPerMS >= clipMinDuration) {
                selectedStartPos = tempStartPos
                selectedEndPos = tempEndPos
                // Snaps the cursor to the left edge; for END, updateRects then moves it to the
                // right edge instead.
                cursorStartPos = selectedStartPos
                updateRects(triggerRegion)
                invalidate()
                if (triggerRegion != TriggerRegion.CURSOR && triggerRegion != TriggerRegion.NONE) {
                    clipIngCallback?.invoke(triggerRegion)
                }
            }
            super.onTouchEvent(event)
            return true
        } else {
            // Handles UP, CANCEL and any event without an active region, sending the end callback
            // that matches the region before clearing it.
            updateCursorRect()
            if (triggerRegion != TriggerRegion.NONE && triggerRegion != TriggerRegion.CURSOR) {
                afterClipCallback?.invoke(triggerRegion)
            } else if (triggerRegion == TriggerRegion.CURSOR) {
                endCursorDraggingCallBack?.invoke(cursorStartPos)
            }
            triggerRegion = TriggerRegion.NONE
        }
        return super.onTouchEvent(event)
    }

    /**
     * Runs on every size change and resets the selection to the full width, dropping any earlier
     * selection.
     */
    private fun computeLayout() {
        viewStartBound = paddingStart.toFloat()
        viewEndBound = (width - paddingEnd).toFloat()
        viewTop = viewTopPadding
        viewBottom = height - viewTopPadding
        selectedStartPos = viewStartBound + dragIconWidth
        selectedEndPos = viewEndBound - dragIconWidth
        cursorStartPos = selectedStartPos
        // 左边滑动把手
        leftIconRect = RectF(
            viewStartBound,
            viewTop,
            cursorStartPos,
            viewBottom
        )
        // 右边边滑动把手
        rightIconRect = RectF(
            selectedEndPos,
            viewTop,
            viewEndBound,
            viewBottom
        )
        // 顶部选择区域边框
        topBorderRect = RectF(
            selectedStartPos - borderHeight,
            viewTop,
            selectedEndPos + borderHeight,
            viewTop + borderHeight
        )
        // 底部选择区域边框
        bottomBorderRect = RectF(
            selectedStartPos,
            viewBottom - borderHeight,
            selectedEndPos,
            viewBottom
        )
        // The cursor spans the full view height, past viewTop and viewBottom, so it stands out
        // above the borders.
        cursorRect = RectF(cursorStartPos, 0f, (cursorWidth + cursorStartPos), height.toFloat())
        // 前景遮罩
        frontCoverRect = Rect(
            0,
            viewTop.toInt(),
            (viewStartBound + borderHeight).toInt(),
            viewBottom.toInt()
        )
        // 后景遮罩
        rearCoverRect = Rect(selectedEndPos.toInt(), viewTop.toInt(), width, viewBottom.toInt())
    }

    /**
     * 更新绘制的遮罩布局矩形数据
     */
    private fun updateRects(region: TriggerRegion) {
        // 更新左右把手矩形
        leftIconRect.left = selectedStartPos - dragIconWidth
        // The left handle ends at selectedStartPos and the right handle starts at selectedEndPos,
        // so both sit just outside the selected range.
        leftIconRect.right = selectedStartPos
        rightIconRect.left = selectedEndPos
        rightIconRect.right = selectedEndPos + dragIconWidth
        // 更新顶部边框矩形
        topBorderRect.left = selectedStartPos - borderHeight
        topBorderRect.right = selectedEndPos + borderHeight
        // 更新底部边框矩形
        bottomBorderRect.left = selectedStartPos - borderHeight
        bottomBorderRect.right = selectedEndPos + borderHeight
        // 更新前景遮罩矩形
        frontCoverRect.right = (selectedStartPos - dragIconWidth + borderHeight).toInt()
        rearCoverRect.left = selectedEndPos.toInt()
        // 重置进度条位置
        if (region == TriggerRegion.START) {
            // Dragging a handle moves the cursor onto that handle's inner edge; other regions
            // leave cursorRect as it is.
            cursorRect.left = selectedStartPos
            cursorRect.right = selectedStartPos + cursorWidth
        } else if (region == TriggerRegion.END) {
            cursorRect.left = selectedEndPos - cursorWidth
            cursorRect.right = selectedEndPos
        }
        // Read back from the rect, so cursorStartPos always matches what is drawn.
        cursorStartPos = cursorRect.left
    }

    /**
     * Invalidates by itself, so callers that only move the cursor need no extra redraw.
     */
    private fun updateCursorRect() {
        cursorRect.left = cursorStartPos
        cursorRect.right = cursorStartPos + cursorWidth
        invalidate()
    }

    /**
     * 根据按住的不同区域来进行不同逻辑处理
     */
    private fun getTriggerRegion(x: Float): TriggerRegion {
        // 判断进度游标区域
        if (x > cursorStartPos && x < cursorStartPos + cursorWidth * 2) {
            // The cursor is tested first with a zone twice its width, so it wins any overlap. With
            // cursorStartPos 100, cursorWidth 18 and dragIconWidth 36, x = 120 gives CURSOR, and
            // START is reached only for x between 28 and 100.
            return TriggerRegion.CURSOR
        }
        // 判断左进度条拖动区域拖动区域
        if ((x > selectedStartPos && x < selectedStartPos + dragIconWidth) ||
            (x < selectedStartPos && x > selectedStartPos - dragIconWidth * 2)
        ) {
            return TriggerRegion.START
        }
        // 判断右进度条拖动区域拖动区域
        if ((x < selectedEndPos && x > selectedEndPos - dragIconWidth) ||
            (x > selectedEndPos && x < selectedEndPos + dragIconWidth * 2)
        ) {
            // Each handle zone reaches dragIconWidth inside the range and twice that outside; the
            // comparisons are strict, so a touch exactly on an edge falls through.
            return TriggerRegion.END
        }
        return TriggerRegion.NONE
    }

    // 重置左右滑块到默认位置
    fun resetSelection() {
        // Uses the same expressions as computeLayout, so isSelectionAtStart and isSelectionAtEnd
        // compare equal afterwards.
        selectedStartPos = viewStartBound + dragIconWidth
        selectedEndPos = viewEndBound - dragIconWidth
        // Passing START makes updateRects put the cursor back on selectedStartPos.
        updateRects(TriggerRegion.START)
        invalidate()
    }

    // 设置左右滑块位置（像素值）
    fun setSelection(startOffset: Float, endOffset: Float) {
        // Offsets count from the left handle's inner edge, and the end gets an extra cursorWidth.
        // With viewStartBound 0, dragIconWidth 36, offsets 0 and 400 and cursorWidth 18, the range
        // becomes 36 to 454; neither value is clamped to the view.
        selectedStartPos = viewStartBound + dragIconWidth + startOffset
        selectedEndPos = viewStartBound + dragIconWidth + endOffset + cursorWidth
        updateRects(TriggerRegion.START)
        invalidate()
    }

    // 设置播放进度
    fun setProgress(progress: Int) {
        // progress is taken as a pixel x and clamped into the range. With a range of 36 to 454 and
        // cursorWidth 18, progress 500 becomes 436.
        cursorStartPos = Math.max(selectedStartPos, progress.toFloat())
        cursorStartPos = Math.min(selectedEndPos - cursorWidth, cursorStartPos)
        // cursorStartPos changes at once, but the rect update and redraw are posted to the view's
        // message queue.
        post { updateCursorRect() }
    }

    /**
     * Exact float equality works because reset, layout and the left-drag clamp all produce this
     * same expression.
     */
    fun isSelectionAtStart(): Boolean = selectedStartPos == viewStartBound + dragIconWidth

    fun isSelectionAtEnd(): Boolean = selectedEndPos == viewEndBound - dragIconWidth

    companion object
}
