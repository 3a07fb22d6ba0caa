/*
 * Runs the duration trimming screen: a crop editor view over the current edit's clips, time
 * labels, a play button and cancel and done buttons. onViewCreated reads the arguments from
 * newInstance, and once the root layout is laid out resetDuration fills the editor and hooks its
 * CropCallback. That callback drives the PlayerController and reports ranges through
 * DurationCallback. The activity's playback callbacks (onProgress, onPlay, onReset) switch the
 * editor between a cursor-only view and the range view. Leaving goes through confirmExit, which
 * asks for confirmation only after a handle was dragged.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment.edit

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.R
import app.common.EditTaskManager
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.core.extension.makeInvisible
import com.bilibili.bbq.core.extension.makeVisible
import com.bilibili.bbq.core.extension.whenLaidOut
import com.bilibili.bbq.editor.clip.widget.AnotherVideoCropEditorView
import com.bilibili.bbq.editor.clip.widget.CropCallback
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity
import com.bilibili.bbq.editor.videoeditor.home.fragment.BaseVideoEditFragment
import com.bilibili.bbq.editor.videoeditor.home.fragment.captureedit.CaptureEditDialog
import com.bilibili.bbq.editor.videoeditor.home.fragment.captureedit.toVideoSequenceList
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import tv.danmaku.android.log.BLog

/**
 * 编辑界面--时长裁剪
 */
class DurationEditFragment : BaseVideoEditFragment() {
    /**
     * Taken from EditTaskManager in onViewCreated and read later by ApplyDurationRunnable, so it
     * must be set before that runnable runs.
     */
    private lateinit var currentEditInfo: EditVideoInfo
    /**
     * A value of 1 or 2 selects the sticker or text wording in updateLabels; any other value gets
     * the generic wording.
     */
    private var stickerType = 1
    /**
     * Start and end, in microseconds, from the arguments. Nothing here copies the handle positions
     * into it, so saveAndFinish reports the range the screen opened with.
     */
    private var clipRange: Pair<Long, Long>? = null
    private var sourceType = 1
    /**
     * The owner must assign this before the play button or any crop callback fires; otherwise the
     * lateinit access throws.
     */
    lateinit var playerController: CaptureEditDialog.PlayerController
    /**
     * Optional; when it is unset, every range result is dropped.
     */
    private var callback: DurationCallback? = null
    /**
     * Only onRegionChanged sets this, and it decides whether confirmExit shows the give-up dialog.
     */
    private var edited = false
    private var seeking = false

