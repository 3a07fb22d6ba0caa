/*
 * Hosts the trimming step that runs before the full editor. The user can trim the selected clips
 * on a timeline, reorder them, set a global or per-clip speed, and choose an output aspect ratio.
 * onExtrasRead loads an EditVideoInfo from the intent, and initContent wires the views.
 * initStreamingVideo turns the selected videos into BClip objects and builds the first preview.
 * Every later edit first changes clipList or editVideoInfo, then rebuilds the NvsStreamingVideo
 * timeline through prepareTimeline, then restarts playback with playRange. The playing flag and
 * playRate are shared across all of these paths, and nvsStreamingVideo and liveWindow must be
 * assigned before the first prepareTimeline call.
 */
package com.bilibili.bbq.editor.clip

import com.bilibili.qing.R

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ToolbarHelper as BaseToolbar
import app.common.ClipRatioAdapter
import app.common.ClipRatios
import app.common.ClipSelectedAdapter
import app.common.CornerRadii
import app.common.EditDataConverter2
import app.common.ForegroundTracker
import app.common.NetworkActivity
import app.common.PageStatsProvider
import app.common.TimelineBuilder
import app.common.VideoEngine
import app.common.VideoEngineBase
import app.common.solidColor as setSolidColor
import app.common.render as toRadiiArray
import com.bilibili.bbq.core.extension.color
import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.core.extension.drawable
import com.bilibili.bbq.core.extension.isNotNull
import com.bilibili.bbq.core.extension.isVisible
import com.bilibili.bbq.core.extension.locationInWindow
import com.bilibili.bbq.core.extension.makeGone
import com.bilibili.bbq.core.extension.makeInvisible
import com.bilibili.bbq.core.extension.makeVisible
import com.bilibili.bbq.core.extension.dialog
import com.bilibili.bbq.core.extension.track
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.core.extension.whenLaidOut
import com.bilibili.bbq.core.extension.withMargins
import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.capture.widget.VideoSpeedView
import com.bilibili.bbq.editor.clip.widget.ClipItem
import com.bilibili.bbq.editor.clip.widget.VideoCropEditorView
import com.bilibili.bbq.editor.material.bean.TemplateStickerBean
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import com.bilibili.bbq.editor.mediapicker.ui.widget.ItemDragCallback
import com.bilibili.bbq.editor.mediapicker.ui.widget.RatioRelativeLayout
import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.utils.updateGlobalSpeed
import com.bilibili.bbq.editor.utils.findClipIndex
import com.bilibili.bbq.editor.utils.restoreFromStageClip
import com.bilibili.bbq.editor.utils.setGlobalSpeed
import com.bilibili.bbq.editor.utils.setSpecifiedSpeed
import com.bilibili.bbq.editor.utils.splitForThemeMode
import com.bilibili.bbq.editor.utils.toSingleClipMode
import com.bilibili.bbq.editor.utils.toVideoSequenceList
import com.bilibili.bbq.editor.utils.duration
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditDialogUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoResolutionUtil
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.editdata.PointF
import com.bilibili.bbq.editor.videoeditor.editdata.Size
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip
import com.bilibili.bbq.nvs.ui.LiveWindow
import com.bilibili.bbq.statistics.track.EventType
import com.facebook.drawee.view.StaticImageView
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsVideoClip
import java.io.Serializable
import java.util.Collections
import kotlin.math.min
import app.common.IndexCallback
import app.common.VideoEditorLauncher
import com.bilibili.bbq.core.extension.toast
import com.bilibili.bbq.editor.clip.widget.CropCallback
import com.bilibili.bbq.editor.clip.widget.EditorSequence
import com.bilibili.bbq.editor.utils.adjustMultiClipInfo
import com.bilibili.bbq.editor.utils.microsToSeconds
import com.bilibili.bbq.editor.utils.toEditData

/**
 * Implements PageStatsProvider through getEventId, getPageName, isTrack and getArgs near the end
 * of the class.
 */
class MediaClipActivity : NetworkActivity(), PageStatsProvider {
    /**
     * Assigned only in onExtrasRead, and only after the engine starts, so the isInitialized checks
     * in initContent and onResume use it as the marker for a usable screen.
     */
    internal lateinit var editVideoInfo: EditVideoInfo

    /**
     * Re-read on every access rather than cached, so code that reads it after initStreamingVideo
     * replaces bClipList sees the new list.
     */
    internal val clipList: List<BClip>
        get() = editVideoInfo.editVideoClip.bClipList

