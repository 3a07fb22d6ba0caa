/*
 * Combines a scrollable thumbnail strip with an overlaid crop selector, so a user can pick in and
 * out points over a list of clips and move a playback cursor. startTime, endTime and cursorTime
 * are recomputed on each read by mapping the selector's pixel positions through the strip. Call
 * setView first, since it installs every listener and the paddings used for scaling. setVideoData
 * then sets the scale shared by both child views. Events reach cropCallback with status 0 for the
 * start handle, 1 for the end handle, 2 for other regions and 3 for strip scrolls.
 */
package com.bilibili.bbq.editor.clip.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.editor.R
import com.bilibili.bbq.editor.utils.duration
import com.bilibili.bbq.editor.utils.toClipTime
import com.bilibili.bbq.editor.utils.toSequenceDescList
import com.bilibili.bbq.editor.utils.updateGlobalSpeed
import com.bilibili.bbq.editor.utils.updateSpecifiedSpeed

class VideoCropEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * In microseconds. It is copied into cropView only inside setView, so later changes do not
     * reach the selector.
     */
    var minDuration = 1000 * 1000L
    /**
     * Set by setVideoData. buildSequence, setSpeedForAll and setSpeedAt throw if they run before
     * it, while getSpeed checks for this.
     */
    private lateinit var videoListSequence: ArrayList<ClipItem>
    var cropCallback: CropCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.bbq_view_video_crop_editor, this, true)
    }

    private val sequenceView: VideoSequenceView
        get() = findViewById(R.id.sequenceView)!!

    private val cropView: VideoClipView
        get() = findViewById(R.id.cropView)!!

    val startTime: Long
        get() = sequenceView.mapTimelinePosFromX(cropView.selectedStartPos.toInt())

    /**
     * The cursor width is subtracted from the right edge, the same way updateSelectedVideoDuration
     * does.
     */
    val endTime: Long
        get() = sequenceView.mapTimelinePosFromX(
            (cropView.selectedEndPos - cropView.cursorWidth).toInt()
        )

    val cursorTime: Long
        get() = sequenceView.mapTimelinePosFromX(cropView.cursorStartPos.toInt())

    val currentDuration: Long
        get() = endTime - startTime

    fun setView(padding: Int) {
        sequenceView.run {
            startPadding = context.dp2px(padding.toFloat()).toInt()
            endPadding = context.dp2px(padding.toFloat()).toInt()
            setThumbnailImageFillMode(1)
            overScrollMode = View.OVER_SCROLL_NEVER
            // Fires only for sequences longer than 60 s, because setVideoData clears both scroll
            // listeners otherwise; calling setView again restores them.
            onStartScrollListener = {
                cropCallback?.onSelectionChanged(3)
            }
            onEndScrollListener = {
                cropCallback?.onRegionChanged(3)
            }
        }
        cropView.run {
            clipMinDuration = minDuration
            cursorDraggingCallBack = {
                cropCallback?.onCursorMoved(cursorTime)
            }
            endCursorDraggingCallBack = {
                cropCallback?.onPlayheadSeeked(cursorTime)
            }
            // 根据裁剪的时长更新时间文本
            clipIngCallback = {
                updateSelectedVideoDuration()
                var time = when (it) {
                    // The handle being dragged picks the reported time: START gives startTime, END
                    // gives endTime, and anything else gives the cursor time.
                    TriggerRegion.START -> startTime
                    TriggerRegion.END -> endTime
                    else -> cursorTime
                }
                cropCallback?.onInPointChanged(time)
            }

            beforeClipCallback = {
                val status = when (it) {
                    TriggerRegion.START -> 0
                    TriggerRegion.END -> 1
                    else -> 2
                }
                cropCallback?.onSelectionChanged(status)
            }
            afterClipCallback = {
                val status = when (it) {
                    TriggerRegion.START -> 0
                    TriggerRegion.END -> 1
                    else -> 2
                }
                updateSelectedVideoDuration()
                cropCallback?.onRegionChanged(status)
            }
        }
    }

    /**
     * The range is in microseconds and is turned into pixels with the new scale. It applies only
     * when the sequence is at most 60 s or allow is set; otherwise the reset selection stays.
     */
    fun setVideoDataWithRange(sequence: ArrayList<ClipItem>, startEndTime: Pair<Long, Long>?, allow: Boolean = false) {
        setVideoData(sequence, allow)
        startEndTime?.let {
            if (sequence.duration() <= 60000000L || allow) {
                cropView.setSelection(
                    (it.first * cropView.pixelPerMS).toFloat(),
                    (it.second * cropView.pixelPerMS).toFloat()
                )
            }
        }
    }

    fun setVideoData(sequence: ArrayList<ClipItem>, allow: Boolean = false) {
        videoListSequence = sequence
        val duration = sequence.duration()
        // Example: a 1080 px screen with 40 px paddings leaves 1000 px, so 30,000,000 µs gives
        // about 3.33e-5 px/µs. With 120,000,000 µs and no allow, the scale is capped at 1000 /
        // 60,000,000, which makes the strip 2000 px wide.
        val pixelPerMicrosecond = calcPixelPerMicrosecond(duration, allow)
        cropView.resetSelection()
        sequenceView.let {
            it.resetScroll()
            it.setPixelPerMicrosecond(pixelPerMicrosecond)
            it.setThumbnailSequenceDescArray(sequence.toSequenceDescList())
            // These listeners stay null on later calls until setView runs again.
            if (sequence.duration() <= 60000000L) {
                it.onStartScrollListener = null
                it.onEndScrollListener = null
            }
        }
        cropView.pixelPerMS = pixelPerMicrosecond
        // Posted, so it runs after this call returns, for example after setVideoDataWithRange has
        // applied its selection.
        post {
            updateSelectedVideoDuration()
        }
    }

    fun setProgress(sourceTime: Long) {
        val x = sequenceView.mapXFromTimelinePos(sourceTime)
        cropView.setProgress(x)
    }


    /**
     * Divides the selection's pixel width by the scale: 500 px at 3.33e-5 px/µs gives about
     * 15,000,000 µs.
     */
    private fun updateSelectedVideoDuration() {
        cropCallback?.let {
            val width = cropView.selectedEndPos - cropView.selectedStartPos - cropView.cursorWidth
            val duration = cropView.pixelPerMS.let {
                width / it
            }
            it.onOutPointChanged(duration.toLong())
        }
    }

    /**
     * 计算每微妙多少像素
     */
    private fun calcPixelPerMicrosecond(duration: Long, allow: Boolean): Double {
        val displayMetrics = context.resources.displayMetrics
        // Subtracts the strip's paddings, so the result depends on setView having set them.
        val screenWidth = displayMetrics.widthPixels - sequenceView.startPadding - sequenceView.endPadding
        return when {
            duration > 60000000L && !allow -> screenWidth.toDouble() / 60000000L // 此界面限制最长到60s
            else -> screenWidth.toDouble() / duration
        }
    }

    /**
     * 生成 sequence
     */
    fun buildSequence(): EditorSequence {
        updateSelectedVideoDuration()
        return videoListSequence.toClipTime(startTime, endTime)
    }

    fun setSpeedForAll(speed: Double) {
        videoListSequence.updateGlobalSpeed(speed)
        // Passing false resets the selection and scroll, and can apply the 60 s cap even if the
        // data was first set with allow.
        setVideoData(videoListSequence, false)
    }

    fun setSpeedAt(index: Int, speed: Double) {
        if (index < 0 || index > videoListSequence.size - 1) {
            // 输入的index不合法
            return
        }
        videoListSequence.updateSpecifiedSpeed(index, speed)
        setVideoData(videoListSequence, false)
    }

    /**
     * 获取指定片段的播放速度
     */
    fun getSpeed(index: Int) : Double {
        // Returns 1.0 when there is no data or the index is out of range, instead of throwing.
        if (!::videoListSequence.isInitialized){
            return 1.0
        }
        if (index < 0 || index > videoListSequence.size - 1) {
            // 输入的大小不合法，默认返回１
            return 1.0
        }

        return videoListSequence[index].getEffectiveSpeed()
    }

    fun isSelectionDragging(): Boolean {
        return cropView.isSelectionAtStart()
    }

    fun isCursorDragging(): Boolean {
        return cropView.isSelectionAtEnd()
    }

}
