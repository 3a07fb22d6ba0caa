package com.bilibili.bbq.editor.clip

import android.view.View
import android.widget.ImageView

import app.common.IndexCallback
import app.common.R
import app.common.VideoEditorLauncher

import com.bilibili.bbq.core.extension.makeInvisible
import com.bilibili.bbq.core.extension.toast
import com.bilibili.bbq.core.extension.track
import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.clip.widget.CropCallback
import com.bilibili.bbq.editor.clip.widget.EditorSequence
import com.bilibili.bbq.editor.clip.widget.VideoCropEditorView
import com.bilibili.bbq.editor.utils.adjustMultiClipInfo
import com.bilibili.bbq.editor.utils.microsToSeconds
import com.bilibili.bbq.editor.utils.toEditData
import com.bilibili.bbq.statistics.track.EventType

/**
 * 单片/多片裁切都在此页
 */
internal class MediaClipActivity : VideoClipActivity() {

    /**
     * 裁切比例 - 选择比例
     */
    class ClipRatioListener(private val activity: MediaClipActivity) : IndexCallback {
        override fun onIndexChanged(newIndex: Int) {
            // Re-picking the current ratio returns here, so nothing is redrawn, recomputed or
            // tracked twice.
            if (newIndex == activity.selectedClipRatioIndex) return

            activity.clipRatioAdapter.getItem(newIndex).isSelected = true
            activity.clipRatioAdapter.notifyItemChanged(newIndex, true)
            // A negative index means no ratio was selected before, so there is nothing to
            // deselect.
            if (activity.selectedClipRatioIndex >= 0) {
                activity.clipRatioAdapter.getItem(activity.selectedClipRatioIndex).isSelected = false
                activity.clipRatioAdapter.notifyItemChanged(activity.selectedClipRatioIndex, false)
            }
            // This must be stored before the next line reads it, and selectedRatio must be set
            // before computeCropInfo uses it.
            activity.selectedClipRatioIndex = newIndex

            activity.selectedRatio = activity.clipRatioAdapter.getItem(activity.selectedClipRatioIndex)
            activity.currentCropInfo = activity.computeCropInfo()
            activity.activeSave()
            activity.resolveNull()
            // 区间播放中则从游标处重新播放
            if (activity.isRangePlaying()) {
                activity.playRange(
                    activity.findViewById<VideoCropEditorView>(R.id.videoEditorView).cursorTime,
                    activity.findViewById<VideoCropEditorView>(R.id.videoEditorView).endTime
                )
            }

            //统计相关
            track {
                setEventName("bbq.video-cut.size.ok.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                setArgs5 { activity.clipRatioAdapter.getItem(newIndex).toString() }
            }
            // Only ratios other than index 0 mark the video as edited, and going back to 0 never
            // clears the flag.
            if (newIndex != 0) activity.editVideoInfo.setIsEdited(true)
        }
    }

    /**
     * 下一步
     */
    class NextClickListener(private val activity: MediaClipActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            track {
                setEventName("bbq.video-cut.option.next.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                setArgs6 { (activity.findViewById<VideoCropEditorView>(R.id.videoEditorView).currentDuration.microsToSeconds()).toInt().toString() }
                // The flag is 1 if any staged clip has a play rate other than 1, and 0 otherwise.
                setArgs7 { var speed = 0; activity.stageClipList.forEach { if (it.playRate != 1f) speed = 1 }; speed }
            }
            val clipDuration =
                activity.findViewById<VideoCropEditorView>(R.id.videoEditorView).currentDuration.microsToSeconds()
            // Both ends are allowed: 5 and 60 seconds pass, while 4.9 or 60.1 only show the toast.
            if (5 > clipDuration || 60 < clipDuration) {
                activity.toast("视频需要5-60秒哦~")
            } else {
                activity.activeSave()
                // The adjustment and the editor data come from this clone, not from editVideoInfo
                // itself.
                val temEditVideoInfo = activity.editVideoInfo.clone()
                val bClipList = temEditVideoInfo.bClipList
                adjustMultiClipInfo(bClipList, activity.findViewById<VideoCropEditorView>(R.id.videoEditorView).buildSequence())
                val audioRes = activity.intent.getParcelableExtra<AudioRes>("audioRes")
                val topicStr = activity.intent.getStringExtra("topicString")
                val statistics = activity.intent.getBundleExtra("statistics")
                VideoEditorLauncher.openEditor(activity,
                    temEditVideoInfo.toEditData(audioRes, topicStr, statistics, activity.templateTheme()), true)
                // The saving state is set only after the editor has been opened, never on the
                // rejected branch.
                activity.setSaving(true)
            }
        }
    }

