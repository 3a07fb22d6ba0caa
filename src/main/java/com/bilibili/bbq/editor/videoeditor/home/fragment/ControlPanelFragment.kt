/*
 * A fragment that sits over the video preview and runs playback controls (play switch, seek bar,
 * time labels), the music cover entry, the cut entry and on-screen editing of stickers and
 * captions. Touches on the CaptionRect overlay pick an effect into currentFx, and each drag, scale
 * or rotate is passed to VideoStickerPresenter or CaptionPresenter, then followed by a seek and a
 * redraw of the selection box. A press first records the play state into playState, and release or
 * finish restores it through syncPlayState. Edits are copied into editVideoInfo, stored on
 * EditTaskManager's current task and committed with commitPreview before the player is refreshed.
 * Picking music goes out to BgmHomeActivity and comes back through onActivityResult, which commits
 * the new music and opens the volume dialog.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment

import com.bilibili.qing.R

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import app.common.VideoCaptionFragment as CaptionEditorDialog
import app.common.CaptionPresenter
import app.common.CaptionRectAdapter
import app.common.CollectionUtils
import app.common.DensityUtils
import app.common.EditTask
import app.common.ForegroundTracker
import app.common.MusicConverter
import app.common.MusicTrackController
import app.common.MusicTrackDialogFragment
import app.common.MusicVolumeDialog
import app.common.EditTaskManager
import app.common.TrackMarker
import app.common.EventReporter as VideoEditTracker
import app.common.PreviewTabFragment as VideoPreviewFragment
import app.common.VideoStickerPresenter

import com.airbnb.lottie.LottieAnimationView
import com.bilibili.bbq.core.extension.makeGone
import com.bilibili.bbq.core.extension.makeInvisible
import com.bilibili.bbq.core.extension.makeVisible
import com.bilibili.bbq.core.extension.dialog
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.bgm.BgmHomeActivity
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.effect.bean.FxSlot
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity
import com.bilibili.bbq.editor.videoeditor.home.fragment.captureedit.CaptureEditDialog as CaptureEditClipFragment
import com.bilibili.bbq.editor.videoeditor.home.weiget.CaptionRect
import com.bilibili.bbq.editor.videoeditor.home.weiget.TabPaddingView
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.utils.misc.CoordinateFormatter
import com.bilibili.bbq.editor.videoeditor.sticker.loader.StickerBoundsUtil
import com.bilibili.bbq.utils.misc.ViewAnimations
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintRelativeLayout
import com.meicam.sdk.NvsFx
import com.meicam.sdk.NvsTimelineAnimatedSticker
import com.meicam.sdk.NvsTimelineCaption

import tv.danmaku.android.log.BLog

/**
 * 视频编辑预览控制面板
 */