    /**
     * Reads through nvsStreamingVideo, so this must not run before that lateinit field is
     * assigned.
     */
    private fun timelineOrNull(): NvsTimeline? = nvsStreamingVideo.nvsTimeline
    private val timeline get() = timelineOrNull()
    /**
     * Set to true only by playRange and to false only by pausePlayback; speed, ratio and timeline
     * callbacks check it to decide whether to restart playback.
     */
    internal var playing = false
    private var clipReady = false
    /**
     * Set to true only after the first timeline builds in initStreamingVideo; onResume checks it
     * before starting any preview.
     */
    private var loaded = false
    /**
     * When this is true, onResume starts single-select playback once and then clears the flag.
     */
    private var pendingPreview = false
    /**
     * Global speed multiplier. Per-clip rates are compared against it, so a clip at 2.0 under a
     * global 1.0 counts as twice as fast.
     */
    internal var playRate = 1.0
    /**
     * Snapshot of each clip's (startTime, endTime), taken on entering single-clip mode and handed
     * to restoreFromStageClip on leaving it.
     */
    private lateinit var stageClipList: List<Pair<Long, Long>>
    private var selectedIndex = 0
    private lateinit var selectedMediaList: ArrayList<ImageItem>
    /**
     * Posts the 5000 ms auto-hide of the speed panel; removeCallbacksAndMessages(null) drops every
     * pending post at once.
     */
    private val handler = Handler()
    private lateinit var selectedMediaAdapter: ClipSelectedAdapter
    private lateinit var clipRatioAdapter: ClipRatioAdapter
    /**
     * Starts as the adapter's item 0, which matches selectedClipRatioIndex = 0.
     */
    private lateinit var selectedClipRatio: ClipRatios.ClipRatio
    private lateinit var nvsStreamingVideo: NvsStreamingVideo
    private lateinit var liveWindow: LiveWindow
    /**
     * Set by the move listener. dragFrom keeps the from-index of the first move while reordering
     * stays true, and dragTo takes the to-index of each latest move.
     */
    internal var reordering = false
    private var dragFrom = -1
    private var dragTo = -1
    /**
     * togglePanel ignores calls while this animator is still running.
     */
    private var panelAnimator: ObjectAnimator? = null
    /**
     * A non-null value switches on template mode (see hasTemplate). That mode hides the media list
     * and reshapes the clip list in trimLastClip.
     */
    private var themeBean: TemplateThemeBean? = null
    /**
     * Position in clipRatioAdapter; ClipRatioListener compares against it to skip reselecting the
     * same ratio.
     */
    private var selectedClipRatioIndex = 0

    override fun getLayoutId(): Int = R.layout.bbq_editor_activity_new_media_clip

    override fun shouldUseLightStatusBar(): Boolean = false

    /**
     * The back icon goes through onBackPressed, so it also shows the discard dialog instead of
     * finishing directly.
     */
    override fun createToolbar(): Toolbar {
        return BaseToolbar.Builder(this)
            .setHideNavigation(true)
            .addClickListener(R.id.toolbar_back, View.OnClickListener { onBackPressed() })
            .build()
    }