    /**
     * 单片裁切点击确定
     */
    class SingleOkTrack(private val trimInfo: EditorSequence) {
        fun reportSingleOkClick() {
            track {
                setEventName("bbq.video-cut.single.ok.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                // 裁切时长，按秒取整
                setArgs5 { ((trimInfo.endInfo().third - trimInfo.startInfo().second) / 1000 * 1000).toInt().toString() }
            }
        }
    }

    /**
     * 封面编辑点击切换
     */
    class CoverClickTrack(private val pos: Int) {
        fun reportCoverClick() {
            track {
                setEventName("bbq.video-cut.selected.cover.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                setArgs5 { pos.toString() }
            }
        }
    }

    /**
     * 已选片段切换点击统计
     */
    class SwitchTrack(private val activity: MediaClipActivity) {
        fun reportSwitchClick() {
            track {
                setEventName("bbq.video-cut.selected.switch.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                setArgs5 { activity.reorderFrom.toString() }
                setArgs6 { activity.reordering.toString() }
            }
        }
    }

    /**
     * 播放暂停统计
     */
    object PauseTrack {
        fun reportPauseClick() {
            track {
                setArgs5 { 2 }
            }
        }
    }

    /**
     * Timeline callbacks that keep the player, crop info and range playback in step with the crop
     * view, and report clicks.
     */
    class ClipTimelineListener(private val activity: MediaClipActivity, private val items: ArrayList<*>) : CropCallback {

        override fun onCursorTimeChanged(cursorTime: Long) {
            activity.updateSelectedDuration(cursorTime)
        }

        override fun onSelectedClipChanged(selectedSequenceIndex: Int) {
            activity.currentCropInfo = activity.computeCropInfo()
            activity.activeSave()
            // While range playing, switching clips hides the play icon.
            if (activity.isRangePlaying()) {
                activity.findViewById<ImageView>(R.id.videoPlayIconView).makeInvisible()
            }
        }

        /**
         * During range playback, type 3 restarts from the cursor to the end time, and every other
         * type toggles the panel.
         */
        override fun onPlayStateChanged(type: Int) {
            if (activity.isRangePlaying()) {
                if (type != 3)
                    activity.togglePanel()
                else
                    activity.playRange(activity.findViewById<VideoCropEditorView>(R.id.videoEditorView).cursorTime, activity.findViewById<VideoCropEditorView>(R.id.videoEditorView).endTime)
            }

            // Only types 0, 1 and 3 are tracked, and other values send no event.
            when (type) {
                0, 1 -> {
                    track {
                        setEventName("bbq.video-cut.timeline.box.click")
                        setEventType(EventType.EVENT_TYPE_CLICK)
                        // Args5 is 1 for a single clip and 0 otherwise.
                        setArgs5 { (if (activity.isSingleClip()) 1 else 0).toString() }
                        setArgs6 { type.toString() }
                    }
                }
                3 -> {
                    track {
                        setEventName("bbq.video-cut.timeline.sequence.click")
                        setEventType(EventType.EVENT_TYPE_CLICK)
                        setArgs5 { (if (activity.isSingleClip()) 1 else 0).toString() }
                    }
                }
            }
        }

        /**
         * Seeking to the handle time lets the preview show the frame at the edge being dragged.
         */
        override fun onLeftHandleMoved(time: Long) {
            activity.videoPlayer.seekTo(time)
        }

        override fun onRightHandleMoved(time: Long) {
            activity.videoPlayer.seekTo(time)
        }

        override fun onVernierMoved(progress: Long) {
            // Range playback restarts at the new vernier position and keeps the same end time.
            if (activity.isRangePlaying()) {
                activity.playRange(
                    progress,
                    activity.findViewById<VideoCropEditorView>(R.id.videoEditorView).endTime
                )
            }
            track {
                setEventName("bbq.video-cut.timeline.vernier.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                setArgs5 { (if (activity.isSingleClip()) 1 else 0).toString() }
                setArgs6 { progress.microsToSeconds().toString() }
            }
        }
    }
}
