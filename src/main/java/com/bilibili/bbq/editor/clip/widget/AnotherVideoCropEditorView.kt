/*
 * Shows a thumbnail strip (VideoSequenceView) under a crop overlay (AnotherVideoClipView), both
 * inflated from one layout, and turns overlay pixel positions into timeline times by asking the
 * strip to map an x coordinate. setView applies the paddings and wires the overlay's drag events
 * and the strip's scroll events to cropCallback. setVideoData then derives a pixel-per-microsecond
 * scale from the clips' total duration, hands it to both children and can restore an earlier
 * selection. That shared scale is what lets selection widths be reported back as durations.
 */
package com.bilibili.bbq.editor.clip.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bilibili.qing.R
import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.editor.utils.duration
import com.bilibili.bbq.editor.utils.toSequenceDescList

/**
 * 裁剪片段编辑View
 */
class AnotherVideoCropEditorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    //最短裁剪时长(微秒)
    var minDuration: Long = 1000L * 1000

    //回调的类
    var cropCallback: CropCallback? = null

    //保存当前的 数据。
    private var videoDataList: ArrayList<ClipItem>? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.bbq_view_video_crop_editor_another, this, true)
    }

    fun getStartTime(): Long {
        val sequenceView = findViewById<VideoSequenceView>(R.id.sequenceView)!!
        val cropView = findViewById<AnotherVideoClipView>(R.id.cropView)!!
        return sequenceView.mapTimelinePosFromX(cropView.selectedStartPos.toInt())
    }

    fun getEndTime(): Long {
        val sequenceView = findViewById<VideoSequenceView>(R.id.sequenceView)!!
        val cropView = findViewById<AnotherVideoClipView>(R.id.cropView)!!
        // The selected end position includes the cursor's width, so it is subtracted before
        // mapping; the start position is mapped as it is.
        return sequenceView.mapTimelinePosFromX((cropView.selectedEndPos - cropView.cursorWidth).toInt())
    }

    fun getVideoStartTime(): Long {
        val sequenceView = findViewById<VideoSequenceView>(R.id.sequenceView)!!
        val cropView = findViewById<AnotherVideoClipView>(R.id.cropView)!!
        return sequenceView.mapTimelinePosFromX(cropView.viewStartPos.toInt())
    }

    fun getVideoEndTime(): Long {
        val sequenceView = findViewById<VideoSequenceView>(R.id.sequenceView)!!
        val cropView = findViewById<AnotherVideoClipView>(R.id.cropView)!!
        return sequenceView.mapTimelinePosFromX((cropView.viewEndPos - cropView.cursorWidth).toInt())
    }

    fun getCursorTime(): Long {
        val sequenceView = findViewById<VideoSequenceView>(R.id.sequenceView)!!
        val cropView = findViewById<AnotherVideoClipView>(R.id.cropView)!!
        return sequenceView.mapTimelinePosFromX(cropView.cursorStartPos.toInt())
    }

    fun getStartPos(): Float {
        val cropView = findViewById<AnotherVideoClipView>(R.id.cropView)!!
        // Returns raw overlay pixels shifted left by the drag icon width, with no time mapping,
        // unlike the time getters above.
        return cropView.selectedStartPos - cropView.dragIconWidth
    }

    fun getEndPos(): Float {
        val cropView = findViewById<AnotherVideoClipView>(R.id.cropView)!!
        return cropView.selectedEndPos - cropView.dragIconWidth
    }

    //触发区域编号: 0 起始, 1 结束, 2 其它, 3 缩略图序列滚动
    fun setView(padding: Int) {
        val sequenceView = findViewById<VideoSequenceView>(R.id.sequenceView)!!


        sequenceView.apply {
            // The dp padding becomes pixels on both ends, and calculatePixelPerMicrosecond
            // subtracts it from the screen width, so setView has to run before setVideoData for
            // the padding to affect the scale.
            startPadding = dp2px(context, padding.toFloat()).toInt()
            endPadding = dp2px(context, padding.toFloat()).toInt()
            setThumbnailImageFillMode(1)
            setOverScrollMode(View.OVER_SCROLL_NEVER)
            // Strip scrolling reports region code 3, at scroll start as a selection change and at
            // scroll end as a region change; applyVideoData removes both listeners for videos of
            // 60 s or less.
            onStartScrollListener = { cropCallback?.onSelectionChanged(3) }
            onEndScrollListener = { cropCallback?.onRegionChanged(3) }
        }

        // minDuration is copied into the overlay only here, so changing it after setView does not
        // reach the overlay.
        findViewById<AnotherVideoClipView>(R.id.cropView)!!.let { cropView ->

            cropView.clipMinDuration = minDuration

            cropView.cursorDraggingCallBack = {
                cropCallback?.onCursorMoved(getCursorTime())
            }
            cropView.endCursorDraggingCallBack = {
                cropCallback?.onPlayheadSeeked(getCursorTime())
            }

            // While dragging, the length is refreshed first; a START or END drag reports that
            // edge's time, and any other region reports the cursor time.
            cropView.clipIngCallback = { where ->
                updateSelectedVideoDuration()
                var position = when (where) {
                    TriggerRegion.START ->  getStartTime()
                    TriggerRegion.END -> getEndTime()
                    else -> getCursorTime()
                }
                cropCallback?.onInPointChanged(position)
            }

            // CURSOR and NONE both collapse to code 2.
            cropView.beforeClipCallback = { where ->
                var triggerRegion = when(where) {
                    TriggerRegion.START -> 0
                    TriggerRegion.END -> 1
                    else -> 2
                }

                cropCallback?.onSelectionChanged(triggerRegion)
            }

            // On release the length is reported before onRegionChanged, so the listener already
            // has the new out point.
            cropView.afterClipCallback = { where ->
                var triggerRegion = when(where) {
                    TriggerRegion.START -> 0
                    TriggerRegion.END -> 1
                    else -> 2
                }
                //回调当前的裁剪区域
                updateSelectedVideoDuration()
                //抬手回调
                cropCallback?.onRegionChanged(triggerRegion)
            }



        }

    }

    //设置 cropView 是否只显示游标
    fun setCursorOnly(conslyShowCursor: Boolean) {
        findViewById<AnotherVideoClipView>(R.id.cropView)!!.onlyShowCursor = conslyShowCursor
    }

    //设置数据进来。
    fun setVideoData(data: ArrayList<ClipItem>, cropRange: Pair<Long, Long>?, supportMax: Boolean) {
        applyVideoData(data, supportMax)
        // && binds tighter than ||, so a saved range is skipped when there is none, or when the
        // video is over 60,000,000 µs and supportMax is false.
        if (cropRange == null || data.duration() > 60*1000*1000 && !supportMax) {
            return
        }
        with(findViewById<AnotherVideoClipView>(R.id.cropView)!!) {
            //通过已选的起始时间，重新选中一段裁剪
            setSelection((pixelPerMS * cropRange.first).toFloat(), (pixelPerMS * cropRange.second).toFloat())
        }
    }


    private fun applyVideoData(videoDataList: ArrayList<ClipItem>, supportMax: Boolean) {
        this.videoDataList = videoDataList
        //计算 pixelPerMicrosecond
        //根据视频总时长得出每微秒所占的像素, 并设置到 VideoSequenceView 中.
        val pixelPerMicrosecond = calculatePixelPerMicrosecond(videoDataList.duration(), supportMax)

        // The selection and scroll are reset before the new scale is applied, so old pixel
        // positions are not read against the new scale.
        findViewById<AnotherVideoClipView>(R.id.cropView)!!.resetSelection()
        findViewById<VideoSequenceView>(R.id.sequenceView)!!.apply {
            resetScroll()
            setPixelPerMicrosecond(pixelPerMicrosecond)
            setThumbnailSequenceDescArray(videoDataList.toSequenceDescList())

            // At this length the whole video fits the window, so scroll events are not reported.
            if (videoDataList.duration() <= 60 * 1000 * 1000) {
                onStartScrollListener = null
                onEndScrollListener = null
            }
        }

        findViewById<AnotherVideoClipView>(R.id.cropView)!!.pixelPerMS = pixelPerMicrosecond
        // The length report is queued on the view's message queue instead of running immediately.
        post(this::updateSelectedVideoDuration)

    }

    //设置滑动进度。
    fun setProgress(progress: Long) {
        val x = findViewById<VideoSequenceView>(R.id.sequenceView)!!.mapXFromTimelinePos(progress)
        findViewById<AnotherVideoClipView>(R.id.cropView)!!.setProgress(x)
    }

    //更新选中区域的时间改变。
    private fun updateSelectedVideoDuration() {
        cropCallback?.let { callback ->
            val cropView = findViewById<AnotherVideoClipView>(R.id.cropView)!!
            // The length is (end − start − cursorWidth) / scale; e.g. (400 − 100 − 10) / 0.00005 =
            // 5,800,000 µs. Nothing is computed if no callback is set.
            val selectedDuration = (cropView.selectedEndPos - cropView.selectedStartPos - cropView.cursorWidth).toDouble()
            callback.onOutPointChanged((selectedDuration / cropView.pixelPerMS).toLong())
        }
    }


    private fun calculatePixelPerMicrosecond(videoDuration: Long, supportMax: Boolean): Double {
        // The screen width is used, not this view's width, minus the strip's paddings.
        val windowWidth = context.resources.displayMetrics.widthPixels - findViewById<VideoSequenceView>(R.id.sequenceView)!!.startPadding -
                findViewById<VideoSequenceView>(R.id.sequenceView)!!.endPadding

        // Without supportMax, a longer video is scaled so that the window spans 60 s and the rest
        // is reached by scrolling; e.g. 1000 px / 60,000,000 ≈ 0.0000167 px/µs, whereas a 20 s
        // video gets 0.00005.
        return if (videoDuration > 60 * 1000 * 1000 && !supportMax) {
            windowWidth / (60 * 1000 * 1000).toDouble()
        } else {
            windowWidth / videoDuration.toDouble()
        }
    }
}