    override fun onExtrasRead(extras: Bundle?) {
        // If the engine can't start, an error dialog appears and the extras are not read, so the
        // lateinit fields stay unset and the screen stops there (initContent and onResume return).
        if (!VideoEngine.initialize(ForegroundTracker.getAppContext())) {
            EditDialogUtil.showErrorDialog(this, R.string.video_edit_failed_dlg_msg_cpu_not_supported)
            return
        }
        // These casts are non-null, so a missing media list or edit info throws here. Only the
        // template extra may be absent.
        selectedMediaList = intent.getSerializableExtra(KEY_MEDIA_LIST) as ArrayList<ImageItem>
        editVideoInfo = intent.getSerializableExtra(KEY_EDIT_INFO) as EditVideoInfo
        themeBean = intent.getSerializableExtra(KEY_TEMPLATE) as TemplateThemeBean?
        if (editVideoInfo.videoList.isNullOrEmpty()) {
            throw IllegalArgumentException("must hav one or more selected media")
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // Stops here when onExtrasRead returned early, because every later step reads
        // editVideoInfo or selectedMediaList.
        if (!::editVideoInfo.isInitialized) return
        initRatioList()
        initSelectedMediaList()
        // Gives the next button a yellow background with 13 dp rounded corners.
        findViewById<TextView>(R.id.nextStepView)!!.run {
            background = GradientDrawable().apply {
                gradientType = GradientDrawable.LINEAR_GRADIENT
                shape = GradientDrawable.RECTANGLE
                setSolidColor(color(this@MediaClipActivity, R.color.bbq_yellow))
                cornerRadii = CornerRadii().apply { setDefaultRadius(dp2px(this@MediaClipActivity, 13f)) }.toRadiiArray()
            }
        }
        findViewById<TextView>(R.id.nextStepView)!!.setOnClickListener(NextClickListener(this))
        findViewById<ImageView>(R.id.chooseFrameRatioButton)!!.setOnClickListener {
            // selectedIndex starts at 0, so this check only blocks the panel when the field holds
            // a negative value.
            if (selectedIndex < 0) return@setOnClickListener
            togglePanel(true)
            track(SetSizeTracker)
        }
        findViewById<ImageView>(R.id.toRatioView)!!.setOnClickListener { togglePanel(false) }
        // The flag on is true when the speed panel is hidden, meaning this click opens it. Opening
        // posts a 5 s auto-hide; closing removes every pending post on the handler.
        findViewById<ImageView>(R.id.toSpeedView)!!.setOnClickListener {
            val on = !findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.isVisible()
            if (on) {
                findViewById<ImageView>(R.id.toSpeedView)!!.setImageDrawable(drawable(R.drawable.bbq_ic_speed_on))
                findViewById<TextView>(R.id.toSpeedLabel)!!.setText(R.string.label_speed_on)
                handler.postDelayed(FunctionRunnable(SpeedViewHider3(this)), 5000)
            } else {
                findViewById<ImageView>(R.id.toSpeedView)!!.setImageDrawable(drawable(R.drawable.bbq_ic_speed_off))
                findViewById<TextView>(R.id.toSpeedLabel)!!.setText(R.string.label_speed_off)
                handler.removeCallbacksAndMessages(null)
            }
            // The panel's selection is reset before each toggle, so it opens without the previous
            // highlight state.
            findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.reset()
            findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.toggle()
            trackEvent("bbq.video-cut.speed.entrance.click", EventType.EVENT_TYPE_CLICK, ShowingStateTracker(on))
        }
        findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.setOnSelectedListener { pos, speed, audioSpeed ->
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(FunctionRunnable(SpeedViewHider2(this)), 5000)
            // Rejects a speed that would make the result shorter than 1000000. For example, a
            // total duration of 1500000 at speed 2.0 gives 750000, so a toast appears and false
            // goes back to the speed view.
            if (clipList.duration() / speed < 1000000) {
                showToast("视频时长不足")
                return@setOnSelectedListener false
            }
            // In single-clip mode only the clip under the editor's in point gets the speed.
            // Otherwise the global playRate changes and the speed goes to every clip along with
            // the audio speed.
            val singleSelected = isSingleSelectShown()
            if (singleSelected) {
                val seq = findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.buildSequence()
                val index = clipList.findClipIndex(seq.inPair.first)
                findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.setSpeedAt(index, speed)
                clipList.setSpecifiedSpeed(index, speed)
            } else {
                playRate = speed
                findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.setSpeedForAll(speed)
                clipList.setGlobalSpeed(speed, audioSpeed)
            }
            // Stickers, music and effects are re-rated first, then the timeline is rebuilt. If
            // playing, playback restarts over the crop range; if not, the preview seeks to 0.
            applyPlayRate(speed)
            prepareTimeline()
            if (playing) playCropRange(singleSelected) else seekTo(0, false)
            trackEvent("bbq.video-cut.speed.select.click", EventType.EVENT_TYPE_CLICK, PositionTracker(pos))
            return@setOnSelectedListener true
        }
        // Setup is deferred until the wrapper is laid out, when its width and height are known.
        findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.whenLaidOut(f = VideoEditorSetup(this))
    }

    /**
     * Forwards engine playback progress to the timeline cursor; onResume registers it on each
     * resume.
     */
    internal val progressListener = object : VideoEngineBase.ProgressCallback<Any?> {
        override fun onProgress(mediaObject: Any?, progress: Long) {
            findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.setProgress(progress)
        }
    }
    internal val playbackListener = ReloadCallback(this)

    /**
     * Rebuilds the sticker and music lists from their clone lists on every call rather than
     * editing the current entries. The base for each speed is therefore always the clone, and
     * successive speed changes do not stack. Effect clips have no clone list and are updated in
     * place.
     */
    private fun applyPlayRate(speed: Double) {
        editVideoInfo.editFxStickerClipList?.clear()
        editVideoInfo.stickerClipListClone?.forEach {
            val clone = it.copy()
            clone.setPlayRate(speed.toFloat())
            editVideoInfo.editFxStickerClipList?.add(clone)
        }
        editVideoInfo.editorMusicInfo?.bMusicList?.clear()
        editVideoInfo.editorMusicInfo?.bMusicListClone?.forEach {
            val bMusic = it.clone()
            bMusic.playRate = speed
            bMusic.updateByPlayRate()
            editVideoInfo.editorMusicInfo.bMusicList.add(bMusic)
        }
        editVideoInfo.effectClipList?.forEach { it.setPlayRate(speed.toFloat()) }
    }

    override fun onResume() {
        super.onResume()
        if (!::editVideoInfo.isInitialized) return
        VideoEngine.getInstance().setProgressCallback(progressListener)
        VideoEngine.getInstance().setCaptureListener(playbackListener)
        // Autoplay on resume needs all four conditions: not already playing, first load done, a
        // timeline present, and a pending preview.
        if (!playing && loaded && isNotNull(timeline) && pendingPreview) {
            pendingPreview = false
            playCropRange(singleSelect = true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Closing the speed panel also cancels its pending auto-hide, so that callback cannot fire
        // while paused.
        hideSpeedPanel()
        if (playing) {
            pausePlayback()
            // Shows the play icon again. pausePlayback already does this; the line repeats the
            // same state.
            findViewById<ImageView>(R.id.videoPlayIconView)!!.makeVisible()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending speed-panel hide so it cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null)
        if (playing) {
            pausePlayback()
        }
        // nvsStreamingVideo is only assigned in initStreamingVideo, so the callbacks are released
        // only if that ran.
        if (::nvsStreamingVideo.isInitialized) nvsStreamingVideo.releaseCallbacks()
    }

    override fun onBackPressed() {
        dialog(DiscardDialogSetup(this))
    }

    /**
     * Prepares editVideoInfo, creates the streaming wrapper, then loads BClip objects for
     * singleSelectVideoList. All later setup happens in the onLoaded callback.
     */
    internal fun initStreamingVideo() {
        editVideoInfo.prepare()
        nvsStreamingVideo = NvsStreamingVideo(this)
        TimelineBuilder(null, editVideoInfo.singleSelectVideoList).load(object : TimelineBuilder.TimelineCallback {
            override fun onLoaded(list: MutableList<BClip>?) {
                // Shows the unsupported-video dialog and stops when nothing loaded or the first
                // clip has no path.
                if (list.isNullOrEmpty() || list[0] == null || TextUtils.isEmpty(list[0].videoPath)) {
                    EditDialogUtil.showVideoNotSupportedDialog(this@MediaClipActivity)
                    return
                }
                // Copies each loaded clip's playRate from the selected video with the same path.
                // If several selected videos share a path, the last one in selectVideoList wins.
                for (index in list.indices) {
                    val existingClip = list[index]
                    for (j in editVideoInfo.selectVideoList.indices) {
                        if (existingClip.videoPath == editVideoInfo.selectVideoList[j].videoPath) {
                            existingClip.playRate = editVideoInfo.selectVideoList[j].playRate
                        }
                    }
                }
                // The loaded list becomes the working clip list, is reshaped for templates, and
                // then each clip's current range is stored as its original range.
                val editVideoClip = editVideoInfo.editVideoClip
                editVideoClip.bClipList = list
                trimLastClip(list)
                for (clip in list) {
                    clip.originalStartTime = clip.startTime
                    clip.originalEndTime = clip.endTime
                }
                this@MediaClipActivity.prepareTimeline()
                // A null timeline here means prepareTimeline failed. The activity then shows a
                // centered toast and finishes after 500 ms.
                if (timeline != null) {
                    // Hands the crop editor a sequence built at the current playRate and starts
                    // playing. Only after that are loaded and clipReady set.
                    setupCropEditor(clipList.toVideoSequenceList(this@MediaClipActivity.playRate))
                    playCropRange(singleSelect = false)
                    loaded = true
                    clipReady = true
                } else {
                    val toast = Toast.makeText(this@MediaClipActivity, "该视频出错，请返回重新选择", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    Handler().postDelayed({ finish() }, 500)
                }
            }
        })
    }

    /**
     * Applies only in template mode with at least two clips. For [A, B, C], index is 1: B is
     * removed, giving [A, C], then B's split pieces are inserted before C, giving [A, B1, B2, C].
     * The last clip's range is fixed to 0–6500000 first.
     */
    private fun trimLastClip(bClipList: MutableList<BClip>) {
        if (!hasTemplate() || bClipList.size < 2) return
        for ((index) in bClipList.withIndex()) {
            if (index == bClipList.lastIndex) {
                bClipList[index].startTime = 0
                bClipList[index].endTime = 6500000
            }
        }
        val index = bClipList.lastIndex - 1
        val pairs = bClipList[index].splitForThemeMode()
        bClipList.removeAt(index)
        bClipList.addAll(bClipList.lastIndex, pairs)
        // The template is applied after the list is reshaped, so it sees the final clip layout.
        EditDataConverter2.applyTemplate(editVideoInfo, themeBean)
    }

    internal fun setupLiveWindow(resolution: Size) {
        // Fill mode 1 is passed to the live window as given.
        liveWindow = LiveWindow(this).also {
            it.setFillMode(1)
        }
        // Inserting at index 0 puts the preview behind the wrapper's other children, such as the
        // play icon.
        findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.addView(liveWindow, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Offset = wrapper height + wrapper top in window − speed view y − speed view height − 8
        // dp. For example, 900 + 200 − 300 − 100 − 24 gives 676.
        findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.translationY =
            findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.height + findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.locationInWindow()[1] - findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.y - findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.height - dp2px(this, 8f)
        val width = resolution.width
        val height = resolution.height
        // If either dimension is zero, setAspectRatio is skipped and the live window keeps its
        // earlier ratio.
        if (width != 0 && height != 0) {
            liveWindow.setAspectRatio(width.toFloat(), height.toFloat(), findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.width, findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.height)
        }
    }

    private fun setupCropEditor(sequence: ArrayList<ClipItem>) {
        findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.apply {
            setView(42)
            setVideoData(sequence)
            // The callback keeps the same sequence list that was passed to setVideoData.
            cropCallback = ClipTimelineListener(this@MediaClipActivity, sequence)
        }
    }

    private fun initRatioList() {
        clipRatioAdapter = ClipRatioAdapter(this, ClipRatios.getRatios())
        clipRatioAdapter.setClickListener(ClipRatioListener(this))
        findViewById<RecyclerView>(R.id.ratioListView)!!.run {
            layoutManager = LinearLayoutManager(this@MediaClipActivity, RecyclerView.HORIZONTAL, false)
            adapter = clipRatioAdapter
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Item 0 is the default ratio, which matches selectedClipRatioIndex = 0.
        selectedClipRatio = clipRatioAdapter.getItem(0)
    }

    private fun initSelectedMediaList() {
        // With one media item or a template, the list is hidden and no adapter is created. The
        // cover click, done button and move listeners below are therefore never registered, and
        // selectedMediaAdapter stays unassigned.
        if (selectedMediaList.size == 1 || hasTemplate()) {
            findViewById<TextView>(R.id.selectedMediaTextView)!!.visibility = View.GONE
            findViewById<RecyclerView>(R.id.selectedMediaListView)!!.visibility = View.GONE
            findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.withMargins(bottom = dp2px(this, 24f).toInt())
            return
        }
        selectedMediaAdapter = ClipSelectedAdapter(this, selectedMediaList, hasTemplate())
        selectedMediaAdapter.setClickListener { pos, frame ->
            if (timeline == null) return@setClickListener
            animateSingleSelect(true, pos, frame)
            // The stage pairs are captured before toSingleClipMode changes clipList, so the done
            // button can restore the multi-clip ranges.
            stageClipList = buildStagePairs()
            val clipPlayRate = clipList[pos].playRate
            // Converts stored times into the editor's time base. For example, a stage range of
            // 0–4000000 with a clip rate of 2.0 and a global rate of 1.0 gives scale 2, so the
            // range becomes 0–2000000.
            val scale = clipPlayRate / playRate
            val clipRange = Pair((stageClipList[pos].first / scale).toLong(), (stageClipList[pos].second / scale).toLong())
            clipList.toSingleClipMode(pos)
            findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.setVideoDataWithRange(clipList.toVideoSequenceList(playRate), clipRange)
            // In single mode the clip's speed is stored relative to the global rate, since the
            // sequence is built at playRate.
            clipList.setSpecifiedSpeed(pos, clipList[pos].playRate / playRate)
            prepareTimeline()
            playCropRange(singleSelect = false)
            CoverClickTrack(pos).reportCoverClick()
        }
        // Leaving single-clip mode writes the editor's in and out points back through
        // stageClipList. The global speed is then reapplied, the timeline is rebuilt, and the list
        // cell's duration is refreshed.
        findViewById<ImageView>(R.id.singleSelectedDoneView)!!.setOnClickListener {
            animateSingleSelect(false)
            val sequence = findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.buildSequence()
            // The edited clip is found by the sequence's in-point clip id, not by the tapped
            // position.
            val index = clipList.findClipIndex(sequence.inPair.first)
            clipList.restoreFromStageClip(stageClipList, index, sequence.inPair.second, sequence.outPair.third, playRate)
            val sequenceList = clipList.toVideoSequenceList(playRate)
            sequenceList.updateGlobalSpeed(playRate)
            findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.setVideoData(sequenceList)
            prepareTimeline()
            playCropRange()
            refreshClipDuration(index)
            selectItem(index)
            SingleOkTrack(sequence).reportSingleOkClick()
        }
        // Swaps the underlying clips in step with the adapter. Only the first move of a drag
        // records dragFrom; every move updates dragTo.
        selectedMediaAdapter.setMoveListener { from, to ->
            Collections.swap(editVideoInfo.bClipList, from, to)
            if (!reordering) {
                dragFrom = from
                reordering = true
            }
            dragTo = to
        }
        selectedMediaAdapter.setClearListener(SelectedMediaListRefresher(this))
        findViewById<RecyclerView>(R.id.selectedMediaListView)!!.run {
            layoutManager = LinearLayoutManager(this@MediaClipActivity, RecyclerView.HORIZONTAL, false)
            adapter = selectedMediaAdapter
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        val callback = ItemDragCallback(selectedMediaAdapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.selectedMediaListView)!!)
        // Gives every item a 15 dp gap on the right and draws no divider offset on the other
        // sides.
        findViewById<RecyclerView>(R.id.selectedMediaListView)!!.addItemDecoration(object : DividerItemDecoration(this@MediaClipActivity, DividerItemDecoration.HORIZONTAL) {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(0, 0, dp2px(this@MediaClipActivity, 15f).toInt(), 0)
            }
        })
    }

    /**
     * preroll shifts the seek 10 later; for example, seekTo(5000, true) seeks to 5010.
     */
    internal fun seekTo(time: Long, preroll: Boolean = false) {
        nvsStreamingVideo.seekToTimestamp(time + if (preroll) 10 else 0)
    }

    internal fun playCropRange(singleSelect: Boolean = false) {
        // Returns without doing anything until a timeline exists.
        if (timeline == null) return
        val start = findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.startTime
        val end = findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.endTime
        playRange(start, end, singleSelect)
    }

    /**
     * Marks the state as playing before seeking. A zero-length range starts 10 earlier, so
     * 5000–5000 plays from 4990. A single-select call adds 10 to the start, so 1000–3000 plays
     * from 1010.
     */
    internal fun playRange(start: Long, end: Long, singleSelect: Boolean = false) {
        findViewById<ImageView>(R.id.videoPlayIconView)!!.makeInvisible()
        playing = true
        val preroll: Long = if (start == end) 10 else 0
        var playStart = start - preroll
        if (singleSelect) playStart += 10
        nvsStreamingVideo.seekToTimestamp(playStart)
        VideoEngine.getInstance().run {
            setMuted(false)
            // Hands the engine the playback range together with the arguments 1, true and 0 as
            // given.
            insertClip(timeline, playStart, end, 1, true, 0)
        }
        val currentClip: NvsVideoClip? = nvsStreamingVideo.currentVideoClip
        if (currentClip != null) {
            // Background mode 1 is applied to whichever clip is current after the seek.
            currentClip.setSourceBackgroundMode(1)
        }
    }

    internal fun pausePlayback() {
        // The icon and flag change before the timeline check, so the UI shows paused even when
        // there is nothing to release.
        findViewById<ImageView>(R.id.videoPlayIconView)!!.makeVisible()
        playing = false
        trackEvent("bbq.video-edit.video.play-pause.click", EventType.EVENT_TYPE_CLICK) { setArgs5 { 2 } }
        if (timeline == null) return
        nvsStreamingVideo.release()
    }

    /**
     * Does nothing without a timeline info base. A negative ratio keeps the standard size; any
     * other ratio resizes from the standard size and aligns the result for the video's
     * orientation.
     */
    private fun applyRatio() {
        val base = editVideoInfo.editNvsTimelineInfoBase
        if (base != null) {
            val ratioInfo = editVideoInfo.pictureRatioInfo
            if (selectedClipRatio.ratio < 0) {
                base.setVideoSize(Size(ratioInfo.widthStand, ratioInfo.heightStand))
            } else {
                val ratioSize = VideoResolutionUtil.adjustResolutionByRatio(ratioInfo.widthStand, ratioInfo.heightStand, selectedClipRatio.ratio)
                val adjusted = VideoResolutionUtil.createAlignedSize(ratioSize.width, ratioSize.height, base.isVideoDirectionPortrait(base.videoRotation))
                editVideoInfo.editNvsTimelineInfoBase.setVideoSize(adjusted)
            }
            // The model records the chosen ratio and the size actually applied, which the sticker
            // transforms read later.
            ratioInfo.ratio = selectedClipRatio.ratio
            ratioInfo.width = base.videoSize.width
            ratioInfo.height = base.videoSize.height
            editVideoInfo.pictureRatioInfo = ratioInfo
            // The preview is hidden while the timeline is rebuilt. The position is saved before
            // the rebuild and restored after it, and the view is shown again 400 ms after the new
            // aspect ratio is set.
            liveWindow.makeInvisible()
            val currentPosition = nvsStreamingVideo.currentPosition
            VideoEngine.getInstance().prepareTimeline(nvsStreamingVideo.nvsTimeline)
            // Stickers are re-synced before prepareTimeline and repositioned after it, because
            // updateStickerTransforms walks the newly built timeline.
            syncStickers()
            prepareTimeline()
            updateStickerTransforms()
            nvsStreamingVideo.seekToTimestamp(currentPosition)
            liveWindow.setAspectRatio(base.videoSize.width.toFloat(), base.videoSize.height.toFloat(), findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.width, findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.height)
            Handler().postDelayed(Runnable { liveWindow.makeVisible() }, 400)
        }
    }

    /**
     * Returns the result of buildTimeline only when the timeline initializes and is editable. In
     * every other case it shows the unsupported-video dialog and returns false.
     */
    internal fun prepareTimeline(): Boolean {
        val ready = nvsStreamingVideo.initTimeline(liveWindow, editVideoInfo.editNvsTimelineInfoBase)
        if (nvsStreamingVideo.isEditable && ready) {
            return nvsStreamingVideo.buildTimeline(editVideoInfo, true)
        }
        EditDialogUtil.showVideoNotSupportedDialog(this)
        return false
    }

    /**
     * Entering hides the multi-clip controls, loads the clip's speed into the speed view and shows
     * its cover. Leaving restores the controls and the global speed.
     */
    private fun animateSingleSelect(enter: Boolean, pos: Int = -1, frame: Rect? = null) {
        if (enter) {
            findViewById<TextView>(R.id.selectedMediaTextView)!!.makeInvisible()
            findViewById<RecyclerView>(R.id.selectedMediaListView)!!.makeInvisible()
            findViewById<ImageView>(R.id.toRatioView)!!.makeInvisible()
            findViewById<TextView>(R.id.toRatioLabel)!!.makeInvisible()
            findViewById<TextView>(R.id.nextStepView)!!.makeInvisible()
            val cropRatio = getCropRatio(pos)
            findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.setSpeed(cropRatio)
            findViewById<FrameLayout>(R.id.singleSelectedWrapperView)!!.makeVisible()
            selectedMediaAdapter.getItem(pos).showCover(findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!)
            // When frame is null the method returns here, before the hideSpeedPanel call at the
            // end.
            if (frame == null) return
            val loc = IntArray(2)
            findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.getLocationOnScreen(loc)
            val target = Rect(loc[0], loc[1], loc[0] + findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.width, loc[1] + findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.height)
            findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.pivotX = findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.width / 2f
            findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.pivotY = findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.height / 2f
            // Starts the cover at the tapped cell's screen position and animates it home. For
            // example, with frame.left 40 and target.left 300, translationX starts at −260 and
            // animates to 0.
            findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.translationX = (frame.left - target.left).toFloat()
            findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.translationY = (frame.top - target.top).toFloat()
            findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.animate().translationX(0f).translationY(0f).start()
            findViewById<StaticImageView>(R.id.singleSelectedCoverView)!!.animate()
                .scaleY(0.72727275f)
                .scaleX(0.72727275f).start()
        } else {
            findViewById<TextView>(R.id.selectedMediaTextView)!!.makeVisible()
            findViewById<RecyclerView>(R.id.selectedMediaListView)!!.makeVisible()
            findViewById<ImageView>(R.id.toRatioView)!!.makeVisible()
            findViewById<TextView>(R.id.toRatioLabel)!!.makeVisible()
            findViewById<TextView>(R.id.nextStepView)!!.makeVisible()
            findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.setSpeed(playRate)
            findViewById<FrameLayout>(R.id.singleSelectedWrapperView)!!.makeInvisible()
        }
        hideSpeedPanel()
    }

    private fun updateSelectedDuration(duration: Long) {
        // Caps the label at 60000000 and shows one decimal after dividing by 1000000. For example,
        // 75000000 shows 60.0 and 12340000 shows 12.3.
        val actual = min(duration, 60000000L)
        findViewById<TextView>(R.id.selectedDurationView)!!.text = String.format("已选取 %.1fs", actual / 1000000f)
    }

    /**
     * show = true slides the ratio panel down by its own height, then hides it and resets its
     * offset. show = false shows the ratio panel at once. In both cases the video wrapper scales
     * from its top centre.
     */
    private fun togglePanel(show: Boolean) {
        if (panelAnimator != null && panelAnimator!!.isRunning) return
        val scale = computeScale(show)
        if (show) {
            findViewById<LinearLayout>(R.id.clipPanelView)!!.makeVisible()
            findViewById<TextView>(R.id.nextStepView)!!.makeVisible()
            panelAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.RatioPanelView)!!, View.TRANSLATION_Y, 0f, findViewById<LinearLayout>(R.id.RatioPanelView)!!.height.toFloat())
            panelAnimator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<LinearLayout>(R.id.RatioPanelView)!!.makeGone()
                    findViewById<LinearLayout>(R.id.RatioPanelView)!!.translationY = 0f
                }
            })
            panelAnimator!!.start()
        } else {
            findViewById<LinearLayout>(R.id.clipPanelView)!!.makeInvisible()
            findViewById<LinearLayout>(R.id.RatioPanelView)!!.makeVisible()
            findViewById<TextView>(R.id.nextStepView)!!.makeInvisible()
            hideSpeedPanel()
        }
        findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.pivotX = (findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.width / 2).toFloat()
        findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.pivotY = 0f
        // A stronger deceleration (factor 3) is used when shrinking, and factor 1 when returning
        // to scale 1.
        findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.animate().scaleX(scale).scaleY(scale).setInterpolator(DecelerateInterpolator(if (scale >= 1) 1f else 3f)).start()
    }

