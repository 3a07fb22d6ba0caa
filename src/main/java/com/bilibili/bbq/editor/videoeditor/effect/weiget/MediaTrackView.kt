/*
 * A horizontal timeline view that lays MediaTrackClip items end to end in content pixels, draws
 * thumbnail frames for the part near the screen, and scrolls by drag, fling or explicit calls.
 * Assigning mediaClipList runs layoutClips, which gives each clip a pixel range (clipOffsetPixel
 * to clipWidthPixel) and a display time range; onDraw, tap hit-testing and the time/position
 * converters all read those ranges. scrollOffset is the shared scroll state: touch moves, the
 * fling animator, scrollBy and scrollTo change it, then notifyScrollChanged reports it to the
 * listener and the view invalidates. Thumbnails come from the VideoImageLoader cache, and a
 * missing frame is drawn as a placeholder and requested; its arrival triggers a redraw.
 * buildClipsFromBlips needs setBlipList first and reads the view width.
 */
package com.bilibili.bbq.editor.videoeditor.effect.weiget

import com.bilibili.qing.R

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import app.common.FrameLoadListener
import app.common.MediaTrackListener
import app.common.VideoImageLoader
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil
import tv.danmaku.android.log.BLog

class MediaTrackView : View {

    val TAG: String? = "MediaTrackView"

    /**
     * Gap in pixels that layoutClips leaves between consecutive clips; with 0 a clip's end equals
     * the next clip's start.
     */
    var dividerWidth = 0
    /**
     * Width of the black bar drawn centred on each clip boundary when drawFakeDivider is set; it
     * is drawn only and does not change the layout.
     */
    var fakeDividerWidth = 0
    /**
     * When false, onTouchEvent still feeds the gesture detector but then returns false, so drag
     * and fling handling are skipped.
     */
    var canScored = true

    var drawFakeDivider = false

    /**
     * Clip之间的间距
     */
    private var dividerRect = Rect()
    /**
     * 位图显示的边界
     */
    private var bitmapRect = Rect()
    /**
     * 剪切矩形
     */
    private var clipRect = Rect()
    /**
     * 位图截图
     */
    private var srcRect = Rect()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Content x of the first clip's left edge in layoutClips; it leaves space before the first
     * clip.
     */
    var mDefaultOffset = 0
    /**
     * 被剪辑的视频
     */
    var mediaClipList = arrayListOf<MediaTrackClip>()
        set(value) {
            // Only assigning the property runs layoutClips; changing the existing list in place
            // leaves pixel and time ranges stale until the next assignment.
            field = value
            layoutClips()
        }
    /**
     * 所有Clip排列后的总长度（像素）
     */
    var allLength = 0
    /**
     * Display times are laid back to back, so the last clip's displayEnd is the total source
     * length of all clips; 0 when empty.
     */
    val timeDuration: Long
        get() {
            return mediaClipList.lastOrNull()?.displayEnd ?: 0
        }

    /**
     * Content x of the first clip's start and the last clip's end; layoutClips and
     * notifyScrollChanged refresh them.
     */
    var contentStart = 0
    var contentEnd = 0
    val contentWidth: Long
        get() {
            return (contentEnd - contentStart).toLong()
        }

