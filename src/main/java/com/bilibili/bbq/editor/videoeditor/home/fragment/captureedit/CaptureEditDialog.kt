/*
 * Shows a bottom sheet where the user picks a time range of the current video edit and previews it
 * looping, then either commits or rolls back that choice. Once the view is laid out it clones the
 * shared EditTaskManager video info into a working copy and a backup, sets up the crop view from
 * the parent panel's clipTimes and starts preview playback through PlayerController. Crop view
 * callbacks drive the player, and player progress flows back to the crop view through onProgress.
 * Done writes the working copy and new clipTimes to the task and the parent panel, and Cancel
 * writes the backup; both then dismiss, and onDestroy tells the parent the edit has finished.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment.captureedit

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bilibili.qing.R
import app.common.EditTaskManager
import app.common.PlaybackListener

import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.core.extension.whenLaidOut
import com.bilibili.bbq.editor.clip.widget.CropCallback
import com.bilibili.bbq.editor.clip.widget.VideoCropEditorView
import com.bilibili.bbq.editor.utils.adjustMultiClipInfo
import com.bilibili.bbq.editor.utils.duration
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment as VideoEditControlPanelFragment
import com.bilibili.bbq.statistics.track.EventType
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import tv.danmaku.android.log.BLog

/**
 * Must be hosted as a child of the control panel fragment inside a VideoEditActivity, because
 * several members cast parentFragment and activity to those types without checking.
 */
class CaptureEditDialog : BottomSheetDialogFragment(), View.OnClickListener, PlaybackListener{

    companion object {
        /**
         * Takes no arguments; all state is read from the parent fragment and EditTaskManager once
         * the view is laid out.
         */
        fun createInstance(): CaptureEditDialog {
            return CaptureEditDialog()
        }
    }

    /**
     * Casts on every access, so a different parent fragment throws ClassCastException.
     */
    private val controlPanel: VideoEditControlPanelFragment
        get() = parentFragment as VideoEditControlPanelFragment

    /**
     * Reads and writes go straight to the parent panel; the getter asserts non-null, so the panel
     * must hold clipTimes before setupCropView runs.
     */
    private var clipTimes: Pair<Long, Long> //当前裁剪的范围
        get() = controlPanel.clipTimes!!
        set(value) {
            controlPanel.clipTimes = value
        }

    private var bottomSheetView: View? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private lateinit var videoCropView: VideoCropEditorView

    private lateinit var cancelButton: ImageView//取消
    private lateinit var doneButton: ImageView//完成

    private lateinit var currentEditInfo: EditVideoInfo//播放器用的视频信息
    private lateinit var backUpEditInfo: EditVideoInfo//初始化时的数据，用于回滚