    private fun computeScale(show: Boolean): Float {
        if (show) return 1.0f
        // Scales the wrapper to fit the height change between the two panels. For example, clip
        // panel 300, ratio panel 450 and wrapper 900 give (300 − 450 + 900) / 900 ≈ 0.833.
        return (findViewById<LinearLayout>(R.id.clipPanelView)!!.height - findViewById<LinearLayout>(R.id.RatioPanelView)!!.height + findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.height) * 1.0f / findViewById<RatioRelativeLayout>(R.id.videoViewWrapper)!!.height
    }

    private fun buildStagePairs(): List<Pair<Long, Long>> {
        return ArrayList<Pair<Long, Long>>().apply {
            clipList.forEach { add(Pair(it.startTime, it.endTime)) }
        }
    }

    private fun selectItem(pos: Int) {
        selectedMediaAdapter.notifyItemChanged(pos, true)
    }

    private fun refreshClipDuration(index: Int) {
        // The payload is the clip duration adjusted for its rate relative to the global rate,
        // divided by 1000. For example, 6000000 at clip rate 2.0 and global rate 1.0 gives 3000.
        selectedMediaAdapter.notifyItemChanged(index, (editVideoInfo.bClipList[index].duration / (editVideoInfo.bClipList[index].playRate / playRate) / 1000.0).toLong())
    }