class ControlPanelFragment : BaseVideoEditFragment(), View.OnClickListener, TrackMarker,
    MusicTrackController {
    /**
     * Copied from editVideoInfo.isCapture in onArgumentsRead and stays false when there is no
     * info. initViews reads it to show or remove the cut icon.
     */
    private var isCapture: Boolean = false// 是否录像进入视频待剪辑状态

    /**
     * Assigned in onCreate only when editVideoInfo is non-null. Reading it before that, or when
     * there was no info, throws UninitializedPropertyAccessException.
     */
    lateinit var originalClippedInfo: List<Pair<Long, Long>>

    private var playSwitch: ImageView? = null//播放按钮
    private var currentTimeView: TextView? = null//当前视频播放时间
    private var totalTimeView: TextView? = null//视频总时长
    private var progressBar: SeekBar? = null//视频播放进度条
    /**
     * Filled by createPreviewFragment when initViews adds the child. Until then onCaptionChanged
     * and applyEditInfo cannot reach the preview.
     */
    var musicPreviewFragment: VideoPreviewFragment? = null // 底部预览面板
        private set
    private var musicCoverAnimation: LottieAnimationView? = null//音乐动画
    private var musicCoverView: ImageView? = null// 音乐封面
    private var captionRect: CaptionRect? = null// 编辑矢量图形
    private var panelView: RelativeLayout? = null// 弹出面板
    private var stickerDeleteView: View? = null// 移动Sticker 拖动到删除区域
    private var musicCoverWrapper: ConstraintLayout? = null// 音乐封面Wrapper
    private var previewBottomLayout: RelativeLayout? = null// 播放控制面板
    private var cutView: View? = null// 剪辑icon
    private var toolbarBackView: View? = null// 退到上一个界面icon
    private var nextStepView: View? = null// 确定按钮
    private var captionEditor: CaptionPresenter? = null// 字幕操作
    private var stickerEditor: VideoStickerPresenter? = null// 动态贴纸操作
    /**
     * Built by startCoverAnimation but not started there. setMusicAnimationRunning starts, pauses,
     * resumes or cancels it.
     */
    private var coverRotateAnimator: ObjectAnimator? = null
    /**
     * The selected sticker or caption. Every gesture branch tests whether it is an
     * NvsTimelineAnimatedSticker or an NvsTimelineCaption. When it is null, or any other type,
     * most callbacks only seek and redraw.
     */
    private var currentFx: NvsFx? = null //当前fx
    /**
     * Set again by selectEffectAt on every press. onFinish returns early unless that press hit an
     * effect.
     */
    private var isTouchingCaption: Boolean = false// 触摸点是否命中了贴纸或字幕
    /**
     * Added to the highest zValue when a sticker is picked. With a top zValue of 0.3, the picked
     * sticker becomes 0.4 and its clip stores the same value.
     */
    private var zStep: Float = 0.1f// 贴纸层级递增值
    /**
     * Taken from getLastBClipRange in onCreate. It stays null when the fragment has no edit info.
     */
    var clipTimes: Pair<Long, Long>? = null
    /**
     * updateTimeDisplay hides the selection box once playback passes this time. onRelease sets it
     * 3_000_000 timeline units past the current position, capped at the timeline duration.
     */
    private var playheadTime: Long = 0// 播放游标
    /**
     * recordPlayingState writes 273 when playing and 274 otherwise. syncPlayState resumes only on
     * 273, so the starting 275 behaves as paused. The value is also passed to the music dialogs.
     */
    private var playState: Int = 275// 播放状态
    /**
     * Replaced by onEffectBound with the effect found under a touch. Weight 1 (set by
     * findStickerAt) routes to the sticker editor and weight 2 to the caption editor.
     */
    var bindBean = FxSlot()// 触摸点下时Fx
    /**
     * Filled on every global layout of stickerDeleteView from that view's x, y, width and height,
     * so it is in the parent's coordinates. Before the first layout it is empty, and
     * checkDeleteArea never reports a hit.
     */
    private val deleteRect =
            RectF()// 删除区域 touchpoint 在其中即为删除操作 移动

    private val modeOne = 1 // 单指操作
    private val modeTwo = 2// 双指操作
    private val modeNone = -1 // 无操作
    /**
     * onDrag sets modeOne, onScaleRotate sets modeTwo and onFinish resets it to modeNone.
     * reportEditMode chooses which metric to report from it.
     */
    private var editMode = modeNone // 操作模式
    /**
     * Time of the last refresh in updateTimeDisplay. It starts when the object is constructed, so
     * refreshes in the first 500 ms after that are skipped.
     */
    private var openTime = System.currentTimeMillis()

    /**
     * onClick and getEditCount cast presenter back to CaptionRectAdapter, so the presenter must
     * stay this type.
     */
    override fun createPresenter(): CaptionRectAdapter {
        return CaptionRectAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Editors are created only when both editVideoInfo and streamingVideo exist. Otherwise
        // they stay null, and every later stickerEditor?/captionEditor? call does nothing.
        initEditors()
        // Both clip ranges are read once here. Later replacement of editVideoInfo through
        // applyEditInfo does not recompute them.
        val info = editVideoInfo
        if (info != null) {
            originalClippedInfo = getOriginalBClipRanges(info)
            clipTimes = getLastBClipRange(info)
        }
    }

    /**
     * Both presenters are built around the same editVideoInfo and streamingVideo instances. A
     * second call replaces them, and applyEditInfo does not call this, so the presenters keep the
     * objects they were given.
     */
    fun initEditors() {
        if (editVideoInfo != null && streamingVideo != null) {
            stickerEditor =
                    VideoStickerPresenter(this, editVideoInfo!!, streamingVideo!!)
            captionEditor =
                    CaptionPresenter(this, editVideoInfo!!, streamingVideo!!)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_control_panel
    }

    /**
     * isCapture comes from editVideoInfo, not from args. The "fromPage" flag that newInstance
     * stores is not read here.
     */
    override fun onArgumentsRead(args: Bundle) {
        if (editVideoInfo != null) {
            isCapture = editVideoInfo!!.isCapture
        }
    }

    /**
     * Binds every view, wires the click, caption-touch, edit-action, next-step and seek-bar
     * listeners, adds the bottom preview child and sets the bottom margin from the screen height
     * check. All wiring happens on each call, and listeners set earlier are replaced.
     */
    override fun initViews(view: View?, args: Bundle?) {
        super.initViews(view, args)
        playSwitch = view?.findViewById<View>(R.id.video_play_switch) as ImageView?
        currentTimeView = view?.findViewById(R.id.current_time)
        totalTimeView = view?.findViewById(R.id.total_time)
        progressBar = view?.findViewById(R.id.editor_video_progress)
        musicCoverAnimation = view?.findViewById(R.id.lottie_music_cover)
        musicCoverView = view?.findViewById(R.id.iv_music_cover)
        captionRect = view?.findViewById(R.id.caption_rect)
        panelView = view?.findViewById(R.id.rl_panal_view)
        stickerDeleteView = view?.findViewById(R.id.sticker_delete)
        musicCoverWrapper = view?.findViewById(R.id.music_cover_wrapper)
        previewBottomLayout = view?.findViewById(R.id.previewBottomLayout)
        cutView = view?.findViewById(R.id.edit_video_cut)
        toolbarBackView = view?.findViewById(R.id.toolbarBack)
        nextStepView = view?.findViewById(R.id.nextStepView)

        playSwitch?.setOnClickListener(this)
        musicCoverWrapper?.setOnClickListener(this)

        // The hint is looked up through this.view with a non-null assertion, so this branch needs
        // the fragment's view to be attached already.
        if (editVideoInfo?.property?.stage == 3) {// stage 为 3 时显示提示
            val captionFilterHintTv = this.view?.findViewById<TextView>(R.id.arrowDec)!!
            captionFilterHintTv.makeVisible()
        }
        cutView?.setOnClickListener(this)
        if (isCapture) {//录像进入时的待剪辑状态，显示裁剪icon
            cutView?.makeVisible()
        } else {
            cutView?.makeGone()
        }
        // Back is ignored while the activity is finishing. Otherwise it goes to the edit
        // activity's onBackPressed.
        toolbarBackView?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (activity != null && !activity!!.isFinishing) {
                        val activity = editActivity
                        activity?.onBackPressed()
                    }
                }
            })

        // Installs the cached listener from getCaptionTouchListener. updateCaptionRect reattaches
        // the same instance later.
        captionRect?.setOnCaptionTouchListener(getCaptionTouchListener())
        captionRect?.setOnTouchEditListener(
            object : CaptionRect.EditTouchListener {
                // Releases the stream and records the play state, then opens the duration editor
                // with the effect's current range. A sticker's range is (trimIn, trimIn +
                // duration): trimIn 1_000_000 with duration 2_000_000 gives (1_000_000,
                // 3_000_000). Stickers pass 1 and captions pass 2 as the type argument. Returns
                // true whatever the type.
                override fun onLeftAction(): Boolean {
                    streamingVideo?.release()
                    //判断当前item是Sticker还是Caption
                    recordPlayingState()
                    val stickerObject: EditFxStickerClip
                    val times: Pair<Long, Long>
                    if (currentFx is NvsTimelineAnimatedSticker) {//贴纸 裁剪
                        stickerObject = currentFx!!
                                .getAttachment("key_sticker_object") as EditFxStickerClip
                        times = Pair(
                                stickerObject.speedTimeTrimIn,
                                stickerObject.speedTimeTrimIn + stickerObject.duration
                        )
                        editActivity?.openClipDuration(
                                this@ControlPanelFragment,
                                1,
                                times
                        )
                        VideoEditTracker.trackMaterialCut(0)
                    } else if (currentFx is NvsTimelineCaption) {//字幕 裁剪
                        VideoEditTracker.trackMaterialCut(1)
                        val captionInfo =
                            (currentFx as NvsTimelineCaption).getAttachment("caption_info") as CaptionInfo
                        times = Pair(captionInfo.inPoint, captionInfo.outPoint)
                        editActivity?.openClipDuration(
                                this@ControlPanelFragment,
                                2,
                                times
                        )
                    }
                    return true
                }

                // Needs captionEditor to exist; the non-null assertion throws when initEditors
                // found no info or stream.
                override fun onRightAction(): Boolean {
                    BLog.e(tag, "编辑")
                    VideoEditTracker.trackMaterialEdit()
                    captionEditor!!.applyCaptionEdit()
                    return true
                }
            }
        )
        nextStepView?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Order matters: stickers and captions are saved into editVideoInfo before it
                    // is stored on the task and committed, so the committed preview holds the
                    // latest lists. Stats are reported and the activity is told to move on only
                    // after that.
                    if (editActivity != null && !editActivity!!.isFinishing) {
                        streamingVideo?.release()
                        saveStickerInfo()
                        saveCaptionInfo()
                        val task = EditTaskManager.getInstance().currentTask
                        task.videoInfo = editVideoInfo
                        // 根据当前任务提交预览
                        EditTaskManager.getInstance().commitPreview()
                        reportEditStats()
                        val activity = editActivity
                        activity?.onNextClicked()
                    }
                }
            })
        // wait until UI layout shaped
        playSwitch?.post(
            object : Runnable {
                override fun run() {
                    // Calls onMusicPlay, which only calls stopVideo, after the play switch has
                    // been laid out.
                    onMusicPlay()
                }
            })
        stickerDeleteView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
            // Recomputed on every layout pass, so the delete area follows the view if it moves or
            // resizes.
            override fun onGlobalLayout() {
                deleteRect.set(
                    stickerDeleteView!!.x, stickerDeleteView!!.y,
                    stickerDeleteView!!.x + stickerDeleteView!!.width,
                    stickerDeleteView!!.y + stickerDeleteView!!.height
                )
            }
        })
        progressBar?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

                // Pausing here stops updateTimeDisplay from moving the bar, because it writes
                // progress only while the stream is playing.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    pauseVideo()
                }

                // Maps the released progress onto the timeline. With progress 40, max 100 and
                // duration 10_000_000, percent is 0.4 and the seek goes to 4_000_000.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (seekBar != null) {
                        VideoEditTracker.trackVideoProgress(seekBar.getProgress())
                    }

                    if (streamingVideo?.nvsTimeline?.duration != null) {
                        // percent is null only when seekBar is null, and then nothing is sought.
                        val percent = if (seekBar != null) {
                            seekBar.getProgress() * 1.0f / seekBar.max
                        } else null

                        if (streamingVideo?.nvsTimeline?.duration != null) {
                            val position = percent?.times(streamingVideo?.nvsTimeline?.duration!!)
                            if (position != null) {
                                // A position equal to the duration (progress at max) does not
                                // seek. It ends editing through onFinished.
                                if (position.toLong() < streamingVideo?.nvsTimeline?.duration!!) {
                                    seekTo(position.toLong(), streamingVideo?.nvsTimeline?.duration!!)
                                } else {
                                    editActivity?.onFinished()
                                }
                            }
                        }
                    }
                }
            })
        // 加载底部预览面板
        childFragmentManager.beginTransaction().add(
            R.id.previewBottomLayout,
            createPreviewFragment(), "controlPanel"
        ).commit()
        // The toolbar height is the threshold isNarrowScreen measures against. A narrow screen
        // gets the 12 dp bottom margin and otherwise 24 dp.
        val defaultToolbarHeight =
            resources.getDimension(R.dimen.bbq_activity_bar_height).toInt()
        if (TabPaddingView.isNarrowScreen(
                activity,
                defaultToolbarHeight
            )
        ) {
            setBottomMargin(true)
        } else {
            setBottomMargin(false)
        }
    }

    /**
     * Flags are reported as 0 or 1, and counts are list sizes or 0 when a list is missing or
     * empty. All values come from editVideoInfo as it stands when Next is pressed.
     */
    private fun reportEditStats() {
        val hasMusic = if (hasMusic(editVideoInfo)) 1 else 0
        val hasTransition = if (hasTransitions(editVideoInfo)) 1 else 0
        val stickerCount =
            if (hasStickers(editVideoInfo)) editVideoInfo!!.editFxStickerClipList.size else 0
        val captionCount =
            if (hasCaptions(editVideoInfo)) editVideoInfo!!.captionInfoList.size else 0
        val effectCount =
            if (hasEffectClips(editVideoInfo)) editVideoInfo!!.effectClipList.size else 0
        VideoEditTracker.trackOptionNext(
            hasMusic,
            hasTransition,
            stickerCount,
            captionCount,
            effectCount,
            if (hasFilter(editVideoInfo)) 1 else 0
        )
    }

    /**
     * Without a timeline nothing is started or selected. Otherwise the cover animation is set up
     * and the first sticker and the caption selection are pushed to the overlay.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (streamingVideo?.nvsTimeline == null) {
            return
        }
        // init data and ui
        startCoverAnimation()
        stickerEditor?.selectFirst()
        captionEditor?.updateCaptionSelection()
    }

    /**
     * 开启封面动画
     */
    fun startCoverAnimation() {
        // The Lottie view is only configured here. setMusicAnimationRunning plays and pauses it.
        musicCoverAnimation?.run {
            this.setAnimation("panel_music_cover.json")
            this.repeatMode = ValueAnimator.RESTART
            this.repeatCount = ValueAnimator.INFINITE
        }
        // One full turn every 10 seconds, repeated without end once started.
        coverRotateAnimator =
                ViewAnimations.rotate(musicCoverView, 10000L, 0f, 360f)
        coverRotateAnimator?.repeatCount = ValueAnimator.INFINITE
        refreshMusicCover()//刷新音乐封面
    }

    /**
     * Reports the selected state of the delete background, which checkDeleteArea and
     * setStickerDeleteSelected set.
     */
    fun isStickerDeleteSelected(): Boolean {
        val deleteBg = view?.findViewById<ImageView>(R.id.mStickerDeleteBg)
        return deleteBg != null && deleteBg.isSelected
    }

    /**
     * The preview gets the caption at once. Hiding the panel is posted, so it happens after the
     * current work on the UI thread.
     */
    fun onCaptionChanged(captionInfo: CaptionInfo) {
        musicPreviewFragment?.applyCaption(captionInfo)
        captionRect?.post(
            object : Runnable {
                override fun run() {
                    setPanelVisible(false)
                }
            })
    }

    fun setDeleteViewVisible(visible: Boolean) {
        if (visible) {
            stickerDeleteView?.visibility = View.VISIBLE
        } else {
            stickerDeleteView?.visibility = View.GONE
        }
    }

    fun setStickerDeleteSelected(selected: Boolean) {
        val view = view?.findViewById<ImageView>(R.id.mStickerDeleteBg)
        if (view != null) {
            view.isSelected = selected
        }
    }

    /**
     * A null point changes nothing. Otherwise the delete view's visibility and selected state both
     * follow whether the point is inside deleteRect, so the point must be in the same coordinates
     * as the delete view's parent.
     */
    fun checkDeleteArea(mappedPoint: PointF?) {
        if (mappedPoint == null) {
            return
        }
        val contain = deleteRect.contains(mappedPoint!!.x, mappedPoint.y)
        setDeleteViewVisible(contain)
        setStickerDeleteSelected(contain)
    }

    /**
     * The instance is kept in musicPreviewFragment before it is returned, so other methods can
     * reach the same child.
     */
    private fun createPreviewFragment(): VideoPreviewFragment {
        musicPreviewFragment = VideoPreviewFragment.Factory.newInstance()
        return musicPreviewFragment as VideoPreviewFragment
    }

    /**
     * Dispatches on the view id: the play switch toggles playback, the music cover opens music
     * editing or picking, and the cut icon opens clip editing.
     */
    override fun onClick(v: View) {
        val id = v.id
        val videoPlaySwitch = playSwitch
        if (videoPlaySwitch != null && id == videoPlaySwitch.id) {//播放开关
            if (streamingVideo != null) {
                // A playing stream is paused and reported with 0. Otherwise stopVideo is called
                // and 1 is reported. Nothing happens when there is no stream.
                if (streamingVideo!!.isPlaying) {
                    pauseVideo()
                    VideoEditTracker.trackVideoPlayPause(0)
                } else {
                    stopVideo()
                    VideoEditTracker.trackVideoPlayPause(1)
                }
            }
        } else if (musicCoverWrapper != null && id == musicCoverWrapper!!.id) {
            // The state is recorded before any dialog or activity opens, so syncPlayState can
            // restore it afterwards. With music present the volume dialog opens in mode 1;
            // otherwise the picker starts.
            recordPlayingState()
            //配乐
            if (hasMusicTracks()) {
                val editorMusicInfo = editVideoInfo?.editorMusicInfo
                if (editorMusicInfo != null) {
                    // Mode 1 is used from the cover click and mode 0 after a new track has been
                    // picked.
                    openMusicFragmentAt(playState, 1)
                    if (editorMusicInfo.bMusicList != null && editorMusicInfo.bMusicList.size > 0 && editorMusicInfo.bMusicList[0] != null) {
                        VideoEditTracker.trackOptionMusic(1, editorMusicInfo.bMusicList[0].bgmSid)
                    }
                }
            } else {
                // The current music, if any, is converted to AudioRes for the picker, and null is
                // passed when there is none. Request code 223 is the one onActivityResult checks.
                val audioRes =
                    editVideoInfo?.editorMusicInfo?.let { MusicConverter.Converter.toAudioRes(it) }
                VideoEditTracker.trackOptionMusic(0, 0L)
                BgmHomeActivity.start(
                    this,
                    223,
                    audioRes
                )
            }
        } else if (cutView != null && id == cutView!!.id) {
            trackEvent("bbq.video-edit.option.cut.click", EventType.EVENT_TYPE_CLICK) {
            }
            // When the adapter reports an existing clip, only a dialog is shown. Otherwise the
            // bottom bar, process bar and toolbar are hidden before the capture editor opens, and
            // onCaptureEditFinished shows them again.
            if ((presenter as CaptionRectAdapter).isHaveClip(editVideoInfo)) {
                dialog(EditDialogConfig(this))
            } else {
                //隐藏下面操作条
                previewBottomLayout?.makeInvisible()
                val processBar =
                    view?.findViewById<TintRelativeLayout>(R.id.layoutProcess)
                processBar?.makeInvisible()
                val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
                toolbar?.makeInvisible()
                showCaptureEdit()
            }
        }
    }

    /**
     * The activity must implement CaptureEditClipFragment.PlayerController or the cast throws. The
     * activity's edit listener then points at the dialog until bindCurrentTask sets it back to
     * this fragment.
     */
    fun showCaptureEdit() {
        val captureEdit = CaptureEditClipFragment.createInstance()
        captureEdit.show(childFragmentManager, "CaptureEditClipFragment")
        // 宿主 Activity 作为播放控制器
        captureEdit.playerController = activity as CaptureEditClipFragment.PlayerController
        val activity = editActivity
        activity?.setEditListenerInternal(captureEdit)
    }

    /**
     * 是否已经添加音频轨道
     */
    fun hasMusicTracks(): Boolean {
        // True only when editorMusicInfo exists and bMusicList holds at least one entry; the size
        // check repeats the non-empty test.
        if (editVideoInfo != null) {
            return !(editVideoInfo?.editorMusicInfo == null || !CollectionUtils.isNotEmpty(
                editVideoInfo!!.editorMusicInfo.bMusicList
            ) || editVideoInfo!!.editorMusicInfo.bMusicList.size <= 0)
        }
        return false
    }

    /**
     * Replaces the current task with a music task before the dialog opens, passing the stored
     * playState and the caller's value.
     */
    fun openMusicFragment(which: Int) {
        EditTaskManager.getInstance().replaceTask(EditTask("task_music"))
        MusicVolumeDialog.newInstance(
                playState,
                which
        ).show(childFragmentManager, "EditorMusicFragment")
    }

    /**
     * Same as openMusicFragment, but the first argument comes from the caller; the callers shown
     * pass playState.
     */
    fun openMusicFragmentAt(which: Int, mode: Int) {
        EditTaskManager.getInstance().replaceTask(EditTask("task_music"))
        MusicVolumeDialog.newInstance(which, mode)
                .show(childFragmentManager, "EditorMusicFragment")
    }

    fun openMusicTrackFragment() {
        MusicTrackDialogFragment.createInstance()
                .show(childFragmentManager, "EditMusicTrackFragment")
    }

    /**
     * Also switches the label text, so icon and label always change together.
     */
    fun setPlayButtonState(isStart: Boolean) {
        if (isStart) {
            playSwitch?.setImageResource(R.drawable.ic_editor_stop)
        } else {
            playSwitch?.setImageResource(R.drawable.ic_editor_play)
        }
        view?.findViewById<TextView>(R.id.video_play_label)?.setText(if (isStart) R.string.label_pause else R.string.label_play)
    }

    fun setPlayheadTime(time: Long) {
        this.playheadTime = time
    }

    /**
     * 更新时间显示
     * @param currentPosition 当前播放位置
     * @param duration        播放时长
     */
    fun updateTimeDisplay(
        currentPosition: Long,
        duration: Long
    ) {
        // Runs at most once per 500 ms. Calls that arrive sooner return without touching any view.
        val currentTime = System.currentTimeMillis()
        // 防抖
        if (currentTime - openTime > 500) {
            openTime = currentTime
            // Both times are divided by 1000 before formatting. A position of 2_500_000 becomes
            // 2500.
            val currentText = ImageCacheUtil.formatSize(currentPosition / 1000)
            val totalTime = ImageCacheUtil.formatSize(duration / 1000)
            currentTimeView?.text = currentText
            totalTimeView?.text = totalTime
            // The bar is scaled to 0..100. With a position of 2_500_000 and a duration of
            // 10_000_000, factor is 0.25 and progress is 25. A duration of 0 gives a non-finite
            // factor.
            val factor: Float = currentPosition * (1.0f / duration)
            if (streamingVideo != null && streamingVideo!!.isPlaying) {
                progressBar?.progress = (factor * 100).toInt()
            }
            if (streamingVideo != null) {
                // Once playback passes playheadTime, the box is hidden, and it stays hidden unless
                // the branch below shows it again.
                if (currentPosition > playheadTime) {
                    captionRect?.setShowRect(false)
                }
                // A selected caption shows its box only while the timeline has that caption at the
                // current position. Each shown refresh also posts a tips hide 2 s later.
                if (currentFx is NvsTimelineCaption) {
                    if (streamingVideo!!.nvsTimeline
                        .getCaptionsByTimelinePosition(streamingVideo!!.currentPosition)
                            .contains(currentFx as NvsTimelineCaption)
                    ) {
                        captionRect?.setShowRect(true)
                        captionRect?.postDelayed(
                            {
                                captionRect?.hideTips()
                            }, 2000L
                        )
                    } else {
                        captionRect?.setShowRect(false)
                    }
                } else if (currentFx is NvsTimelineAnimatedSticker) {
                    // A sticker's box is only ever hidden here, when the sticker is not on screen
                    // at the current position; this branch never shows it.
                    if (!streamingVideo!!.nvsTimeline
                            .getAnimatedStickersByTimelinePosition(streamingVideo!!.currentPosition)
                            .contains(currentFx as NvsTimelineAnimatedSticker)
                    ) {
                        captionRect?.setShowRect(false)
                    }
                }
            }
        }
    }

    /**
     * 刷新音乐封面(只关心封面的更换)
     */
    fun refreshMusicCover() {
        // Only the first music entry's cover is used, requested at 44 dp square. Nothing changes
        // when editorMusicInfo is null.
        var canAnimate = false
        val editorMusicInfo = editVideoInfo?.editorMusicInfo
        if (editorMusicInfo != null) {
            if (CollectionUtils.isNotEmpty(
                    editorMusicInfo.bMusicList
                )
            ) {
                val currentMusic = editorMusicInfo.bMusicList[0]
                val bgm = currentMusic?.bgm
                if (bgm != null && !TextUtils.isEmpty(bgm.cover) && context != null) {
                    musicCoverAnimation?.visibility = View.VISIBLE
                    val extraSize = DensityUtils.dp2px(context!!, 44.0f)
                    val coverUrl = CoordinateFormatter.formatCoordinate(extraSize, extraSize, bgm.cover)
                    ImageLoader.getInstance()
                            .loadWithPlaceholder(
                                    coverUrl,
                                    musicCoverView,
                                    R.drawable.musiclist
                            )
                    canAnimate = true
                }
            }
            // With music info present but no usable cover, the placeholder is loaded and the
            // Lottie view is hidden.
            if (!canAnimate) {
                ImageLoader.getInstance().loadWithPlaceholder(
                        null,
                        musicCoverView,
                        R.drawable.musiclist
                )
                musicCoverAnimation?.visibility = View.GONE
            }
        }
    }

    /**
     * 更新CaptionRect 选框
     * @param first 是否显示选框
     */
    fun updateCaptionRect(first: Boolean) {
        // Does nothing without the overlay view.
        if (captionRect == null) {
            return
        }

        val fx = currentFx
        // When first is false or nothing is selected, the drawn box is cleared.
        if (!first || fx == null
        ) {
            captionRect?.setDrawRect(null)
            return
        }
        val drawPoints = ArrayList<PointF>()
        if (fx is NvsTimelineAnimatedSticker) {
            // When the engine returns no vertices the method stops, and the overlay keeps whatever
            // it drew before.
            val vertices = fx.boundingRectangleVertices ?: return
            for (i in vertices.indices) {
                drawPoints.add(getLiveWindow().mapCanonicalToView(vertices[i]))
            }
        } else if (fx is NvsTimelineCaption) {
            val vertices = fx.boundingRectangleVertices ?: return
            for (i in vertices.indices) {
                drawPoints.add(getLiveWindow().mapCanonicalToView(vertices[i]))
            }
        }
        captionRect?.visibility = View.VISIBLE
        captionRect?.setPoints(drawPoints, false)
        // Reattaches the same cached listener; getCaptionTouchListener never builds a second one.
        captionRect?.setOnCaptionTouchListener(getCaptionTouchListener())
    }

    /**
     * Returns 1 when the caption editor was never created.
     */
    fun getCaptionClipCount(): Int {
        return captionEditor?.getTrackCount() ?: return 1
    }

    /**
     * Returns 1 when the sticker editor was never created.
     */
    fun getStickerClipCount(): Int {
        return stickerEditor?.getStickerLimit() ?: return 1
    }

    /**
     * 添加贴纸
     * @param item 贴纸
     */
    fun addSticker(item: EditStickerItem) {
        // The sticker is applied, then saved and committed to the current task, and the player is
        // refreshed.
        stickerEditor?.applySticker(item)
        saveAndRefresh()
    }

    /**
     * 添加字幕
     * @param text 字幕内容
     * @param captionInfo 自定义属性
     */
    fun addCaption(
        text: String,
        captionInfo: CaptionInfo?
    ) {
        // Empty text is ignored, and nothing is saved or committed.
        if (TextUtils.isEmpty(text)) {
            return
        }
        captionEditor?.addCaption(text, captionInfo)
        saveAndRefresh()
    }

    /**
     * Built once by getCaptionTouchListener and reused for each attach.
     */
    private var touchListener: CaptionRect.CaptionTouchListener? = null
    private fun getCaptionTouchListener(): CaptionRect.CaptionTouchListener {
        if (touchListener == null) {
            touchListener = object : CaptionRect.CaptionTouchListener {
                /**
                 * 按下前选中触摸点处的特效
                 */
                override fun onDown(touchX: Float, touchY: Float) {
                    // Order matters: the play state is saved before the press can change playback,
                    // so onRelease and onFinish can restore it. Then the effect under the finger
                    // is selected.
                    BLog.e(tag, "onDownBefore")
                    recordPlayingState()
                    captionRect?.hideTips()
                    selectEffectAt(touchX, touchY)
                }

                /**
                 * 旋转
                 * @param degree
                 */
                override fun onRotate(degree: Float) {
                    // Only stickers rotate here. A caption, or no selection, still triggers the
                    // seek and redraw.
                    BLog.e(tag, "onRotate rotation:$degree ")
                    if (currentFx is NvsTimelineAnimatedSticker) {
                        stickerEditor?.onRotate(degree)
                    }
                    applyPlayheadChange(true)
                }

                /**
                 * 删除
                 */
                override fun onInsideTap() {
                    // Always goes to the caption editor, whatever type currentFx is.
                    BLog.e(tag, "onDel")
                    captionEditor?.deleteSelectedCaption()
                }

                /**
                 * 查找特效
                 */
                override fun onTouchUp(
                    isTouchCaption: Boolean,
                    touchX: Float,
                    touchY: Float
                ): kotlin.Boolean {
                    // Looks up the effect at the release point again. A miss returns false and
                    // keeps the earlier selection. A hit rebinds and replaces currentFx. Returns
                    // false in every case.
                    BLog.e(tag, "onTouchDown touch_caption:$isTouchCaption ,touchX:$touchX ,touchY:$touchY")
                    val mappedPoint = getLiveWindow().mapViewToCanonical(PointF(touchX, touchY))
                    val bindEffect = findEffectAt(mappedPoint) //根据触摸点的信息查找到指定的bean
                            ?: return false
                    this@ControlPanelFragment.bindEffect(bindEffect)
                    currentFx = bindEffect.fx
                    if (currentFx is NvsTimelineAnimatedSticker) {
                        stickerEditor?.onTouchUp(isTouchCaption, touchX, touchY)
                        applyPlayheadChange(true)
                    } else if (currentFx != null && currentFx is NvsTimelineCaption) {
                        captionEditor
                    }
                    return false
                }

                /**
                 * 释放
                 */
                override fun onRelease() {
                    // With a selection, the edit tips are set (duration only for stickers,
                    // duration plus edit for captions) and the box is drawn. Without one, tips and
                    // box are cleared. Playback is restored either way.
                    if (currentFx != null) {
                        val showEditTips = ArrayList<String>()
                        if (currentFx is NvsTimelineAnimatedSticker) {
                            showEditTips.add("设置时长")
                        } else {
                            showEditTips.add("设置时长")
                            showEditTips.add("编辑")
                        }
                        if (currentFx is NvsTimelineAnimatedSticker) {//贴纸
                            val stickerClip =
                                currentFx!!
                                    .getAttachment("key_sticker_object") as EditFxStickerClip
                            val inPoint = stickerClip.duration + stickerClip.speedTimeTrimIn
                            val maxMills =
                                (Math.abs((inPoint - streamingVideo!!.currentPosition) / 1000).coerceAtMost(
                                    3000L
                                ))
                        } else if (currentFx is NvsTimelineCaption) {//字幕
                            val outPoint =
                                ((currentFx as NvsTimelineCaption).getAttachment("caption_info") as CaptionInfo).outPoint
                            val maxMills =
                                (Math.abs((outPoint - streamingVideo!!.currentPosition) / 1000).coerceAtMost(
                                    3000L
                                ))
                        }
                        captionRect?.setShowEditTips(showEditTips)
                        //选中视频片段自动跳到当前时间点+3S
                        if (streamingVideo != null) {
                            // With the position at 8_500_000 and a duration of 10_000_000,
                            // playheadTime becomes 10_000_000. updateTimeDisplay hides the box
                            // once playback passes it.
                            setPlayheadTime(
                                Math.min(streamingVideo!!.currentPosition + 3000000, streamingVideo!!.nvsTimeline.duration)
                            )
                        }
                        updateCaptionRect(true)
                    } else {
                        captionRect?.setShowEditTips(null)
                        updateCaptionRect(false)
                    }
                    // Restores the play state that onDown recorded.
                    syncPlayState()
                }

                /**
                 * 触摸取消
                 */
                override fun onFinish() {
                    // Acts only when the press hit an effect. It closes the gesture on the
                    // matching editor, then seeks, restores playback, clears editMode and saves.
                    BLog.e(tag, "onTouchUpCancel")
                    if (!isTouchingCaption) {
                        return
                    }
                    if (currentFx is NvsTimelineAnimatedSticker) {
                        stickerEditor?.onFinish()
                    } else if (currentFx is NvsTimelineCaption) {
                        captionEditor?.exitCaptionEditMode()
                    }
                    applyPlayheadChange(true)
                    syncPlayState()
                    // Cleared before saving, so a reportEditMode call after the gesture reports
                    // nothing.
                    editMode = modeNone
                    saveAndRefresh()
                }

                /**
                 * 触摸点滑移
                 * @param startPoint 触摸点下
                 * @param currentPoint 当前
                 */
                override fun onDrag(
                    startPoint: PointF?,
                    currentPoint: PointF?
                ) {
                    // The mode is set to single-finger even when the points are null or nothing is
                    // selected. Sticker or caption movement needs both points.
                    BLog.e(tag, "onDrag")
                    editMode = modeOne
                    if (currentFx is NvsTimelineAnimatedSticker) {
                        if (startPoint != null && currentPoint != null) {
                            stickerEditor?.onDrag(startPoint, currentPoint)
                        }
                    } else if (currentFx is NvsTimelineCaption) {
                        if (startPoint != null && currentPoint != null) {
                            captionEditor?.moveCaption(startPoint, currentPoint)
                        }
                    }
                    applyPlayheadChange(true)
                }

                /**
                 *
                 * @param scaleFactor
                 * 缩放因子
                 * @param anchor
                 * 触摸点（缩放中点）
                 * @param rotation
                 * 旋转的角度
                 */
                override fun onScaleRotate(
                    scaleFactor: Float,
                    anchor: PointF?,
                    rotation: Float
                ) {
                    BLog.e(tag, "onScaleAndRotate scaleFactor:$scaleFactor rotation:$rotation ")
                    // Set before the null-anchor check, so a failed gesture still counts as
                    // two-finger for reportEditMode.
                    editMode = modeTwo
                    if (anchor == null) {
                        BLog.e(tag, "scale & rotate failed anchor point null")
                        return
                    }
                    if (currentFx is NvsTimelineAnimatedSticker) {
                        stickerEditor?.onScaleRotate(scaleFactor, anchor, rotation)
                    } else if (currentFx is NvsTimelineCaption) {
                        captionEditor?.scaleAndRotateCaption(scaleFactor, anchor, rotation)
                    }
                    applyPlayheadChange(true)
                }
            }
        }
        return touchListener!!
    }

    /**
     * 应用裁剪后的时间
     */
    fun applyClipTimes(times: Pair<Long, Long>) {
        // Moves the selected effect on the timeline and writes the same range into its attachment.
        // Then it counts for the tracker, seeks and saves.
        if (currentFx is NvsTimelineAnimatedSticker) {
            (currentFx as NvsTimelineAnimatedSticker).changeInPoint(times.first)
            (currentFx as NvsTimelineAnimatedSticker).changeOutPoint(times.second)
            val stickerClip =
                currentFx!!.getAttachment("key_sticker_object") as EditFxStickerClip
            // With times (1_000_000, 4_000_000), trimIn becomes 1_000_000, duration 3_000_000 and
            // trimOut 4_000_000.
            stickerClip.speedTimeTrimIn = times.first
            stickerClip.duration = times.second - stickerClip.speedTimeTrimIn
            stickerClip.speedTimeTrimOut = times.second
        } else if (currentFx is NvsTimelineCaption) {
            (currentFx as NvsTimelineCaption).changeInPoint(times.first)
            (currentFx as NvsTimelineCaption).changeOutPoint(times.second)
            val captionInfo =
                (currentFx as NvsTimelineCaption).getAttachment("caption_info") as CaptionInfo
            captionInfo.inPoint = times.first
            captionInfo.outPoint = times.second
        }
        //追踪时间调整结束，携带贴纸或者字幕修改状态
        //用户没有做任何修改也有携带相应变更信息
        var changeSticker: Int = 0
        var changeCaption: Int = 0
        var changeStickerCount: Int = 0
        var changeCaptionCount: Int = 0

        // A caption counts as changed when its span differs from the video track duration, or in
        // every case when there is no stream. Example: track 10_000_000, captions spanning
        // 10_000_000 and 3_000_000 give changeCaption 1 and changeCaptionCount 2.
        if (!captionEditor?.getCaptionInfoList().isNullOrEmpty()) {
            captionEditor?.getCaptionInfoList()?.forEachIndexed { _, caption ->
                val duration = caption.outPoint - caption.inPoint
                if (streamingVideo == null || duration != streamingVideo!!.videoTrackDuration) {
                    changeCaption += 1
                }
            }
            changeCaptionCount = captionEditor!!.getCaptionInfoList()!!.size
        }
        if (!stickerEditor?.getClips().isNullOrEmpty()) {
            stickerEditor?.getClips()?.forEachIndexed { _, sticker ->
                val duration = sticker.duration
                if (null == streamingVideo || duration != streamingVideo!!.videoTrackDuration) {
                    changeSticker += 1
                }
            }
            changeStickerCount = stickerEditor!!.getClips()!!.size
        }

        // Reports the total number of stickers and captions and how many of them do not span the
        // whole track, even when nothing was edited.
        VideoEditTracker.trackMaterialTimeFinish(
            changeStickerCount + changeCaptionCount,
            changeSticker + changeCaption
        )
        // getPosition must be non-null here; applyPlayheadChange checks it, but this call asserts
        // it.
        seekTo(getPosition()!!)
        saveAndRefresh()
    }

    /**
     * Moves only the engine object. Attachments are not updated and nothing is saved, unlike
     * applyClipTimes.
     */
    fun changeInOutPoints(inPoint: Long, outPoint: Long) {
        if (currentFx is NvsTimelineAnimatedSticker) {
            (currentFx as NvsTimelineAnimatedSticker).changeInPoint(inPoint)
            (currentFx as NvsTimelineAnimatedSticker).changeOutPoint(outPoint)
        } else if (currentFx is NvsTimelineCaption) {
            (currentFx as NvsTimelineCaption).changeInPoint(inPoint)
            (currentFx as NvsTimelineCaption).changeOutPoint(outPoint)
        }
    }

    /**
     * 按当前手势模式上报缩放或拖动
     * @param size 上报数值
     */
    fun reportEditMode(size: Int) {
        // Uses the mode of the last gesture; with modeNone nothing is reported.
        if (editMode == modeTwo) {
            VideoEditTracker.trackMaterialSize(size)
        } else if (editMode == modeOne) {
            VideoEditTracker.trackMaterialDrag(size)
        }
    }

    /**
     * 选中触摸点处的特效，未命中时清空当前 fx
     */
    private fun selectEffectAt(touchX: Float, touchY: Float) {
        // A miss clears currentFx and isTouchingCaption. A hit marks the press, binds the effect
        // and draws its box right away.
        val mappedPoint = getLiveWindow().mapViewToCanonical(PointF(touchX, touchY))
        val effect = findEffectAt(mappedPoint)
        if (effect == null) {
            currentFx = null
            isTouchingCaption = false
            return
        }
        isTouchingCaption = true
        bindEffect(effect)
        currentFx = effect.fx
        updateCaptionRect(true)
    }

    /**
     * 按记录的播放状态恢复播放或暂停
     */
    fun syncPlayState() {
        // Only the value 273 set by recordPlayingState resumes playback. Every other value pauses.
        if (playState == 273) {
            onMusicPlay()
        } else {
            onMusicPause()
        }
    }

    /**
     * 字幕优先于贴纸
     */
    fun findEffectAt(point: PointF): FxSlot? {
        // Both lookups run before the choice is made, so a sticker under the point is raised to
        // the top even when a caption wins.
        val stickerEffect = findStickerAt(point)
        val captionEffect = captionEditor?.selectCaptionAt(point)
        if (captionEffect != null) {
            return captionEffect
        }
        if (stickerEffect != null) {
            return stickerEffect
        }
        return null
    }

    private fun findStickerAt(point: PointF): FxSlot? {
        // Candidates are stickers under the point that are visible now and not preset. The highest
        // one wins and is lifted above the highest sticker overall.
        val topSticker = getTopSticker(filterStickersAtCurrentTime(getStickersAtPoint(point)))
        val allStickers = stickerEditor?.getStickers() as ArrayList<NvsTimelineAnimatedSticker>
        val maxSticker = getTopSticker(allStickers)
        // When the picked sticker already has the highest zValue, it still moves up by zStep, so
        // repeated taps keep raising it.
        if (maxSticker != null && topSticker != null) {
            // 选中的贴纸置于最上层
            topSticker.zValue = maxSticker.zValue + zStep
            (topSticker.getAttachment("key_sticker_object") as EditFxStickerClip).setZValue(topSticker.zValue)
        }
        if (topSticker != null) {
            // Weight 1 marks a sticker for onEffectBound. The index stays at its default when the
            // editor is missing.
            val effect = FxSlot()
            val index = stickerEditor?.getStickers()?.indexOf(topSticker)
            if (index != null) {
                effect.index = index
            }
            effect.weight = 1
            effect.fx = topSticker
            return effect
        }
        return null
    }

    /**
     * 按 zValue 从大到小排序并返回最上层贴纸
     */
    private fun getTopSticker(stickerList: ArrayList<NvsTimelineAnimatedSticker>): NvsTimelineAnimatedSticker? {
        // Sorts the given list in place by descending zValue and returns the first element. An
        // empty list returns null.
        if (CollectionUtils.isNotEmpty(stickerList)) {
            for (i in 0 until stickerList.size) {
                for (j in i + 1 until stickerList.size) {
                    if (stickerList.get(j).zValue > stickerList.get(i).zValue) {
                        val temp = stickerList.get(i)
                        stickerList.set(i, stickerList.get(j))
                        stickerList.set(j, temp)
                    }
                }
            }
            return stickerList[0]
        }
        return null
    }

    /**
     * 触摸点范围内、当前时间可见且非预置的贴纸
     */
    fun getStickersAtPoint(pointF: PointF): ArrayList<NvsTimelineAnimatedSticker> {
        val list = ArrayList<NvsTimelineAnimatedSticker>()
        // Walks every sticker of the edit timeline from first to next until the engine returns
        // null.
        val editTimeline = streamingVideo!!.getEditNvsTimeline()
        var sticker: NvsTimelineAnimatedSticker? = editTimeline.getFirstAnimatedSticker()
        while (sticker != null) {
            val inArea = StickerBoundsUtil.contains(sticker, pointF)
            val stickerClip = sticker.getAttachment("key_sticker_object") as EditFxStickerClip
            // Both ends are inclusive. trimIn 1_000_000 with duration 2_000_000 matches positions
            // 1_000_000 through 3_000_000.
            val inTime = stickerClip.speedTimeTrimIn <= streamingVideo!!.currentPosition &&
                    streamingVideo!!.currentPosition <= stickerClip.speedTimeTrimIn + stickerClip.duration
            // Preset stickers are never candidates for selection.
            val preset = stickerClip.isPreset
            if (inArea && !preset && inTime) {
                list.add(sticker)
            }
            sticker = streamingVideo!!.getEditNvsTimeline().getNextAnimatedSticker(sticker)
        }
        return list
    }

    /**
     * Keeps only the stickers that nvsTimeline reports at the current position, in the order of
     * the input list.
     */
    fun filterStickersAtCurrentTime(currentAreaStickerList: List<NvsTimelineAnimatedSticker>): ArrayList<NvsTimelineAnimatedSticker> {
        val list = ArrayList<NvsTimelineAnimatedSticker>()
        val stickersAtPosition = streamingVideo!!.nvsTimeline
                .getAnimatedStickersByTimelinePosition(streamingVideo!!.currentPosition)
        for (sticker in currentAreaStickerList) {
            if (stickersAtPosition.contains(sticker)) {
                list.add(sticker)
            }
        }
        return list
    }

    /**
     * The values are copied into the old bindBean object, then onEffectBound replaces the field
     * with the argument. Holders of the old object see the new index and weight.
     */
    fun bindEffect(bindBean: FxSlot) {
        this.bindBean.index = bindBean.index
        this.bindBean.weight = bindBean.weight
        onEffectBound(bindBean)
    }

    fun onEffectBound(bindBean: FxSlot) {
        this.bindBean = bindBean
        // Weight 1 syncs the sticker selection and weight 2 updates the caption selection. Other
        // weights do nothing.
        if (bindBean.weight == 1) {
            stickerEditor?.syncSelection()
        } else if (bindBean.weight == 2) {
            captionEditor?.updateSelection()
        }
    }

    fun mapToCanonical(pointF: PointF): PointF {
        return getLiveWindow().mapViewToCanonical(pointF)
    }

    /**
     * 保存字幕信息
     */
    fun saveCaptionInfo() {
        // The list is assigned even when null or empty, so deleting every caption clears it. The
        // edited flag is only ever set to true, never reset.
        val captionList = captionEditor?.getCaptionInfoList()
        //字幕被编辑设置视频已编辑
        if (CollectionUtils.isNotEmpty(captionList)) {
            editVideoInfo?.setIsEdited(true)
        }
        editVideoInfo?.captionInfoList = captionList
    }

    fun saveStickerInfo() {
        // The clips are handed over first. The edited flag is then set when editFxStickerClipList
        // is non-empty.
        editVideoInfo?.setCanEditStickerClipList(stickerEditor?.getClips())
        //贴纸有编辑，已编辑设置为true
        if (CollectionUtils.isNotEmpty(editVideoInfo?.editFxStickerClipList)) {
            editVideoInfo?.setIsEdited(true)
        }
    }

    /**
     * seek 回当前位置并刷新选框
     */
    private fun applyPlayheadChange(show: Boolean) {
        // Seeks only when a position exists, but always redraws the box.
        if (getPosition() != null) {
            seekTo(getPosition()!!)

        }
        updateCaptionRect(show)
    }

    fun setPanelVisible(visible: Boolean) {
        if (visible) {
            panelView?.visibility = View.VISIBLE
        } else {
            panelView?.visibility = View.GONE
        }
    }

    /**
     * Only request 223 with non-null data is handled. Playback is restored before the result is
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            //返回选择音乐
            if (223 == requestCode) {
                syncPlayState()
                val audioRes = data.getParcelableExtra<AudioRes>("key_bgm_instance")
                // A result without an audio path changes nothing more.
                if (audioRes != null && !TextUtils.isEmpty(audioRes.path)) {
                    editVideoInfo?.setIsEdited(true)
                    val editorMusicInfo =
                        MusicConverter.Converter.toEditorMusicInfo(
                            audioRes
                        )
                    editVideoInfo?.editorMusicInfo = editorMusicInfo
                    val task = EditTaskManager.getInstance().currentTask
                    task.videoInfo = editVideoInfo
                    // 根据当前任务提交预览
                    EditTaskManager.getInstance().commitPreview()
                    // The video info committed into the task is read back, so this fragment holds
                    // the task manager's current info from here on.
                    val currentVideoInfo = EditTaskManager.getInstance().currentVideoInfo
                    editVideoInfo = currentVideoInfo
                    refreshMusicCover()
                    // Opens the volume dialog in mode 0, the mode used after picking a track.
                    openMusicFragmentAt(playState, 0) // 跳转音频编辑页
                }
            }
        }
    }

    /**
     * When editing with a selection, currentFx must be a caption or the cast throws. The seek
     * happens before the dialog opens.
     */
    fun showCaptionEditor(videoCaptionInfo: CaptionInfo?, isEdit: Boolean) {
        if (isEdit) {
            var linkCaptionFx: NvsFx? = currentFx
            if (linkCaptionFx != null) {
                captionEditor?.selectCaption(linkCaptionFx as NvsTimelineCaption)//绑定具体的caption
                if (getPosition() != null) {
                    seekTo(getPosition()!!)
                }
            }
        }
        if (getPosition() != null) {
            seekTo(getPosition()!!)
        }
        CaptionEditorDialog.newInstance(videoCaptionInfo).show(
            childFragmentManager,
            "VideoCaptionFragment"
        )
    }

    fun setMusicAnimationRunning(isRunning: Boolean) {
        if (isRunning) {
            // Lottie playback starts only when it is not already running.
            if (musicCoverAnimation == null || !musicCoverAnimation!!.isAnimating) {
                musicCoverAnimation?.playAnimation()
            }
            // On KitKat and later a running rotation is resumed if paused and left alone
            // otherwise. Older versions, or a rotation that is not running, call start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (coverRotateAnimator != null && coverRotateAnimator!!.isRunning) {
                    if (coverRotateAnimator != null && coverRotateAnimator!!.isPaused) {
                        coverRotateAnimator?.resume()
                    }
                    return
                }
            }
            coverRotateAnimator?.start()
        } else {
            // Pauses where the platform supports it and cancels on older versions, so there the
            // next start begins a new turn.
            if (musicCoverAnimation != null && musicCoverAnimation!!.isAnimating) {
                musicCoverAnimation?.pauseAnimation()
            }
            if (coverRotateAnimator != null && coverRotateAnimator!!.isRunning) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    coverRotateAnimator?.pause()
                } else {
                    coverRotateAnimator?.cancel()
                }
            }
        }
    }

    override fun setVolumeRange(orig: Float, music: Float) {
        // The original sound's level, on the video track (where the timeline's build puts it too).
        streamingVideo?.setVolume(orig)
    }

    /**
     * Only calls stopVideo.
     */
    override fun onMusicPlay() {
        stopVideo()
    }

    override fun onMusicPause() {
        pauseVideo()
    }

    /**
     * Hands both objects straight to the stream.
     */
    override fun bindMusicInfo(
        editVideoInfo: EditVideoInfo?,
        musicInfo: EditorMusicInfo?
    ) {
        streamingVideo?.setMusic(editVideoInfo, musicInfo)
    }

    /**
     * Sets the same stream volume that setVolumeRange sets.
     */
    override fun onVolumeChanged(progress: Float) {
        streamingVideo?.setVolume(progress)
    }

    /**
     * Returns the current position only when the stream has a music track, and null otherwise.
     */
    override fun getMusicPosition(): Long? {
        if (streamingVideo != null) {
            if (streamingVideo!!.musicAudioTrack != null) {
                return streamingVideo!!.currentPosition
            }
        }
        return null
    }

    /**
     * The overlay is detached and hidden so no touch reaches this fragment after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        captionRect?.setOnCaptionTouchListener(null)
        captionRect?.visibility = View.GONE
    }

    /**
     * Replaces editVideoInfo and refreshes the preview; the presenters built by initEditors are
     * not rebuilt.
     */
    fun applyEditInfo(videoInfo: EditVideoInfo?) {//绑定具体的数据
        editVideoInfo = videoInfo
        musicPreviewFragment?.refreshWithInfo(videoInfo)
    }

    /**
     * Applies the same gain pair to every clip on the music track. Nothing happens without a track
     * or clips.
     */
    override fun onPositionChanged(
        curVolumn: Float,
        lastVolumn: Float
    ) {
        if (streamingVideo != null && streamingVideo?.musicAudioTrack != null) {
            val clipCount = streamingVideo?.musicAudioTrack?.clipCount
            if (clipCount != null && clipCount > 0) {
                for (index in 0 until clipCount) {
                    streamingVideo?.musicAudioTrack!!.getClipByIndex(index).setVolumeGain(curVolumn, lastVolumn)
                }
            }
        }
    }

    /**
     * 刷新CaptionRect 选框位置
     */
    fun refreshCaptionRect() {
        // Same drawing as updateCaptionRect(true), but it does not reattach the touch listener.
        if (captionRect == null) {
            return
        }
        val captionToDraw = currentFx
        if (captionToDraw == null) {
            captionRect!!.setDrawRect(null)
            return
        }
        val drawPoints = ArrayList<PointF>()
        if (captionToDraw is NvsTimelineAnimatedSticker) {
            val vertices = captionToDraw.getBoundingRectangleVertices() ?: return
            for (i in vertices.indices) {
                drawPoints.add(getLiveWindow().mapCanonicalToView(vertices[i]))
            }
        } else if (captionToDraw is NvsTimelineCaption) {
            val vertices = captionToDraw.getBoundingRectangleVertices() ?: return
            for (i in vertices.indices) {
                drawPoints.add(getLiveWindow().mapCanonicalToView(vertices[i]))
            }
        }
        captionRect?.visibility = View.VISIBLE
        captionRect?.setPoints(drawPoints, false)
    }

    /**
     * 记录播放状态
     */
    fun recordPlayingState() {
        // Snapshots the base class's playing flag into playState for syncPlayState.
        BLog.e(tag, "isVideoPlaying=$playing")
        playState =
                if (playing) 273 else 274
    }

    /**
     * 检查视频播放状态
     */
    fun isVideoPlaying(): Boolean {
        // Reads the base class's playing flag.
        return this.playing
    }

    override fun onPause() {
        super.onPause()
        BLog.e(tag, "fragment onPause=")
    }

    /**
     * 隐藏字幕框
     */
    fun hideCaptionRect() {
        // Hides the box without clearing the selection or drawn points.
        captionRect?.setShowRect(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * 保存贴纸和字幕并提交到当前任务
     */
    private fun saveAndRefresh() {
        // Saves stickers and captions, stores the info on the current task, commits and refreshes
        // the player; every editing path ends here.
        saveStickerInfo()
        saveCaptionInfo()
        val task = EditTaskManager.getInstance().currentTask
        task.videoInfo = editVideoInfo
        EditTaskManager.getInstance().commitPreview()
        editActivity?.refreshPlayer()
    }

    /**
     * Undoes what the cut branch of onClick hid. The non-null assertions need the view attached.
     * It then rebinds the current task.
     */
    fun onCaptureEditFinished() {
        if (activity != null && !activity!!.isFinishing) {
            (activity as VideoEditActivity).setPlayButtonVisible(false)
        }
        val processBar = view?.findViewById<TintRelativeLayout>(R.id.layoutProcess)!!
        processBar.makeVisible()
        val bottomLayout = view?.findViewById<RelativeLayout>(R.id.previewBottomLayout)!!
        bottomLayout.makeVisible()
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.makeVisible()
        bindCurrentTask()
    }

    fun bindCurrentTask() {
        // Takes the task's video info and makes this fragment the activity's edit listener again,
        // taking it back from the capture editor.
        if (activity != null && !activity!!.isFinishing) {
            applyEditInfo(EditTaskManager.getInstance().currentTask.videoInfo)
            (activity as VideoEditActivity).setEditListenerInternal(this)
        }
    }

    /**
     * After the base seek, the box is redrawn and the music animation follows whether music tracks
     * exist.
     */
    override fun onSeek(time: Long) {
        super.onSeek(time)
        updateCaptionRect(true)
        updateMusicAnimation()
    }

    fun updateMusicAnimation() {
        // Runs the animation only when a music track exists.
        if (hasMusicTracks()) {
            setMusicAnimationRunning(true)
        } else {
            setMusicAnimationRunning(false)
        }
    }

    /**
     * Playback start redraws the box and stops the music animation.
     */
    override fun onPlay() {
        super.onPlay()
        updateCaptionRect(true)
        setMusicAnimationRunning(false)
    }

    /**
     * A reset redraws the box and shows the play icon.
     */
    override fun onReset() {
        super.onReset()
        updateCaptionRect(true)
        setPlayButtonState(false)
    }

    override fun isPlaying(): kotlin.Boolean {
        super.isPlaying()
        updateCaptionRect(true)
        setPlayButtonState(false)
        captionRect?.setShowRect(false)
        captionRect?.hideTips()
        return true
    }

    /**
     * The count comes from the adapter, computed from the current editVideoInfo.
     */
    fun getEditCount(): Int {
        return (presenter as CaptionRectAdapter).getFxStickerListCount(editVideoInfo)
    }

    fun getCurrentFx(): NvsFx? {
        return currentFx
    }

    fun setCurrentFx(currentFx: NvsFx?) {
        this.currentFx = currentFx
    }

    /**
     * A filter id of "None" counts as no filter.
     */
    private fun hasFilter(info: EditVideoInfo?): kotlin.Boolean {
        return info != null && info.filterInfo != null && "None" !=
                (info.filterInfo.filter_id)
    }

    private fun hasEffectClips(info: EditVideoInfo?): kotlin.Boolean {
        return info != null && info.effectClipList != null && info.effectClipList.size > 0
    }

    private fun hasCaptions(info: EditVideoInfo?): kotlin.Boolean {
        return info != null && info.captionInfoList != null && info.captionInfoList.size > 0
    }

    private fun hasStickers(info: EditVideoInfo?): kotlin.Boolean {
        return info != null && info.editFxStickerClipList != null && info.editFxStickerClipList.size > 0
    }

    private fun hasTransitions(info: EditVideoInfo?): kotlin.Boolean {
        // Non-empty already implies the size check.
        return info != null && CollectionUtils.isNotEmpty(info.transitionInfoList) && info.transitionInfoList.size > 0
    }

    private fun hasMusic(info: EditVideoInfo?): kotlin.Boolean {
        return info != null && info.editorMusicInfo != null && CollectionUtils.isNotEmpty(
            info.editorMusicInfo.bMusicList
        )
    }

    /**
     * 根据导航栏调整底部操作条边距
     * @param hasNav
     */
    fun setBottomMargin(hasNav: kotlin.Boolean) {
        // Does nothing without the view or its layout params. The params must be
        // RelativeLayout.LayoutParams. A narrow screen (true) gets 12 dp and otherwise 24 dp.
        if (previewBottomLayout != null && previewBottomLayout!!.layoutParams != null) {
            val layoutParams =
                previewBottomLayout!!.layoutParams as RelativeLayout.LayoutParams
            if (hasNav) {
                layoutParams.bottomMargin =
                        DensityUtils.dp2px(ForegroundTracker.getAppContext(), 12f)
            } else {
                layoutParams.bottomMargin =
                        DensityUtils.dp2px(ForegroundTracker.getAppContext(), 24f)
            }
        }
    }

    fun onEmpty() {

    }

    fun onEmptyFlag(flag: kotlin.Boolean) {

    }

    companion object {
        /**
         * Stores the flag under "fromPage". Nothing shown here reads that key back.
         */
        fun newInstance(fromPage: Boolean): ControlPanelFragment {
            val bundle = Bundle()
            bundle.putBoolean("fromPage", fromPage)
            val fragment = ControlPanelFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