    /**
     * Public lateinit that the host must assign before layout, playback callbacks or clicks, or
     * those paths throw UninitializedPropertyAccessException.
     */
    lateinit var playerController: PlayerController

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && !activity!!.isFinishing) {
            (activity as VideoEditActivity).setPlayButtonVisible(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bbq_editor_capture_edit_clip_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews(view)
    }

    private fun bindViews(view: View) {
        cancelButton = view.findViewById(R.id.imv_bottom_cancel)!!
        doneButton = view.findViewById(R.id.imv_bottom_done)!!
        videoCropView = view.findViewById(R.id.videoEditorView)!!
        cancelButton.setOnClickListener(this)
        doneButton.setOnClickListener(this)

        // currentEditInfo and backUpEditInfo are only assigned inside this block, so a click or
        // state save before it runs would hit uninitialized lateinit fields.
        view.whenLaidOut {
            val editInfo = EditTaskManager.getInstance().currentVideoInfo
            currentEditInfo = editInfo.clone()
            backUpEditInfo = editInfo.clone()
            // Only the working copy gets the panel's originalClippedInfo; the backup keeps the
            // info as it was when the dialog opened, for Cancel.
            currentEditInfo.restoreOriginalClippedInfo(controlPanel.originalClippedInfo)

            setupCropView()

            //设置播放器播放裁剪后的数据
            EditTaskManager.getInstance().currentTask.setVideoInfo(currentEditInfo)
            EditTaskManager.getInstance().commitPreview()
            playerController.refreshPlayer()
            playerController.playRange(videoCropView.startTime, videoCropView.endTime, true)

            //结束时恢复
            EditTaskManager.getInstance().currentTask.setVideoInfo(editInfo)
            EditTaskManager.getInstance().commitPreview()
        }
    }

    private fun setupCropView() {
        // Same lower bound that updateClipDuration clamps the label to.
        videoCropView.minDuration = 5000000L
        videoCropView.setView(42)
        videoCropView.setVideoDataWithRange(currentEditInfo.toVideoSequenceList(), clipTimes, true)
        // Starting a selection pauses playback; moving the region or in point replays once from
        // the new start; cursor and playhead moves seek; out point changes only update the
        // duration label.
        videoCropView.cropCallback = object : CropCallback {
            override fun onOutPointChanged(duration: Long) {
                updateClipDuration(duration)
            }

            override fun onSelectionChanged(type: Int) {
                playerController.pausePlayback()
            }

            override fun onRegionChanged(type: Int) {
                playerController.playRange(videoCropView.startTime, videoCropView.endTime, false)
            }

            override fun onCursorMoved(time: Long) {
                playerController.seekTo(time)
            }

            override fun onPlayheadSeeked(time: Long) {
                playerController.seekTo(time)
            }

            override fun onInPointChanged(start: Long) {
                playerController.playRange(start, videoCropView.endTime, false)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0f)
        }
        // Outside taps do not cancel; the touch_outside listener in initBottomSheetView moves the
        // timeline to the selection end instead.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        if (view != null) {
            (view!!.parent as View).setBackgroundColor(Color.TRANSPARENT)
        }
        // Order matters: initBottomSheetView sets bottomSheetView, which attachBottomSheetCallback
        // needs. Both null checks keep repeated onStart calls from adding a second listener.
        initBottomSheetView()
        attachBottomSheetCallback()
    }

    private fun initBottomSheetView() {
        if (bottomSheetView == null) {
            val dialog = dialog
            if (dialog != null) {
                dialog.findViewById<View>(R.id.touch_outside)!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (activity as VideoEditActivity).onTimelinePosition(videoCropView.endTime)
                    }
                })
                bottomSheetView = dialog.findViewById(R.id.design_bottom_sheet)
            }

        }
    }

    private fun attachBottomSheetCallback() {
        if (bottomSheetView != null && bottomSheetBehavior == null && bottomSheetView != null) {
            // If BottomSheetBehavior.from throws, the exception is printed and bottomSheetBehavior
            // stays null, so the next onStart tries again.
            bottomSheetView!!.post {
                try {
                    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView!!)
                    if (bottomSheetBehavior != null) {
                        bottomSheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                            override fun onStateChanged(bottomSheet: View, newState: Int) {
                                // the sheet must not be dragged away, push it back when a drag starts
                                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                    if (bottomSheetBehavior != null) {
                                        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
                                    }
                                }
                            }

                            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            doneButton.id -> {
                currentEditInfo.setIsEdited(true)
                // Writes the chosen range back to the parent before the sequence is built and
                // applied to the working copy.
                clipTimes = Pair(videoCropView.startTime, videoCropView.endTime)
                val sequence = videoCropView.buildSequence()
                currentEditInfo.bClipList.adjustMultiClipInfo(sequence)
                EditTaskManager.getInstance().currentTask.setVideoInfo(currentEditInfo)
                EditTaskManager.getInstance().commitPreview()
                // The panel receives the info read back from EditTaskManager after the commit.
                controlPanel.applyEditInfo(EditTaskManager.getInstance().currentVideoInfo)
                playerController.refreshPlayer()
                // Replays the result from 0 to the new total duration, looping.
                playerController.playRange(0L, videoCropView.currentDuration, true)
                // Each argument is 1 when that handle is not being dragged at the moment Done is
                // tapped, else 0.
                trackEvent("bbq.video-edit.cut.finish.click", EventType.EVENT_TYPE_CLICK) {
                    setArgs5 { if (!videoCropView.isSelectionDragging()) 1 else 0 }
                    setArgs6 { if (!videoCropView.isCursorDragging()) 1 else 0 }
                }
            }
            cancelButton.id -> {
                // Restores the backup to both the task and the panel and replays its full
                // duration, looping.
                EditTaskManager.getInstance().currentTask.setVideoInfo(backUpEditInfo)
                EditTaskManager.getInstance().commitPreview()
                controlPanel.applyEditInfo(backUpEditInfo)
                playerController.refreshPlayer()
                playerController.playRange(0, backUpEditInfo.bClipList.duration(), true)
            }
        }
        // Every click, whatever its id, dismisses after 100 ms; Handler() binds to the looper of
        // the calling thread, here the click's main thread.
        Handler().postDelayed({
            dismiss()
        }, 100)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Applies the current crop like Done, but without updating clipTimes, setting the edited
        // flag or refreshing the player.
        currentEditInfo.bClipList.adjustMultiClipInfo(videoCropView.buildSequence())
        EditTaskManager.getInstance().currentTask.setVideoInfo(currentEditInfo)
        EditTaskManager.getInstance().commitPreview()
        controlPanel.applyEditInfo(EditTaskManager.getInstance().currentVideoInfo)
    }

    override fun onDestroy() {
        (parentFragment as VideoEditControlPanelFragment).run {
            // Runs on every destroy, whether the dialog closed by Done, Cancel or otherwise.
            onCaptureEditFinished()
        }
        super.onDestroy()
    }

    private fun updateClipDuration(duration: Long) {
        // Keeps the value between 5000000 and 60000000, e.g. 3000000 becomes 5000000 and 75000000
        // becomes 60000000.
        val clipDuration = Math.min(Math.max(duration, 5000000L), 60000000L)
        // Divides by 1000000 with one decimal, e.g. 12340000 is shown as "12.3s".
        requireView().findViewById<TextView>(R.id.clipDurationView)!!.text = "已选取 %.1fs".format(clipDuration.toFloat() / 1000000)
    }


    override fun onProgress(curTime: Long) {
        BLog.e("xxx", "curTime=" + curTime)
        // Moves the crop view's progress marker to the player's current time.
        videoCropView.setProgress(curTime)
    }

    override fun onPlay() {
    }

    override fun onSeek(curTime: Long) {
    }

    override fun onReset() {
    }

    override fun isPlaying(): Boolean {
        // Each query restarts looping playback of the selected range and always reports false.
        playerController.playRange(videoCropView.startTime, videoCropView.endTime, true)
        return false
    }

    override fun onRangeChanged(startTime: Long, endTime: Long) {
    }

    /**
     * Implemented by the host; these four calls are the only way the dialog controls playback.
     */
    interface PlayerController {
        fun seekTo(time: Long)
        fun playRange(startTime: Long, endTime: Long, loop: Boolean)
        fun refreshPlayer()
        fun pausePlayback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