    companion object Factory {
        /**
         * Packs the sticker type, playhead position and selected range into arguments; the range
         * goes in as Serializable, which kotlin.Pair implements.
         */
        fun newInstance(
            sticker: Int,
            duration: Pair<Long, Long>,
            currentPlayTime: Long
        ): DurationEditFragment {
            val bundle = Bundle()
            bundle.putInt("sticker", sticker)
            bundle.putLong("current_play_time", currentPlayTime)
            bundle.putSerializable("resource_duration", duration)

            val fragment = DurationEditFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * onDurationChanged reports live handle changes and the range on exit; onRangeSelected reports
     * the final range when Done is pressed.
     */
    interface DurationCallback {
        fun onDurationChanged(startTime: Long, endTime: Long)
        fun onRangeSelected(range: Pair<Long, Long>)
    }

    fun setCallback(callback: DurationCallback) {
        this.callback = callback
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_duration_fragment
    }

    override fun onArgumentsRead(params: Bundle) {
        super.onArgumentsRead(params)
        //点击播放/暂停
        requireView().findViewById<ImageView>(R.id.playState)!!.setOnClickListener {
            val isPlaying = requireView().findViewById<ImageView>(R.id.playState)!!.isSelected
            if (isPlaying) {
                playerController.pausePlayback()
            } else {
                playerController.playRange(
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getCursorTime(),
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getVideoEndTime(),
                    true
                )
            }
        }
    }

    override fun createPresenter(): DurationPresenter {
        return DurationPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentEditInfo = EditTaskManager.getInstance().currentVideoInfo

        // sticker is read with !!, so the fragment must come from newInstance or carry equivalent
        // arguments.
        stickerType = arguments!!.getInt("sticker")
        if (arguments?.getSerializable("resource_duration") != null) { //有可能null
            clipRange = arguments?.getSerializable("resource_duration") as Pair<Long, Long>
        }

        bindBottomButtons()
        // When a range was passed, the labels are filled right away, before the editor has
        // received its data.
        if (clipRange != null) {
            val pair = clipRange
            updateLabels(pair!!.second - pair.first, true)
        }
        requireView().findViewById<LinearLayout>(R.id.rootContainer)!!.whenLaidOut {
            resetDuration()
        }
        (activity as VideoEditActivity).setEditListenerInternal(this);
    }

    private fun bindBottomButtons() {
        //取消
        requireView().findViewById<ImageView>(R.id.imv_bottom_cancel)!!.setOnClickListener { confirmExit() }

        //完成
        requireView().findViewById<ImageView>(R.id.imv_bottom_done)!!.setOnClickListener {
            // Done hands back the handles' current start and end, not clipRange, and then returns
            // to the duration screen.
            callback?.onRangeSelected(
                Pair(
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getStartTime(),
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getEndTime()
                )
            )
            editActivity?.backToDuration()
        }
    }

    /**
     * Both cancel and give-up use this. It reports clipRange with 0 for a missing end and then
     * returns to the duration screen.
     */
    private fun saveAndFinish() {
        callback?.onDurationChanged(clipRange?.first ?: 0, clipRange?.second ?: 0)
        editActivity?.backToDuration()
    }

    private fun resetDuration() {

        val videoEditorView =
            requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!

        // Times are in microseconds because the labels divide by 1,000,000, so the shortest
        // selectable range is one second.
        videoEditorView.minDuration = 1000000
        videoEditorView.setView(42)

        BLog.e(tag, "reDuration first:" + clipRange!!.first + "second:" + clipRange!!.second)

        if (clipRange == null) {
            clipRange = Pair(0, 0)
        }


        // The data is applied 100 ms after this call, so the setProgress call below reaches the
        // view first.
        videoEditorView.postDelayed(
            ApplyDurationRunnable(
                videoEditorView,
                this
            ), 100
        )
         requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.setProgress(
            arguments!!.getLong(
                "current_play_time",
                0
            )
        )
        videoEditorView.cropCallback = object : CropCallback {
            override fun onCursorMoved(cursor: Long) {
                updateLabels(cursor, true)
            }

            override fun onSelectionChanged(handleType: Int) {
                playerController.pausePlayback()
            }

            // When a handle is moved, the screen is marked edited, playback restarts from the
            // cursor to the video end, and the new start and end go to the callback.
            override fun onRegionChanged(handleType: Int) {
                seeking = true
                edited = true
                playerController.playRange(
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getCursorTime(),
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getVideoEndTime(),
                    false
                )
                //callback of returning clip range
                callback?.onDurationChanged(
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getStartTime(),
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getEndTime()
                )
            }

            // Dragging the in or out point seeks the player to that handle's time; only the out
            // point also refreshes the duration label.
            override fun onInPointChanged(startTime: Long) {
                //seek when slide
                playerController.seekTo(startTime)
            }

            override fun onOutPointChanged(endTime: Long) {
                //seek when slide & update label
                playerController.seekTo(endTime)
                updateLabels(
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getEndTime() - requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getStartTime(),
                    true
                )
            }

            // When the playhead is released, playback resumes from that time to the video end.
            override fun onPlayheadSeeked(cursorTime: Long) {
                //start playing when handle released
                playerController.playRange(
                    cursorTime,
                    requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getVideoEndTime(),
                    false
                )
            }
        }
    }

    //更新剪裁时间
    private fun updateLabels(cursorTime: Long, showCursor: Boolean) {
        //保留1位小数
        var df = DecimalFormat(".0", DecimalFormatSymbols(Locale.US))
        // Each end is rounded to one decimal before subtracting, so the duration matches the shown
        // times. For example, start 1,240,000 gives 1.2 and end 3,560,000 gives 3.6, so the label
        // reads 2.4s.
        val startTime =
            df.format(requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getStartTime() * 1.0f / (1000 * 1000)).toFloat()

        df = DecimalFormat(".0", DecimalFormatSymbols(Locale.US))
        val endTime =
            df.format(requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getEndTime() * 1.0f / (1000 * 1000)).toFloat()
        val duration = endTime - startTime
        requireView().findViewById<TextView>(R.id.startTimeView)!!.text =
            String.format("%.1f", requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getStartTime() / (1000.0f * 1000.0f))
        requireView().findViewById<TextView>(R.id.endTimeView)!!.text =
            String.format("%.1f", requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getEndTime() / (1000.0f * 1000.0f))

        // Each time label is moved to the x position of its handle.
        requireView().findViewById<TextView>(R.id.startTimeView)!!.x = requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getStartPos()
        requireView().findViewById<TextView>(R.id.endTimeView)!!.x = requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getEndPos()

        //更新时长提示
        val text: String = when {
            // When showCursor is true the selected duration is shown; when false a tap prompt is
            // shown instead, which onProgress uses during playback.
            showCursor -> String.format(
                when (stickerType) {
                    1 -> "已选取贴纸持续时间 %.1fs"
                    2 -> "已选取文字持续时间 %.1fs"
                    else -> "已选取 %.1fs"
                }, duration
            )
            else -> when (stickerType) {
                1 -> "点击贴纸设置时长"
                2 -> "点击文字设置时长"
                else -> "点击文字设置时长"
            }
        }


        requireView().findViewById<TextView>(R.id.clipDurationView)!!.text = text
    }

    /**
     * On playback progress the play button is marked as playing and only the cursor is shown at
     * curTime. The duration gives way to the prompt and the range times are hidden.
     */
    override fun onProgress(curTime: Long) {
        super.onProgress(curTime)
        BLog.e(tag, "curTime:${curTime}")
        requireView().findViewById<ImageView>(R.id.playState)!!.isSelected = true
        //画面只显示游标
        requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.setCursorOnly(true)
        requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.setProgress(curTime)
        updateLabels(0, false)
        //画面隐藏总剪裁区域时间
        requireView().findViewById<TextView>(R.id.startTimeView)!!.makeInvisible()
        requireView().findViewById<TextView>(R.id.endTimeView)!!.makeInvisible()
    }

    /**
     * Reverses onProgress: it clears the playing state and shows the range again together with its
     * time labels.
     */
    override fun onPlay() {
        super.onPlay()
        requireView().findViewById<ImageView>(R.id.playState)!!.isSelected = false

        //画面显示时间剪裁区域
        requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.setCursorOnly(false)
        requireView().findViewById<TextView>(R.id.startTimeView)!!.makeVisible()
        requireView().findViewById<TextView>(R.id.endTimeView)!!.makeVisible()
    }

    /**
     * Refreshes the labels with the selected length, then returns the base class result.
     */
    override fun isPlaying(): Boolean {
        BLog.e(tag, "onVideoEOF")
        updateLabels(
            requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getEndTime() - requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getStartTime(),
            true
        )
        return super.isPlaying()
    }

    /**
     * Every query starts confirmExit, which may leave the screen at once or show the dialog, and
     * the answer is always true.
     */
    override fun isActive(): Boolean {
        //没有编辑过，不做check
        confirmExit()
        return true
    }

    /**
     * Keeps the view and the fragment so the posted call reads currentEditInfo and clipRange when
     * it runs, not when it is posted.
     */
    private class ApplyDurationRunnable internal constructor(
        private val view: AnotherVideoCropEditorView,
        private val fragment: DurationEditFragment
    ) : Runnable {

        override fun run() {
            view.setVideoData(
                fragment.currentEditInfo.toVideoSequenceList(),
                fragment.clipRange,
                true
            )
        }
    }

    /**
     * An unedited screen exits straight away. An edited one shows a give-up dialog, and if the
     * activity is gone or finishing, nothing happens.
     */
    private fun confirmExit() {
        //编辑过才显示dialog，否则不显示dialog，直接取消
        if (edited) {
            if (activity != null && !activity!!.isFinishing) {
                BaseAlertDialog.Builder(activity)
                    .setTitle(R.string.bbq_editor_video_is_or_not_filter_give_up)
                    .setCancelable2(true)
                    .setNegativeButton(
                        R.string.bbq_editor_video_cancel,
                        NoOp_OnClick_Listener
                    )
                    .setPositiveButton(R.string.bbq_editor_video_give_up,
                        DialogInterface.OnClickListener { _, _ ->
                            saveAndFinish()
                        })
                    .create().show()
            }
        } else {
            saveAndFinish()
        }
    }

    /**
     * Does nothing on the negative button, so the range and the screen stay as they are.
     */
    private object NoOp_OnClick_Listener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }


    /**
     * After a reset, the labels are refreshed with the current selection length.
     */
    override fun onReset() {
        super.onReset()
        updateLabels(
            requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getEndTime() - requireView().findViewById<AnotherVideoCropEditorView>(R.id.videoEditorView)!!.getStartTime(),
            true
        )
    }
}
