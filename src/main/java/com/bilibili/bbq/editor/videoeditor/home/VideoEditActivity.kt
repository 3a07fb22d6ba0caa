/*
 * Runs the video editing screen: it starts the video engine, checks storage permission, builds an
 * NvsStreamingVideo and a VideoEditPresenter once the LiveWindow is laid out, and then adds a
 * ControlPanelFragment under the preview. Engine timeline and progress callbacks feed
 * pendingPlayState, the current PlaybackListener and the panel's time display. Tool panels
 * (effects, filter, transition, clip duration) are swapped in and out of the bottom area by a
 * height animation. During the swap a screenshot covers the preview, and transitionBusy guards the
 * animation. The play button's tag ("play" or "pause") is the shared state that decides whether a
 * tap plays or stops. Drafts are saved on resume, on state save and before moving to
 * NewPostActivity.
 */
package com.bilibili.bbq.editor.videoeditor.home

import com.bilibili.qing.R

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.common.EditStateConfig
import app.common.EditTask
import app.common.EditTaskManager
import app.common.EffectsFragment
import app.common.EventReporter
import app.common.FilterFragment
import app.common.FilterItemProvider
import app.common.ForegroundTracker
import app.common.GuideConfig
import app.common.NetworkActivity
import app.common.PageStatsProvider
import app.common.PlaybackControl
import app.common.PlaybackListener
import app.common.PreviewTabFragment
import app.common.StatusBarUtils2
import app.common.VideoEngineBase as StreamingListeners
import app.common.TimeListener
import app.common.TransitionFragment
import app.common.EditDataConverter2
import app.common.VideoEditPresenter
import app.common.VideoEngine
import app.common.EditorUtils as VideoUtil

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.core.extension.whenLaidOut
import com.bilibili.bbq.editor.capture.CaptureNavigator
import com.bilibili.bbq.editor.ms.nvsstreaming.EditNvsTimelineInfoBase
import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.ms.nvsstreaming.TimeRangeListener
import com.bilibili.bbq.editor.submit.NewPostActivity
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionRect
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditDialogUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.editdata.Size
import com.bilibili.bbq.editor.videoeditor.effect.loader.effect.EffectItemProvider
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment
import com.bilibili.bbq.editor.videoeditor.home.fragment.captureedit.CaptureEditDialog
import com.bilibili.bbq.editor.videoeditor.home.fragment.edit.DurationEditFragment
import com.bilibili.bbq.editor.videoeditor.home.weiget.TabPaddingView
import com.bilibili.bbq.nvs.ui.LiveWindow
import com.bilibili.lib.ui.PermissionHelper
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline

import kotlin.Pair

import tv.danmaku.android.log.BLog

/**
 * Besides hosting the screen, it serves as the player controller that CaptureEditDialog and the
 * tool fragments call (seekTo, playRange, pausePlayback, refreshPlayer). It is also the
 * TimeRangeListener that NvsStreamingVideo notifies with seek ranges.
 */