    private fun isSingleSelectShown(): Boolean = findViewById<FrameLayout>(R.id.singleSelectedWrapperView)!!.isVisible

    internal fun hideSpeedPanel() {
        if (findViewById<VideoSpeedView>(R.id.chooseSpeedView)!!.isVisible()) {
            // Closes the panel through the toggle button's own click, so the icon, label and
            // pending auto-hide are updated the same way as a user tap.
            findViewById<ImageView>(R.id.toSpeedView)!!.performClick()
        }
    }

    private fun getCropRatio(pos: Int): Double = findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.getSpeed(pos)

    private fun hasTemplate(): Boolean = themeBean != null

    /**
     * Rebuilds the current sticker list from the clones while keeping each sticker's current
     * playRate, matched by index. The clone list and the current list must stay the same length
     * and order.
     */
    private fun syncStickers() {
        val stickers = ArrayList<EditFxStickerClip>()
        editVideoInfo.stickerClipListClone?.forEachIndexed { index, clip ->
            val copy = clip.copy()
            copy.setPlayRate(editVideoInfo.editFxStickerClipList[index].playRate)
            stickers.add(copy)
        }
        editVideoInfo.editFxStickerClipList?.clear()
        editVideoInfo.editFxStickerClipList?.addAll(stickers)
    }