    var onMediaTrackTouchListener: MediaTrackListener? = null
    /**
     * Content pixel shown at screen x 0; toScreenX subtracts it and toContentX adds it.
     */
    private var scrollOffset = 0
    private var lastTouchX = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    /**
     * Last result of positionToTime, returned again when a position falls in no clip.
     */
    private var lastTimestamp = 0L
    /**
     * Taken from the screen width, not the view width; touch scrolling and flings stay within
     * 0..allLength - halfScreenWidth.
     */
    private var halfScreenWidth = 0
    private var textSize: Int = 0
    private var textHeight: Int = 0
    private var textWidth: Int = 0
    private lateinit var flingScroller: OverScroller
    private lateinit var scrollAnimator: ValueAnimator
    private var minFlingVelocity: Int = 0
    private var maxFlingVelocity: Int = 0
    private lateinit var placeholderBitmap: Bitmap
    private var velocityTracker: VelocityTracker? = null
    private var blipList: List<BClip>? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, -1)

    constructor(context: Context, attr: AttributeSet?, defAttr: Int) : super(context, attr, defAttr) {
        textSize = DisplayUtil.dp2px(context, 10f)
        textHeight = DisplayUtil.dp2px(context, 10f)
        textWidth = DisplayUtil.dp2px(context, 10f)
        fakeDividerWidth = DisplayUtil.dp2px(context, 4f)
        halfScreenWidth = ImageCacheUtil.getWidthPixels(context) / 2
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.style = Paint.Style.STROKE
        textPaint.color = Color.WHITE
        textPaint.textSize = textSize.toFloat()
        dividerPaint.style = Paint.Style.FILL_AND_STROKE
        dividerPaint.color = Color.BLACK
        // Measures the glyph "A" and replaces the dp-based text width and height with the real
        // bounds.
        Rect().apply {
            textPaint.getTextBounds("A", 0, 1, this)
            textWidth = this.width()
            textHeight = this.height()
        }
        flingScroller = OverScroller(context);
        ViewConfiguration.get(context).apply {
            minFlingVelocity = scaledMinimumFlingVelocity
            maxFlingVelocity = scaledMaximumFlingVelocity
        }
        placeholderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_editor_placeholder_default)
        // Scaled to the loader's square thumb size so placeholders match cached thumbnails.
        placeholderBitmap = Bitmap.createScaledBitmap(placeholderBitmap, VideoImageLoader.getInstance(context).thumbSize, VideoImageLoader.getInstance(context).thumbSize, true)

        // The animated value is never read; the animator only serves as a frame clock that steps
        // flingScroller in scrollUpdateListener, so fling progress stops being applied after 3000
        // ms.
        scrollAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
            duration = 3000
            addUpdateListener(scrollUpdateListener)
        }

    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Returns the pooled tracker if the view leaves the window in mid-gesture.
        recycleVelocityTracker()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event reaches the gesture detector before the canScored check, so it sees events
        // even when scrolling is off.
        gestureDetector.onTouchEvent(event)
        velocityTracker?.addMovement(event)
        if (!canScored) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //否则停止滑动
                if (!flingScroller.isFinished) {
                    flingScroller.abortAnimation()
                }
                // Reuses a tracker left from an earlier gesture, and clears it so old samples do
                // not affect the fling speed.
                velocityTracker = velocityTracker ?: VelocityTracker.obtain()
                velocityTracker?.clear()
                velocityTracker?.addMovement(event)
                activePointerId = event.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                // Moving the finger left raises the offset; e.g. scrollOffset 100, lastTouchX 300,
                // event.x 280 gives 120.
                val offset = scrollOffset + (lastTouchX - event.x).toInt()
                // Out-of-range moves are dropped rather than clamped, so a fast drag can stop
                // short of an edge; e.g. allLength 1000, halfScreenWidth 540 allows 0..460 and 470
                // is ignored.
                if (offset in 0..allLength - halfScreenWidth) {
                    scrollOffset = offset
                    notifyScrollChanged()
                    invalidate()
                }
                // Updated even when the move was rejected, so the next delta starts from the
                // current finger position.
                lastTouchX = event.x
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.let {
                    // Velocity in pixels per second, capped at the system maximum fling velocity.
                    it.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val velocityX = it.getXVelocity(activePointerId).toInt()
                    // Recycled before the fling starts, so the next ACTION_DOWN obtains a fresh
                    // tracker.
                    recycleVelocityTracker()
                    // Velocity is negated because a rightward swipe lowers the offset; the bounds
                    // match the drag range and there is no overscroll.
                    flingScroller.fling(scrollOffset, 0, -velocityX, 0, 0, allLength - halfScreenWidth, 0, 0, 0, 0)
                    startScrollAnimation()
                }
            }
        }
        lastTouchX = event.x
        return true
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.let {
            it.recycle()
            velocityTracker = null
        }
    }

    private val thumbnailCallback = object : FrameLoadListener {
        override fun onFrameLoaded(bitmap: Bitmap, videoPath: String, frame: Long) {
            // requestRedraw uses postInvalidate, which also works when called off the UI thread.
            requestRedraw()
        }
    }

    /**
     * Refreshes the content bounds and reports scrollOffset with them to the listener.
     */
    private fun notifyScrollChanged() {
        if (mediaClipList.isNotEmpty()) {
            contentStart = mediaClipList.first().clipOffsetPixel
            contentEnd = mediaClipList.last().clipWidthPixel
        }
        onMediaTrackTouchListener?.onTrackChanged(scrollOffset, contentStart, contentEnd)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the vertical extent 0..height is kept from these rects, because onDraw overwrites
        // left and right (and all of srcRect) before each use.
        bitmapRect.set(left, 0, right, bottom - top)
        clipRect.set(bitmapRect)
        srcRect.set(bitmapRect)
        dividerRect.set(bitmapRect)
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        if (mediaClipList.isEmpty()) {
            return
        }
        // The drawn range extends a fifth of the width past each side so thumbnails just off
        // screen load early; e.g. width 1000, scrollOffset 2000 gives 1800..3200.
        val minVisiblePixel = scrollOffset - width / 5
        val maxVisiblePixel = scrollOffset + width + width / 5
        mediaClipList.forEach { clip ->
            c?.save()
            //设置裁剪位置
            clipRect.left = toScreenX(clip.clipOffsetPixel)
            // Clipping each clip to its own screen range stops its thumbnail tiles from spilling
            // into neighbours.
            clipRect.right = toScreenX(clip.clipWidthPixel)
            c?.clipRect(clipRect)
            // Intersection of the clip with the drawn range; start < end means part of the clip is
            // visible.
            val start = Math.max(clip.clipOffsetPixel, minVisiblePixel)
            val end = Math.min(clip.clipWidthPixel, maxVisiblePixel)
            if (start < end) {
                // Maps a content pixel to the clip's own pixel axis by removing its offset and
                // adding pixelStart, then converts to time.
                val startTimestamp = clip.pixelToTime(start - clip.clipOffsetPixel + clip.pixelStart)
                val endTimestamp = clip.pixelToTime(end - clip.clipOffsetPixel + clip.pixelStart)
                // Finds the index range of timeMarkers that covers the visible time span, using
                // the two lookup modes of findMarkerIndex.
                val startPosition = clip.findMarkerIndex(clip.timeMarkers, startTimestamp, MediaTrackClip.BinType.FLOOR)
                val endPosition = clip.findMarkerIndex(clip.timeMarkers, endTimestamp, MediaTrackClip.BinType.FLOOR_EXCLUDE_EQUAL)
                (startPosition..endPosition).forEach {
                    //时间*比例获取真实的视频时间
                    val timestamp = clip.timeMarkers[it]
                    //开始时间对应的Pixel位置
                    val startPixel = clip.timeToPixel(timestamp) + clip.clipOffsetPixel - clip.pixelStart
                    val endPixel = startPixel + clip.totalPixels
                    bitmapRect.left = toScreenX(startPixel)
                    bitmapRect.right = toScreenX(endPixel)
                    // Marker times are scaled by playRate to get the frame time in the source
                    // video.
                    val videoFrameTimestamp = (timestamp * clip.playRate).toLong()
                    // Only the cache is checked here, so drawing never waits for decoding.
                    val bitmap = VideoImageLoader.getInstance(context).getCachedBitmap(clip.videoPath, videoFrameTimestamp)
                    if (bitmap != null) {
                        val visibleWidth: Float
                        val visibleHeight: Float
                        // Centre-crop: picks the largest source area with the tile's aspect ratio;
                        // e.g. a 180x320 bitmap into a 100x100 tile uses 180x180 from y 70 to 250.
                        if (bitmap.width < bitmap.height) {
                            visibleWidth = bitmap.width.toFloat()
                            visibleHeight = bitmapRect.height() * 1.0f / bitmapRect.width() * visibleWidth
                        } else {
                            visibleHeight = bitmap.height.toFloat()
                            visibleWidth = visibleHeight / (bitmapRect.height() * 1.0f / bitmapRect.width())
                        }

                        srcRect.left = ((bitmap.width - visibleWidth) / 2).toInt()
                        srcRect.right = (srcRect.left + visibleWidth).toInt()
                        srcRect.top = ((bitmap.height - visibleHeight) / 2).toInt()
                        srcRect.bottom = (srcRect.top + visibleHeight).toInt()
                        c?.drawBitmap(bitmap, srcRect, bitmapRect, fillPaint)
                    } else {
                        // Draws the scaled placeholder and asks the loader for the frame;
                        // thumbnailCallback then redraws.
                        c?.drawBitmap(placeholderBitmap, null, bitmapRect, fillPaint)
                        VideoImageLoader.getInstance(context).loadThumbnail(thumbnailCallback, clip.videoPath, clip.clipMediaType, videoFrameTimestamp)
                    }
                }
            }
            // Pairs with save() so the next clip starts without this clip's clip rectangle.
            c?.restore()
        }
        //假分割线绘制
        if (drawFakeDivider && mediaClipList.size > 1) {
            // One bar for each boundary between clips, none after the last; they are drawn after
            // restore, so they overlap both neighbours.
            val times = mediaClipList.size - 1
            for (i in 0 until times) {
                val clip = mediaClipList[i]
                //临时线性位置
                dividerRect.left = toScreenX(clip.clipWidthPixel - fakeDividerWidth / 2)
                dividerRect.right = toScreenX(clip.clipWidthPixel + fakeDividerWidth / 2)
                c?.drawRect(dividerRect, dividerPaint)
            }
        }
    }

    private val scrollUpdateListener = ValueAnimator.AnimatorUpdateListener {
        // Each animator frame advances the scroller; positions outside 0..end are ignored, and
        // once the fling ends the remaining frames do nothing.
        if (flingScroller.computeScrollOffset()) {
            val end = allLength - halfScreenWidth
            if (flingScroller.currX in 0..end) {
                scrollOffset = flingScroller.currX
                notifyScrollChanged()
                invalidate()
            }
        }
    }

    private fun startScrollAnimation() {
        // Restarting resets the 3000 ms window for the new fling.
        if (scrollAnimator.isRunning) {
            scrollAnimator.cancel()
        }
        scrollAnimator.start()
    }

    /**
     * 滑动指定像素
     */
    fun scrollBy(px: Int) {
        // Unlike touch, no range check is done; a running fling is not stopped and its next frame
        // can overwrite this offset.
        scrollOffset += px
        notifyScrollChanged()
        invalidate()
    }

    fun scrollTo(px: Int) {
        scrollOffset = px
        notifyScrollChanged()
        invalidate()
    }

    /**
     * E.g. scrollOffset 300 maps content x 500 to screen x 200; toContentX does the reverse.
     */
    fun toScreenX(pixel: Int): Int {
        return pixel - scrollOffset
    }

    fun toContentX(pixel: Int): Int {
        return pixel + scrollOffset
    }

    fun requestRedraw() {
        postInvalidate()
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {

        }

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            // Converts the tap to content x; the loop does not stop, so at a shared boundary the
            // later clip wins, and a tap in a gap selects nothing.
            val x = toContentX(event.x.toInt())
            var selectClip: MediaTrackClip? = null
            mediaClipList.forEach { clip ->
                if (x >= clip.clipOffsetPixel && x <= clip.clipWidthPixel) {
                    selectClip = clip
                }
            }
            selectClip?.let {
                onMediaTrackTouchListener?.onClipChanged(selectClip!!)
            }
            return true
        }
    })

    fun setBlipList(list: List<BClip>) {
        this.blipList = list
    }

    /**
     * Sums each blip's length divided by its playRate to get the time span fitted into the view
     * width; e.g. width 1080, blips of 10000 at rate 1 and 5000 at rate 2 give 12500 and ratio
     * 0.0864 px per unit. blipList must be set first or !! throws.
     */
    fun buildClipsFromBlips(defaultOffset: Int) {
        val list = arrayListOf<MediaTrackClip>()
        var duration: Long = 0
        blipList!!.forEach {
            duration += (it.endTime / it.playRate).toLong() - (it.startTime / it.playRate).toLong()
        }

        var ratio = width * 1.0f / duration
        BLog.e(TAG, "ratio=${ratio}")
        blipList!!.forEach {
            var clip = MediaTrackClip()
            // defaultOffset is passed both in pixels and converted to time through ratio.
            clip.setClip(it, (defaultOffset / ratio).toLong(), defaultOffset)
            list.add(clip)
        }
        // Assignment runs layoutClips, which places the first clip at mDefaultOffset, not at
        // defaultOffset.
        mediaClipList = list
    }

    private fun layoutClips() {
        if (mediaClipList.isNotEmpty()) {
            var left = mDefaultOffset
            var width = 0
            //计算所有clip
            mediaClipList.forEach {
                width = it.pixelEnd - it.pixelStart
            }
            //重新计算clip
            mediaClipList.forEach {
                //设置偏移
                width = (left + it.pixelEnd - it.pixelStart)
                it.clipOffsetPixel = left
                it.clipWidthPixel = width
                //更新Left
                left = width + dividerWidth
            }
            // The last clip's end, so it includes mDefaultOffset and all dividers.
            allLength = width

            //总时间线
            var delay = 0L
            mediaClipList.forEach {
                //设置每个Clip的在当前视图中时间
                it.displayStart = delay
                // Display times ignore divider gaps; source lengths 4000 and 3000 give 0..4000 and
                // 4000..7000.
                it.displayEnd = delay + (it.sourceEnd - it.sourceStart)
                it.duration = it.displayEnd - it.displayStart
                delay = it.displayEnd
            }

            contentStart = mediaClipList.first().clipOffsetPixel
            contentEnd = mediaClipList.last().clipWidthPixel
        } else {
            // contentStart and contentEnd keep their previous values here.
            allLength = 0
        }
    }

    /**
     * 毫秒转成像素
     * 先遍历所有的clip，判断当前时间是否在Clip中，如果在，则换算成像素单位，
     * 加上当前Clip的偏移量，就得到了渲染的相对位置
     */
    fun timeToPosition(timestamp: Long): Int {
        // At a shared boundary the later clip matches last; times before the first clip map to its
        // start and after the last to its end; an empty list gives 0.
        var position = 0
        var inScope = false
        if (mediaClipList.isNotEmpty()) {
            mediaClipList.forEach {
                val start = it.displayStart
                val end = it.displayEnd
                if (start <= timestamp && end >= timestamp) {
                    inScope = true
                    position = it.clipOffsetPixel + it.timeToPixel(timestamp - it.displayStart)
                }
            }

            if (!inScope) {
                val first = mediaClipList.first()
                val last = mediaClipList.last()
                if (timestamp < first.displayStart) {
                    position = first.clipOffsetPixel
                } else if (timestamp > last.displayEnd) {
                    position = last.clipWidthPixel
                }
            }
        }

        return position
    }


    /**
     * 从轨道像素位置换算到时间
     * 先遍历所有的clip，判断当前位置是否在Clip中，如果在，则换算成时间，
     * 加上当前Clip的起始时间；不在任何Clip中时沿用上一次的结果
     */
    fun positionToTime(position: Int): Long {
        // A position in a divider gap or outside all clips returns the previous result; with an
        // empty list it returns 0 and lastTimestamp is unchanged.
        var time = 0L
        if (mediaClipList.isNotEmpty()) {
            var inScope = false
            mediaClipList.forEach {
                val start = it.clipOffsetPixel
                val end = it.clipWidthPixel
                if (start <= position && end >= position) {
                    inScope = true
                    time = it.displayStart + it.pixelToTime(position - it.clipOffsetPixel)
                }
            }
            if (!inScope) {
                time = lastTimestamp
            }
            lastTimestamp = time
        }
        return time
    }

    fun setDefaultOffset(offset: Int) {
        // Takes effect at the next layoutClips, i.e. the next assignment of mediaClipList.
        mDefaultOffset = offset
    }

    fun setEnableScored(enable: Boolean) {
        this.canScored = enable
    }

    /**
     * After this the animator has no update listener, so later flings no longer move the track.
     */
    fun release() {
        recycleVelocityTracker()
        scrollAnimator.cancel()
        scrollAnimator.removeAllUpdateListeners()
        scrollAnimator.removeAllListeners()
        flingScroller.forceFinished(true)
    }

}