class VideoEditActivity : NetworkActivity(), TimeListener, PageStatsProvider, TimeRangeListener,
        CaptureEditDialog.PlayerController {
    private val TAG = "VideoEditActivity"
    private var step = 0
    override fun getEventId(): String = "bbq.video-edit.0.0.pv"
    override fun getPageName(): String = "video-edit"
    override fun shouldUseLightStatusBar(): Boolean = false

    /**
     * Set to true on each engine progress tick and cleared when a timeline is created or changes
     * state. markEdited and pausePlayback copy it to remember whether playback was running.
     */
    private var pendingPlayState = false
    /**
     * Snapshot of pendingPlayState taken by markEdited when the filter panel opens. backToFilter
     * reads it to decide between resuming and stopping.
     */
    private var wasPlaying = false
    /**
     * Debounce flag for onNextClicked, cleared 5000 ms after it is set.
     */
    private var nextClicked = false
    /**
     * Copied from pendingPlayState in pausePlayback. When it is true, playRange skips its
     * setPlaying(true) call.
     */
    private var resumeAfterSeek = false
    /**
     * Receives progress and reset events from the engine listeners below. reattachControlPanel
     * points it back at the control panel.
     */
    var editListener: PlaybackListener? = null
        private set
    private var rootView: View? = null
    private var liveWindowContainer: RelativeLayout? = null
    private var liveWindow: LiveWindow? = null
    /**
     * Becomes true only in onReady, after the control panel has been added. onCreate resets it on
     * every start.
     */
    var activityReady = false
        private set
    var streamingVideo: NvsStreamingVideo? = null
        private set
    /**
     * Restored from the saved bundle in initVideo, or a fresh EditVideoInfo. buildNextIntent later
     * replaces it with the task manager's current info.
     */
    private var editVideoInfo: EditVideoInfo? = null
    private var editController: VideoEditPresenter? = null
    var contentFragment: ControlPanelFragment? = null
        private set
    private var hasPermission = false
    /**
     * Stops panel animations from overlapping. It is set when an animation starts and cleared when
     * its value reaches 1. Any switch or replace requested in between is dropped.
     */
    private var transitionBusy = false
    private var bottomLayout: RelativeLayout? = null
    private var captionRect: CaptionRect? = null
    private var frontImage: ImageView? = null
    private var playButton: ImageButton? = null
    private var seekBar: SeekBar? = null
    private var filterProgressText: TextView? = null
    private var processLayout: LinearLayout? = null


    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_video_edit
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        activityReady = false
        BLog.e(TAG, "onCreate")
        // Dropping the saved support-fragment state before super.onCreate keeps old panels from
        // being restored, so the panels are always rebuilt here.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments")
        }
        // The engine is initialized before anything else. When it fails, the screen is set up
        // (Android requires super.onCreate), the error dialog is shown and the rest of onCreate
        // is skipped.
        if (!VideoEngine.initialize(ForegroundTracker.getAppContext())) {
            super.onCreate(savedInstanceState)
            EditDialogUtil.showErrorDialog(this, R.string.video_edit_failed_dlg_msg_cpu_not_supported)
            return
        }
        super.onCreate(savedInstanceState)
        StatusBarUtils2.applyStatusBarPadding(this, findViewById<FrameLayout>(R.id.videoEditPadding))
        // With storage permission, setup continues at once. Otherwise a permission request is made
        // with EditStateConfig.saveVersion as its request code, and initParams is not called from
        // here.
        if (PermissionHelper.hasPermissions(this, PermissionHelper.WRITE_STORAGE_PERMISSIONS)) {
            initParams(savedInstanceState)
        } else {
            PermissionHelper.dispatchPermissionResult(EditStateConfig.saveVersion, PermissionHelper.WRITE_STORAGE_PERMISSIONS, IntArray(0))
            PermissionHelper.requestPermissions(this, PermissionHelper.WRITE_STORAGE_PERMISSIONS, EditStateConfig.saveVersion, R.string.video_editor_permission_storage)
        }
        val tabPaddingView = findViewById<TabPaddingView>(R.id.tabSnglePaddingView)
        // A new padding value of 1 turns the control panel's bottom margin on. Any other value
        // turns it off.
        tabPaddingView!!.setPaddingListener(object : TabPaddingView.OnPaddingChangeListener {
            override fun onPaddingChanged(oldValue: Int, newValue: Int) {
                if (newValue == 1) {
                    contentFragment?.setBottomMargin(true)
                } else {
                    contentFragment?.setBottomMargin(false)

                }
            }

        })
    }

    /**
     * Returns hasPermission, which only initParams sets. The delayed steps in showScreenshotThen
     * and hideScreenshotThen run only while it is true.
     */
    val isActivityReady: Boolean
        get() = hasPermission

    /**
     * Marks permission as granted and hooks the engine's timeline and progress listeners. Building
     * the video is deferred until the LiveWindow has been laid out; if liveWindow is still null,
     * no initVideo is scheduled.
     */
    fun initParams(savedInstanceState: Bundle?) {
        PermissionHelper.requestStoragePermission(this)
        hasPermission = true
        val nvsStreamingContext = VideoEngine.getInstance()
        BLog.e(TAG, "nvsStreamingContext:$nvsStreamingContext")
        liveWindow?.apply {
            whenLaidOut {
                BLog.e(TAG, "onGlobalLayout")
                initVideo(savedInstanceState)
            }
        }
        // streamingVideo is only created in initVideo, which runs later, so on a first call this
        // does nothing. initVideo registers the same listener itself.
        streamingVideo?.setOnNvsSeekTimelineListener(this)
        nvsStreamingContext.apply {
            setTimelineListener(timelineListener)
            setProgressCallback(playbackListener)
        }

        VideoUtil.initCacheDirs(this.applicationContext)
        FilterItemProvider.init(this.applicationContext)
        // Effect items are created 500 ms later on this thread's Handler rather than during setup.
        Handler().postDelayed({ EffectItemProvider.create(this.applicationContext) }, 500)
        // Installs an engine callback whose handlers do nothing.
        NvsStreamingContext.getInstance().setStreamingEngineCallback(EngineCallbackStub())
    }

    /**
     * On creation, a timeline is replayed from 0 if the listener reports playing. On a state
     * change the listener is reset, and release is ignored. Creation and state change both clear
     * pendingPlayState.
     */
    private val timelineListener: StreamingListeners.TimelineListener = object : StreamingListeners.TimelineListener {
        override fun onTimelineCreated(timeline: NvsTimeline) {
            resumeIfPlaying(timeline)
        }

        override fun onTimelineReleased(timeline: NvsTimeline) {
            onTimelineRemoved(timeline)
        }

        override fun onTimelineState(timeline: NvsTimeline, mWorkMode: Int) {
            onTimelineUpdated(timeline)
        }

        private fun resumeIfPlaying(timeline: NvsTimeline) {
            pendingPlayState = false
            if (editListener != null) {
                if (editListener!!.isPlaying()) {
                    refreshPlayback()
                }
            }
        }

        private fun onTimelineRemoved(timeline: NvsTimeline) {
        }

        private fun onTimelineUpdated(timeline: NvsTimeline) {
            pendingPlayState = false
            if (editListener != null) {
                editListener?.onReset()
            }

        }
    }

    /**
     * Each tick marks playback as running and sends the position to the panel's time display, with
     * progress as start and the track duration as end. Example: progress 2000000 with duration
     * 10000000 calls updateTimeDisplay(2000000, 10000000). The same progress value is then passed
     * to editListener.
     */
    private val playbackListener: StreamingListeners.ProgressCallback<NvsTimeline> = object : StreamingListeners.ProgressCallback<NvsTimeline> {
        override fun onProgress(timeline: NvsTimeline, progress: Long) {
            pendingPlayState = true
            val video = streamingVideo
            if (video != null) {
                video.videoTrackDuration
                onTimeRangeChanged(progress, streamingVideo?.videoTrackDuration!!)
            }
            if (editListener != null) {
                editListener?.onProgress(progress)
            }
        }
    }

    fun setStep(step: Int) {
        this.step = step
    }

    /**
     * Sizes the overlays, then asks this activity's own streamingVideo to set up the timeline in
     * the LiveWindow. Only when that player is editable and setup succeeded is the passed
     * streamingVideo built from originVideoInfo and true returned. Otherwise an invalid-video
     * dialog is shown and false returned.
     */
    fun applyTimeline(timeline: EditNvsTimelineInfoBase, streamingVideo: NvsStreamingVideo, originVideoInfo: EditVideoInfo): Boolean {
        applySize(timeline.videoSize)
        val boolean = this.streamingVideo?.initTimeline(liveWindow, timeline)
        if (this.streamingVideo?.isEditable!! && boolean!!) {
            streamingVideo.buildTimeline(originVideoInfo, true)
            return boolean
        }
        EditDialogUtil.showInvalidVideoDialog(this, originVideoInfo)
        return false
    }

    fun setLiveWindowVisibility(visibility: Int) {
        liveWindow?.visibility = visibility
    }


    /**
     * Creates the player and the presenter, restores edit info from the bundle or starts with an
     * empty EditVideoInfo, and hands it to the presenter. setPaused(false) is called when nothing
     * was restored or when prepare() returns false.
     */
    private fun initVideo(savedInstanceState: Bundle?) {
        streamingVideo = NvsStreamingVideo(this)
        streamingVideo?.setOnNvsSeekTimelineListener(this)
        editController = streamingVideo?.let { VideoEditPresenter(this, it) }
        editVideoInfo = editController?.restoreEditInfo(savedInstanceState)
        if (editVideoInfo == null) {
            editVideoInfo = EditVideoInfo()
            streamingVideo?.setPaused(false)
        }

        if (!editVideoInfo!!.prepare()) {
            streamingVideo?.setPaused(false)
        }
        editController?.applyEditVideoInfo(editVideoInfo!!)
    }

    /**
     * Looks up all views once. The filter seek bar starts at progress 5, and fill mode 1 is passed
     * to the LiveWindow.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        rootView = findViewById(R.id.rootview)
        liveWindowContainer = findViewById(R.id.live_window_container)
        liveWindow = findViewById(R.id.live_window)
        bottomLayout = findViewById(R.id.bottom_layout)
        liveWindow?.setFillMode(1)
        captionRect = findViewById(R.id.caption_rect)
        seekBar = findViewById(R.id.seek_bar_edit_filter)
        filterProgressText = findViewById(R.id.tv_filter_process)
        processLayout = findViewById(R.id.ll_seekbar_process)
        frontImage = findViewById(R.id.ivFront)
        playButton = findViewById(R.id.btn_play)
        seekBar?.apply {
            progress = 5
            setOnSeekBarChangeListener(createSeekBarListener())
        }
        setupPlayButton()
    }

    /**
     * The tag is the play state: "play" means stopped, so a tap starts playback, and "pause" means
     * playing, so a tap stops it. onPlayerStart and onPlayerStop flip the tag.
     */
    fun setupPlayButton() {
        playButton?.setOnClickListener {
            if (playButton?.tag == "play") {
                editController?.playTimeline();
            } else if (playButton?.tag == "pause") {
                editController?.stopPlayback(true);
            }
        }
    }

    /**
     * Reads the fromClipPage extra (default false) and keeps the new panel in contentFragment for
     * later callbacks.
     */
    fun createContentFragment(): Fragment? {
        contentFragment = ControlPanelFragment.newInstance(intent.getBooleanExtra("fromClipPage", false))
        return contentFragment
    }

    /**
     * Adds the control panel and marks the activity ready. When a timeline exists it seeks near 0
     * to show the first frame, then reveals the preview.
     */
    fun onReady() {
        showControlPanel()
        activityReady = true
        if (streamingVideo != null && streamingVideo?.nvsTimeline != null) {
            streamingVideo?.seekToTimestampNear(0)
        }
        liveWindow?.visibility = View.VISIBLE
    }

    /**
     * commitPreview runs before the panel is added. commit() is asynchronous, so the panel's view
     * does not exist right after this call.
     */
    private fun showControlPanel() {
        EditTaskManager.getInstance().commitPreview()
        supportFragmentManager.beginTransaction()
                .add(R.id.live_player_controller, createContentFragment()!!, "controlPanel")
                .commit()
    }

    /**
     * Returns early on null or on a zero width or height. Otherwise the caption rectangle and the
     * screenshot image get the LiveWindow's own LayoutParams object, so all three share one size.
     * The width and height are only checked here, not applied.
     */
    fun applySize(size: Size?) {
        if (size == null) return
        val width = size.width.toFloat()
        val height = size.height.toFloat()
        if (width == 0f || height == 0f) {
            return
        }
        val layoutParams = liveWindow?.layoutParams
        captionRect?.layoutParams = layoutParams
        frontImage?.layoutParams = layoutParams
    }

    /**
     * Called by the seek listener and by playbackListener. It passes the range to the panel's time
     * display.
     */
    override fun onTimeRangeChanged(start: Long, end: Long) {
        contentFragment?.updateTimeDisplay(start, end)
    }

    /**
     * The open* methods share one order: replace the current edit task, release the player, set
     * the play-button state, then animate from the panel's preview fragment to the tool.
     * Precondition: getCurrentFragment is non-null because of the !! below.
     */
    fun openEffects() {
        EditTaskManager.getInstance().replaceTask(EditTask("task_effects"))
        streamingVideo?.release()
        onPlayerStop()
        val newInstance = EffectsFragment.newInstance()
        val currentFragment = getCurrentFragment()
        switchFragment(currentFragment!!, newInstance, "VideoEffectsFragment", createHideTabRunnable())

    }

    /**
     * Unlike the other tools, the play button is hidden instead of reset. The current position (0
     * when there is no player) seeds the duration fragment, and its range edits flow back to the
     * given panel through ClipDurationCallback. The end action shows the tab padding and turns off
     * taps on the preview.
     */
    fun openClipDuration(contentFragment: ControlPanelFragment, index: Int, range: Pair<Long, Long>) {
        val editTask = EditTask("task_edit_clip_duration")
        EditTaskManager.getInstance().replaceTask(editTask)
        streamingVideo?.release()
        setPlayButtonVisible(false)
        val newInstance = DurationEditFragment.newInstance(index, range, streamingVideo?.currentPosition ?: 0L)
        newInstance.playerController = this
        newInstance.setCallback(ClipDurationCallback(contentFragment))
        val from = getCurrentFragment()
        switchFragment(from!!, newInstance, "EditClipDurationFragment", createShowTabRunnable())
    }

    fun openFilter() {
        // Runs before release so that wasPlaying records whether playback was running when the
        // filter opened.
        markEdited()
        EditTaskManager.getInstance().replaceTask(EditTask("task_filter"))
        streamingVideo?.release()
        onPlayerStop()
        val newInstance = FilterFragment.newInstance()
        val currentFragment = getCurrentFragment()
        // Once the filter panel is in place, taps on the preview toggle playback, the play button
        // returns, the tab padding is hidden and playback restarts.
        switchFragment(currentFragment!!, newInstance, "VideoFilterFragment", Runnable {
            setWindowClickEnabled(true)
            setPlayButtonVisible(true)
            val tabSnglePaddingView = findViewById<TabPaddingView>(R.id.tabSnglePaddingView)
            tabSnglePaddingView!!.setVisibility(View.GONE);
            editController?.playTimeline()
        })
    }

    fun openTransition() {
        EditTaskManager.getInstance().replaceTask(EditTask("task_transition"))
        streamingVideo?.release()
        onPlayerStop()
        val newInstance = TransitionFragment.newInstance()
        val currentFragment = getCurrentFragment()
        switchFragment(currentFragment!!, newInstance, "VideoTransitionFragment", createHideTabRunnable())
    }

    /**
     * Each backTo* method does nothing when its tool fragment is not found by tag. Otherwise it
     * rebinds the panel as editListener, hides the play button, restarts playback from 0 and
     * animates back to the panel.
     */
    fun backToEffects() {
        val fragment = findEffectsFragment()
        if (fragment != null) {
            reattachControlPanel()
            setPlayButtonVisible(false)
            refreshPlayback()
            replaceFragment(fragment, contentFragment, "VideoEffectsFragment", true, createShowTabRunnable())
        }
    }

    /**
     * End action for entering a tool: hides the tab padding, makes taps on the preview toggle
     * playback and shows the play button.
     */
    private fun createHideTabRunnable(): Runnable {
        return Runnable {
            val tabSnglePaddingView = findViewById<TabPaddingView>(R.id.tabSnglePaddingView)
            tabSnglePaddingView!!.visibility = View.GONE; setWindowClickEnabled(true); setPlayButtonVisible(true)
        }
    }

    fun backToDuration() {
        val fragment = findDurationFragment()
        if (fragment != null) {
            reattachControlPanel()
            setPlayButtonVisible(false)
            refreshPlayback()
            replaceFragment(fragment, contentFragment, "EditClipDurationFragment", true, createShowTabRunnable())
        }
    }

    /**
     * End action for returning to the panel: shows the tab padding and stops taps on the preview.
     */
    private fun createShowTabRunnable(): Runnable {
        return Runnable {
            findViewById<TabPaddingView>(R.id.tabSnglePaddingView)!!.visibility = View.VISIBLE; setWindowClickEnabled(false)
        }
    }

    /**
     * Unlike the other back paths, playback is not restarted from 0. After the animation it
     * resumes or stops according to wasPlaying, and the intensity bar is hidden first.
     */
    fun backToFilter() {
        setControlsVisible(false)
        val fragment = findFilterFragment()
        if (fragment != null) {
            reattachControlPanel()
            setPlayButtonVisible(false)
            replaceFragment(fragment, contentFragment, "VideoFilterFragment", true, Runnable {
                findViewById<TabPaddingView>(R.id.tabSnglePaddingView)!!.visibility = View.VISIBLE; setWindowClickEnabled(false)
                if (wasPlaying) {
                    editController?.playTimeline()
                } else {
                    editController?.stopPlayback(true)
                }

            })
        }
    }


    /**
     * Restarts from the beginning (seek to 0, then play), but only when a timeline exists. It also
     * runs after a timeline is created and when NewPostActivity returns.
     */
    fun refreshPlayback() {
        if (streamingVideo != null && streamingVideo?.nvsTimeline != null) {
            streamingVideo?.seekToTimestamp(0)
            editController?.playTimeline()
        }
    }

    fun backToTransition() {
        val fragment = findTransitionFragment()
        if (fragment != null) {
            reattachControlPanel()
            setPlayButtonVisible(false)
            refreshPlayback()
            replaceFragment(fragment, contentFragment, "VideoTransitionFragment", true, createShowTabRunnable())
        }
    }

    /**
     * The finders return null both when the tag is missing and when it holds another type.
     */
    fun findEffectsFragment(): EffectsFragment? {
        val fragment = supportFragmentManager.findFragmentByTag("VideoEffectsFragment")
        return if (fragment is EffectsFragment) fragment else null
    }

    fun findDurationFragment(): DurationEditFragment? {
        val fragment = supportFragmentManager.findFragmentByTag("EditClipDurationFragment")
        return if (fragment is DurationEditFragment) fragment else null
    }

    fun findFilterFragment(): FilterFragment? {
        val fragment = supportFragmentManager.findFragmentByTag("VideoFilterFragment")
        return if (fragment is FilterFragment) fragment else null
    }

    fun findTransitionFragment(): TransitionFragment? {
        val fragment = supportFragmentManager.findFragmentByTag("VideoTransitionFragment")
        return if (fragment is TransitionFragment) fragment else null
    }

    /**
     * Always runs the height animation, never fade-only.
     */
    private fun switchFragment(from: Fragment, to: Fragment, targetFragmentTag: String, endAction: Runnable?) {
        switchFragmentWithAnimation(from, to, targetFragmentTag, false, endAction)
    }

    /**
     * Returns early when either fragment or the source view is missing, or another transition is
     * running. Otherwise it collapses the bottom area to 0 and adds a new target under
     * bottom_layout with commitNowAllowingStateLoss, so its view exists at once for the !! below.
     * It then covers the preview with a screenshot before animating.
     */
    private fun switchFragmentWithAnimation(from: Fragment?, to: Fragment?, targetTag: String, fadeOnly: Boolean, endAction: Runnable?) {
        if (from == null) return
        if (from.view == null) return
        if (to == null) return
        if (transitionBusy) return
        transitionBusy = true

        // The caption rectangle is hidden when the target is a preview tab.
        val isPreviewTab = to is PreviewTabFragment
        if (isPreviewTab) {
            captionRect?.setShowRect(false)
        }

        val fromFragView = from.view!!
        val fromHeight = fromFragView.height
        // Reassigning layoutParams makes the view apply the changed height.
        bottomLayout?.apply {
            layoutParams?.height = 0
            layoutParams = layoutParams
        }

        if (!to.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.bottom_layout, to, targetTag)
                    .commitNowAllowingStateLoss()
        }

        val targetFragmentView = to.view!!
        targetFragmentView.visibility = View.VISIBLE

        showScreenshotThen(Runnable {
            animateBottomHeight(from, fadeOnly, fromFragView, targetFragmentView, fromHeight, isPreviewTab, true, endAction)
        })
    }

    /**
     * 状态动画执行前，截取当前状态缓存图片
     */
    fun showScreenshotThen(action: Runnable?) {
        // Shows the frozen frame at once. After 100 ms it hides the LiveWindow and runs the
        // action, but only while isActivityReady is true. With no frontImage, nothing is scheduled
        // and the action never runs.
        if (frontImage != null) {
            frontImage?.visibility = View.VISIBLE
        }
        if (frontImage != null) {
            frontImage?.setImageBitmap(liveWindow?.takeScreenshot())
        }


        if (frontImage != null) {
            frontImage?.postDelayed({
                if (isActivityReady) {
                    if (liveWindow != null) {
                        liveWindow!!.visibility = View.INVISIBLE
                    }
                    action?.run()
                }
            }, 100)
        }
    }

    /**
     * Measures the target panel, then grows bottom_layout from 0 to that height over 150 ms;
     * example: measured 600 px at value 0.5 gives 300. The control panel view is hidden on every
     * frame. At value 1 the busy flag clears, and on the next LiveWindow post the screenshot is
     * removed and endAction runs.
     */
    fun animateBottomHeight(
            from: Fragment,
            fadeOnly: Boolean,
            fromFragView: View,
            targetFragmentView: View,
            initialHeight: Int,
            isPreviewTab: Boolean,
            showBottomPadding: Boolean,
            endAction: Runnable?) {
        ImageCacheUtil.measureView(targetFragmentView)
        val targetHeight = targetFragmentView.measuredHeight
        Math.max(initialHeight, targetHeight)

        createAnimator(150, ValueAnimator.AnimatorUpdateListener { input ->
            val percent = input.animatedValue as Float
            val newHeight = (targetHeight * percent).toInt()
            bottomLayout?.layoutParams?.height = newHeight
            bottomLayout?.layoutParams = bottomLayout?.layoutParams

            contentFragment?.view?.apply {
                visibility = View.GONE
            }

            if (percent == 1f) {
                transitionBusy = false
                liveWindow?.post {
                    hideScreenshotThen(null)
                    endAction?.run()
                }
            }

        }).start()
    }


    /**
     * Reverse of showScreenshotThen: the LiveWindow is shown first. The screenshot is cleared and
     * the action run 100 ms later, only while isActivityReady is true.
     */
    fun hideScreenshotThen(action: Runnable?) {
        if (liveWindow != null) {
            liveWindow!!.visibility = View.VISIBLE
        }
        if (liveWindow != null) {
            liveWindow!!.postDelayed({
                if (isActivityReady) {
                    frontImage?.visibility = View.GONE
                    frontImage?.setImageBitmap(null)
                    action?.run()
                }
            }, 100)
        }
    }

    /**
     * Runs from 0 to 1 with deceleration. The listener is wrapped in AnimatorUpdateWrapper.
     */
    private fun createAnimator(duration: Long, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration)
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener(AnimatorUpdateWrapper(listener))
        return animator
    }

    /**
     * Tools are always entered from the panel's musicPreviewFragment. It is null before the panel
     * exists.
     */
    fun getCurrentFragment(): PreviewTabFragment? {
        return contentFragment?.musicPreviewFragment
    }


    /**
     * Used by the backTo* methods to take the screenshot first. animateControlPanel then checks
     * the same guards again after the 100 ms delay.
     */
    fun replaceFragment(from: Fragment?, to: Fragment?, targetFragmentTag: String, refresh: Boolean, endAction: Runnable?) {
        if (from == null || from.view == null) return
        if (to == null) return
        if (transitionBusy) return
        showScreenshotThen(Runnable { animateControlPanel(from, to, targetFragmentTag, refresh, endAction) })
    }

    /**
     * Adds a new target to live_player_controller if needed and shrinks bottom_layout from the
     * leaving fragment's height to 0 over 150 ms. Example: from 400 at value 0.25, the offset is
     * -100 and the height 300; at 1 the height is 0. A leaving PlaybackControl is set active on
     * each frame, and the target view becomes visible only at the end.
     */
    private fun animateControlPanel(from: Fragment?, to: Fragment?, targetTag: String, refresh: Boolean, endAction: Runnable?) {
        if (from?.view == null) return
        if (to == null) return
        if (transitionBusy) return
        transitionBusy = true
        if (!to.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.live_player_controller, to, targetTag)
                    .commitNowAllowingStateLoss()
        }
        val targetFragView = to.view
        val fromHeight = from.view!!.height
        createAnimator(150, ValueAnimator.AnimatorUpdateListener { input ->
            val fraction = input.animatedValue as Float
            val targetHeight = ((0 - fromHeight) * fraction).toInt()
            bottomLayout?.layoutParams?.height = fromHeight + targetHeight
            bottomLayout?.layoutParams = bottomLayout?.layoutParams
            if (from is PlaybackControl) {
                from.setActive(true)
            }
            if (fraction == 1f) {
                targetFragView?.visibility = View.VISIBLE
                transitionBusy = false
                liveWindow?.post {
                    hideScreenshotThen(null)
                    endAction?.run()
                }
            }

        }).start()
    }

    /**
     * Passes the flag straight to the presenter's stopPlayback. pausePlayback calls it with false
     * and playRange with true.
     */
    fun setPlaying(playing: Boolean) {
        editController?.apply {
            stopPlayback(playing)
        }
    }


    /**
     * Null until initVideo has built a player that has a timeline.
     */
    val timeline: NvsTimeline?
        get() {
            return streamingVideo?.nvsTimeline
        }

    fun setEditListenerInternal(listener: PlaybackListener) {
        editListener = listener;
    }

    /**
     * Rebinds the panel to the current edit task and makes it editListener again, so that engine
     * progress and resets reach it after a tool closes.
     */
    fun reattachControlPanel() {
        val contentFragment = this.contentFragment
        if (contentFragment != null) {
            val currentTask = EditTaskManager.getInstance().currentTask
            contentFragment.bindCurrentTask()
            setEditListenerInternal(this.contentFragment!!)
        }
    }

    /**
     * Shows the intensity bar while touchX is true. The bar's progress is intensity times
     * GuideConfig.guideVersion, truncated to Int.
     */
    fun updateProcessBar(touchX: Boolean, intensity: Float) {
        if (touchX) {
            processLayout?.visibility = View.VISIBLE
        } else {
            processLayout?.visibility = View.INVISIBLE
        }
        seekBar?.progress = ((intensity) * GuideConfig.guideVersion).toInt()
    }

    fun setControlsVisible(visible: Boolean) {
        if (visible) {
            processLayout?.visibility = View.VISIBLE
        } else {
            processLayout?.visibility = View.INVISIBLE
        }
    }

    /**
     * Each progress change pushes the intensity to the filter fragment and shows progress times
     * GuideConfig.guideVersion on the label over the thumb. On release, the selected filter's
     * scaled intensity and id are reported. Nothing is reported without a filter panel or a
     * selection.
     */
    private fun createSeekBarListener(): SeekBar.OnSeekBarChangeListener {
        return object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromuser: Boolean) {
                val filterFragment = findFilterFragment()
                filterFragment?.setFilterIntensity(progress)
                filterProgressText?.setText((GuideConfig.guideVersion * progress).toString())
                alignTextToSeekBar(this@VideoEditActivity.seekBar, filterProgressText)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) { // 刚接触SeekBar
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) { // 手指拿开时
                if (findFilterFragment() != null) {
                    if (null == findFilterFragment()!!.getSelectedFilterInfo()) {
                        return
                    } else {
                        val filterInfo = findFilterFragment()!!.getSelectedFilterInfo()!!
                        val intensityToReport = (filterInfo.filter_intensity * 10 * GuideConfig.guideVersion).toInt()
                        // 上报id就是当前选择的滤镜的id
                        val filterId = filterInfo.id
                        EventReporter.trackFilterLevel(intensityToReport, filterId)
                    }
                }
            }
        }
    }

    /**
     * Places the label over the thumb: track width times the progress fraction, plus the bar's
     * left edge and start padding, minus half the label width. Example: width 500, paddings 20
     * each, progress 50 of 100, left 0 and a label 40 wide give offset 230, start 0 and x 230.
     */
    private fun alignTextToSeekBar(seekBar: SeekBar?, text: TextView?) {
        if (seekBar == null || text == null) return
        val percentOffsetX = (seekBar.width - seekBar.paddingStart - seekBar.paddingEnd) * (seekBar.progress.toFloat() / seekBar.max)
        val seekBarStart = seekBar.left + seekBar.paddingStart - text.width / 2f
        text.x = seekBarStart + percentOffsetX
    }

    /**
     * Switches the tag to "pause" only when it was "play", so repeated calls change nothing more.
     * It also clears the background and hides the label.
     */
    fun onPlayerStart() {
        contentFragment?.setPlayButtonState(true);
        if (playButton?.tag == "play") {
            playButton?.tag = "pause"
            playButton?.setBackgroundColor(0)
            findViewById<View>(R.id.btn_play_label)?.visibility = View.GONE
        }
    }

    /**
     * Reverse of onPlayerStart. The label copies the button's current visibility, so a hidden
     * button keeps the label hidden.
     */
    fun onPlayerStop() {
        contentFragment?.setPlayButtonState(false);
        if (playButton?.tag == "pause") {
            playButton?.tag = "play";
            playButton?.setBackgroundResource(R.drawable.video_pause);
            findViewById<View>(R.id.btn_play_label)?.visibility = playButton?.visibility ?: View.GONE
        }

    }


    /**
     * Same toggle as the play button, except that starting plays from the player's current
     * position up to the given position.
     */
    fun onTimelinePosition(position: Long) {
        if (streamingVideo == null) return
        if (playButton?.tag == "play") {
            editController?.seekAndPlay(streamingVideo!!.currentPosition, position);
        } else if (playButton?.tag == "pause") {
            editController?.stopPlayback(true);
        }
    }

    /**
     * Plays start..end through the presenter. playRange relies on it.
     */
    fun onProgress(start: Long, end: Long) {
        editController?.seekAndPlay(start, end);
    }

    override fun onFinished() {
        editController?.stopPlayback(true);
    }

    /**
     * A progress report only moves the player to that position and does not change the play state.
     */
    override fun onProgress(progress: Long) {
        seekTo(progress)
    }

    /**
     * The label is visible only when the button is shown and in the "play" (stopped) state.
     */
    fun setPlayButtonVisible(visible: Boolean) {
        if (visible) {
            playButton?.visibility = View.VISIBLE
        } else {
            playButton?.visibility = View.GONE
        }
        findViewById<View>(R.id.btn_play_label)?.visibility = if (visible && playButton?.tag == "play") View.VISIBLE else View.GONE
    }

    fun pausePlayback2() {
        editController?.stopPlayback(true);
    }

    /** BaseVideoEditFragment.stopVideo's call: plays the timeline from where it stands. */
    fun stopPlayback() {
        editController?.playTimeline()
    }

    /**
     * Precondition: initContent has run. Otherwise the !! throws.
     */
    fun requireLiveWindow(): LiveWindow {
        return liveWindow!!
    }

    fun setWindowClickEnabled(enable: Boolean) {
        if (enable) {
            liveWindow?.setOnClickListener { onWindowClick() }
        } else {
            liveWindow?.setOnClickListener(null)
        }
    }

    fun onWindowClick() {
        if (playButton?.tag == "play") {
            editController?.playTimeline()
        } else if (playButton?.tag == "pause") {
            editController?.stopPlayback(true)
        }
    }

    /**
     * The bottom fragment consumes back when it is a PlaybackControl that is active and not ready.
     * Otherwise edited work asks first: stage 2 gets showGiveUpDialog and any other stage the
     * draft dialog. Unedited work deletes the draft and finishes.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.bottom_layout)
        var agree = false
        if (currentFragment is PlaybackControl) {
            agree = currentFragment.isReady();
        }
        if (currentFragment != null && !agree && (currentFragment as PlaybackControl).isActive()) {
            // the bottom panel consumes the back press
        } else if (EditTaskManager.getInstance() != null && EditTaskManager.getInstance().getCurrentVideoInfo() != null && EditTaskManager.getInstance().getCurrentVideoInfo()!!.isEdited) {
            val editProperty = EditTaskManager.getInstance().getCurrentVideoInfo()!!.property
            if (editProperty.stage == 2) {
                showGiveUpDialog();
            } else {
                showGiveUpDraftDialog()
            }
        } else {
            deleteDraft()
            finish()
        }
    }

    /**
     * The positive button deletes the draft and leaves, and the negative button keeps editing.
     */
    private fun showGiveUpDraftDialog() {
        BaseAlertDialog.Builder(this)
                .setMessage(R.string.bbq_editor_video_is_or_not_draft_give_up)
                .setCancelable2(true)
                .setNegativeButton(R.string.bbq_editor_video_continue_think, null)
                .setPositiveButton(R.string.bbq_editor_video_give_up) { dialog, _ ->
                    deleteDraft()
                    dialog.dismiss()
                    finish()
                }
                .create()
                .show()
    }

    /**
     * The buttons are swapped compared with the draft dialog: here the negative button gives up.
     */
    private fun showGiveUpDialog() {
        BaseAlertDialog.Builder(this)
                .setMessage(R.string.bbq_editor_video_is_or_not_give_up)
                .setCancelable2(true)
                .setPositiveButton(R.string.bbq_editor_video_cancel, null)
                .setNegativeButton(R.string.bbq_editor_video_give_up) { dialog, _ ->
                    deleteDraft()
                    dialog.dismiss()
                    finish()
                }
                .create()
                .show()
    }

    /**
     * Does nothing once the activity is finishing. The callers invoke it before finish().
     */
    fun deleteDraft() {
        if (!isFinishing) {
            BLog.e(TAG, "delete")
            CaptureNavigator.clearEditData(this)
            EventReporter.trackOptionBack()
        }
    }

    fun markEdited() {
        wasPlaying = pendingPlayState
    }

    /**
     * Taps within 5000 ms of an earlier one are ignored. The screen starts NewPostActivity for a
     * result with saveSlot, then finishes unless the edit info is at stage 2. At stage 2 it stays,
     * and onActivityResult restarts playback.
     */
    fun onNextClicked() {
        if (nextClicked) {
            return
        }
        saveDraft()
        nextClicked = true
        playButton?.postDelayed({ nextClicked = false }, 5000)
        val intent = buildNextIntent()
        if (intent != null) startActivityForResult(intent, EditStateConfig.saveSlot)
        val editVideoInfo = editVideoInfo
        val editProperty = if (editVideoInfo == null) null else editVideoInfo.property
        if (editVideoInfo == null || editProperty == null || editProperty.stage != 2) {
            finish()
        }
        BLog.e(TAG, "onBtnNextClicked end")

    }

    /**
     * Converts the task manager's current video info and saves it through CaptureNavigator. It
     * does nothing when there is none. It is called on resume, on state save and before the next
     * intent is built.
     */
    fun saveDraft() {
        val taskManager = EditTaskManager.getInstance()
        val editVideoInfo: EditVideoInfo? = taskManager.getCurrentVideoInfo()
        if (editVideoInfo != null) {
            val editData = EditDataConverter2.toEditData(editVideoInfo)
            CaptureNavigator.saveEditData(this, editData)
        }
    }

    override fun onResume() {
        super.onResume()
        saveDraft()
    }

    /**
     * The size check uses the old editVideoInfo before it is replaced by the task manager's
     * current info. edit_type is 2 when a new video must be made or the size check flags it, and 1
     * otherwise. In the 2 case the info is marked edited before conversion, so the next screen
     * sees it.
     */
    private fun buildNextIntent(): Intent? {
        saveDraft()
        val editVideoInfo = editVideoInfo ?: return null
        val sizeTooLong = ExportSizeUtil.checkSizeLimit(editVideoInfo.bClipList)

        val taskManager = EditTaskManager.getInstance()
        this.editVideoInfo = taskManager.getCurrentVideoInfo()
        val isEdited = this.editVideoInfo?.needMakeVideo()!! || sizeTooLong
        val editType = if (isEdited) 2 else 1
        if (isEdited) {
            this.editVideoInfo?.isEdited = true
        }

        val editData = EditDataConverter2.toEditData(this.editVideoInfo)
        val nextIntent = Intent(this, NewPostActivity::class.java)
        nextIntent.putExtra("edit_type", editType)
        nextIntent.putExtra("edit_video_info", editData as Parcelable)
        return nextIntent
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the NewPostActivity request restarts playback from 0.
        if (requestCode == EditStateConfig.saveSlot) {
            refreshPlayback()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveDraft()
    }

    override fun getArgs(): Array<String>? {
        return null
    }


    /**
     * Rebuilds the timeline from the task manager's current video info. It does nothing before
     * initVideo has run.
     */
    override fun refreshPlayer() {
        if (streamingVideo != null) {
            val editTaskManager = EditTaskManager.getInstance()
            streamingVideo!!.buildTimeline(editTaskManager.getCurrentVideoInfo(), true)
        }
    }

    /**
     * Plays start..end, then calls setPlaying(true) unless playWhenReady is true or playback was
     * running at the last pausePlayback.
     */
    override fun playRange(start: Long, end: Long, playWhenReady: Boolean) {
        onProgress(start, end);
        if (!playWhenReady && !resumeAfterSeek) {
            setPlaying(true)
        }
    }

    /**
     * Records whether playback was running before pausing, for the next playRange.
     */
    override fun pausePlayback() {
        resumeAfterSeek = pendingPlayState
        setPlaying(false)
    }

    override fun seekTo(position: Long) {
        BLog.e("xxx", "seekPlayer=$position")
        streamingVideo?.seekToTimestamp(position)
    }

    override fun isTrack(): Boolean {
        return true
    }


    /**
     * Passes duration edits from DurationEditFragment on to the given control panel.
     */
    private class ClipDurationCallback(private val parent: ControlPanelFragment) : DurationEditFragment.DurationCallback {
        override fun onRangeSelected(range: Pair<Long, Long>) {
            parent.applyClipTimes(range)
        }

        override fun onDurationChanged(delta: Long, position: Long) {
            parent.changeInOutPoints(delta, position)
        }
    }

    /**
     * Forwards animator updates and tolerates a null listener.
     */
    private class AnimatorUpdateWrapper(private val listener: ValueAnimator.AnimatorUpdateListener?) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            listener?.onAnimationUpdate(animation)
        }

    }

    /**
     * Engine callback whose handlers do nothing. initParams installs it.
     */
    private class EngineCallbackStub : NvsStreamingContext.StreamingEngineCallback {
        override fun onFirstVideoFramePresented(nvsTimeline: NvsTimeline?) {
        }

        override fun onStreamingEngineStateChanged(nvsStreamingEngineState: Int) {}
    }
}