    /**
     * Walks every animated sticker in the edit timeline. Each preset sticker whose file path
     * matches a theme sticker name (the last match wins) is repositioned for the current ratio
     * size.
     */
    private fun updateStickerTransforms() {
        if (nvsStreamingVideo.editNvsTimeline == null) return
        val sticker = nvsStreamingVideo.editNvsTimeline.firstAnimatedSticker
        if (sticker != null) {
            var item = sticker
            while (item != null) {
                val entry = item.getAttachment("key_sticker_object") as EditFxStickerClip
                if (entry.isPreset) {
                    var bean: TemplateStickerBean? = null
                    if (themeBean != null && !themeBean!!.stickerList.isNullOrEmpty()) {
                        for (resource in themeBean!!.stickerList) {
                            if (resource.name == entry.editFxSticker?.filePath) {
                                bean = resource
                            }
                        }
                    }
                    if (bean != null) {
                        val point = PointF()
                        EditDataConverter2.computeStickerPosition(Size(editVideoInfo.pictureRatioInfo.width, editVideoInfo.pictureRatioInfo.height), point, bean)
                        val translation = android.graphics.PointF().apply {
                            x = point.x
                            y = point.y
                        }
                        point.x = translation.x
                        point.y = translation.y
                        item.setTranslation(translation)
                        entry.setTranslationPointF(point)
                        // Scale grows with output height. For example, height 1280, heightStand
                        // 1920 and scaleFactorClone 1.5 give 1.0.
                        val factor = editVideoInfo.pictureRatioInfo.height * 1.0f / editVideoInfo.pictureRatioInfo.heightStand * entry.scaleFactorClone
                        item.scale = factor
                        entry.setScaleFactor(factor)
                    }
                }
                item = nvsStreamingVideo.editNvsTimeline.getNextAnimatedSticker(item)
            }
        }
    }

    companion object {
        /**
         * The media list, edit info and template are always written. Statistics, topic and audio
         * are added only when non-null, so readers must handle their absence.
         */
        fun newIntent(context: Context, info: EditVideoInfo, selected: ArrayList<ImageItem>, resource: AudioRes?, statistics: Bundle?, topic: String?, template: TemplateThemeBean?): Intent {
            val intent = Intent(context, MediaClipActivity::class.java)
            intent.putExtra(KEY_MEDIA_LIST, selected as Serializable)
            intent.putExtra(KEY_EDIT_INFO, info as Serializable)
            intent.putExtra(KEY_TEMPLATE, template as Serializable?)
            if (isNotNull(statistics)) intent.putExtra(KEY_STATISTICS, statistics)
            if (isNotNull(topic)) intent.putExtra(KEY_TOPIC_STRING, topic)
            if (isNotNull(resource)) intent.putExtra(KEY_PARAM_AUDIO, resource as Parcelable)
            return intent
        }

        private const val KEY_MEDIA_LIST = "mediaList"
        private const val KEY_EDIT_INFO = "editInfo"
        private const val KEY_TEMPLATE = "templateThemeBean"
        private const val KEY_STATISTICS = "statistics"
        private const val KEY_TOPIC_STRING = "topicString"
        private const val KEY_PARAM_AUDIO = "audioRes"
    }

    override fun getArgs(): Array<String>? = resolveNull() as Array<String>?

    fun resolveNull(): Void? = null

    override fun getEventId(): String = "bbq.video-cut.0.0.pv"
    override fun getPageName(): String = "video-cut"
    override fun isTrack(): Boolean = true

    /**
     * 裁切比例 - 选择比例
     */
    class ClipRatioListener(private val activity: MediaClipActivity) : IndexCallback {
        /**
         * Reselecting the current index does nothing. Otherwise the new item is marked and the old
         * one cleared, each with a payload update, and then the ratio is applied.
         */
        override fun onIndexChanged(newIndex: Int) {
            if (newIndex == activity.selectedClipRatioIndex) return

            activity.clipRatioAdapter.getItem(newIndex).isSelected = true
            activity.clipRatioAdapter.notifyItemChanged(newIndex, true)
            if (activity.selectedClipRatioIndex >= 0) {
                activity.clipRatioAdapter.getItem(activity.selectedClipRatioIndex).isSelected = false
                activity.clipRatioAdapter.notifyItemChanged(activity.selectedClipRatioIndex, false)
            }
            activity.selectedClipRatioIndex = newIndex

            activity.selectedClipRatio = activity.clipRatioAdapter.getItem(activity.selectedClipRatioIndex)
            activity.applyRatio()
            activity.resolveNull()
            // 区间播放中则从游标处重新播放
            if (activity.playing) {
                activity.playRange(
                    activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.cursorTime,
                    activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.endTime
                )
            }

            //统计相关
            track {
                setEventName("bbq.video-cut.size.ok.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                setArgs5 { activity.clipRatioAdapter.getItem(newIndex).toString() }
            }
            // Only a change to a non-default ratio (index other than 0) marks the project as
            // edited.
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
                setArgs6 { (activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.currentDuration.microsToSeconds()).toInt().toString() }
                // Args7 is 1 if any clip's rate differs from 1, otherwise 0.
                setArgs7 { var speed = 0; activity.clipList.forEach { if (it.playRate != 1f) speed = 1 }; speed }
            }
            val clipDuration =
                activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.currentDuration.microsToSeconds()
            // Accepts 5 to 60 seconds inclusive. For example, 4.9 is rejected with a toast and
            // 60.0 passes.
            if (5 > clipDuration || 60 < clipDuration) {
                activity.toast("视频需要5-60秒哦~")
            } else {
                // The final clip ranges are adjusted on the clone() result, not on the activity's
                // own editVideoInfo.
                val temEditVideoInfo = activity.editVideoInfo.clone()
                val bClipList = temEditVideoInfo.bClipList
                bClipList.adjustMultiClipInfo(activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.buildSequence())
                // These literal keys match KEY_PARAM_AUDIO, KEY_TOPIC_STRING and KEY_STATISTICS in
                // newIntent.
                val audioRes = activity.intent.getParcelableExtra<AudioRes>("audioRes")
                val topicStr = activity.intent.getStringExtra("topicString")
                val statistics = activity.intent.getBundleExtra("statistics")
                VideoEditorLauncher.openEditor(activity,
                    temEditVideoInfo.toEditData(audioRes, topicStr, statistics, activity.themeBean), true)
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
                setArgs5 { ((trimInfo.outPair.third - trimInfo.inPair.second).microsToSeconds()).toInt().toString() }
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
                setArgs5 { activity.dragFrom.toString() }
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

    class ClipTimelineListener(private val activity: MediaClipActivity, private val items: ArrayList<*>) : CropCallback {

        override fun onOutPointChanged(cursorTime: Long) {
            // The value passed in is shown as the selected duration, capped at 60 s.
            activity.updateSelectedDuration(cursorTime)
        }

        override fun onSelectionChanged(selectedSequenceIndex: Int) {
            // Keeps the play icon hidden while playing when the selected sequence changes.
            if (activity.playing) {
                activity.findViewById<ImageView>(R.id.videoPlayIconView)!!.makeInvisible()
            }
        }

        override fun onRegionChanged(type: Int) {
            if (activity.playing) {
                // Type 3 restarts playback from the cursor; any other type pauses. Only types 0, 1
                // and 3 are tracked below.
                if (type != 3)
                    activity.pausePlayback()
                else
                    activity.playRange(activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.cursorTime, activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.endTime)
            }

            when (type) {
                0, 1 -> {
                    track {
                        setEventName("bbq.video-cut.timeline.box.click")
                        setEventType(EventType.EVENT_TYPE_CLICK)
                        setArgs5 { (if (activity.isSingleSelectShown()) 1 else 0).toString() }
                        setArgs6 { type.toString() }
                    }
                }
                3 -> {
                    track {
                        setEventName("bbq.video-cut.timeline.sequence.click")
                        setEventType(EventType.EVENT_TYPE_CLICK)
                        setArgs5 { (if (activity.isSingleSelectShown()) 1 else 0).toString() }
                    }
                }
            }
        }

        override fun onInPointChanged(time: Long) {
            // In-point changes and cursor moves only seek and do not start playback.
            activity.seekTo(time)
        }

        override fun onCursorMoved(time: Long) {
            activity.seekTo(time)
        }

        override fun onPlayheadSeeked(progress: Long) {
            // While playing, seeking the playhead restarts playback from that point to the end of
            // the range.
            if (activity.playing) {
                activity.playRange(
                    progress,
                    activity.findViewById<VideoCropEditorView>(R.id.videoEditorView)!!.endTime
                )
            }
            track {
                setEventName("bbq.video-cut.timeline.vernier.click")
                setEventType(EventType.EVENT_TYPE_CLICK)
                setArgs5 { (if (activity.isSingleSelectShown()) 1 else 0).toString() }
                setArgs6 { progress.microsToSeconds().toString() }
            }
        }
    }
}
