/*
 * Drives the overlay panel drawn over one short video: it builds a set of sub-panels ("chips"),
 * feeds them the shared page data and routes player, danmaku and page events to them. On view
 * creation the chip classes are registered as keys of chipMap with null values, subclasses may
 * adjust the map in onChipMapReady, and then each chip is built by reflection and bound to the
 * container through initView. After that, the outer update and lifecycle methods look chips up by
 * class and forward to them, so those calls only take effect once onViewCreated has run. Every
 * chip reads the same currentPageBean and reaches the player, danmaku view and hosting fragments
 * through the outer getters. Tapping a danmaku highlights it and opens a bottom sheet for liking
 * or reporting it, and the sheet's dismissal restores the danmaku's colors.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.qing.R

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.SpannableString
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.common.AbstractPagePlayerView
import app.common.BadgeResolver
import app.common.BitFlagStore
import app.common.DanmakuControl
import app.common.DanmakuItem
import app.common.DensityUtils
import app.common.FollowAnimationController
import app.common.FragmentPageCache
import app.common.ProgressOverlay
import app.common.QuickLoginGuideManager
import app.common.DebouncedClickListener2
import app.common.PlaybackListener2
import app.common.TitleSpanBuilder
import app.common.ToastUtils
import app.common.TouchDanmakuListener
import app.common.VideoCardItem
import app.common.VideoResourceUtils
import com.bilibili.lib.image.ScalableImageView

import com.airbnb.lottie.LottieAnimationView
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.baseui.widget.ClickableTextView
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean
import com.bilibili.bbq.jplayer.interactive.activity.SinglePlayerActivity
import com.bilibili.bbq.jplayer.longvideo.LongVideoActivity
import com.bilibili.bbq.jplayer.net.InteractionApi
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.storage.InvokerSpaceParam
import com.bilibili.bbq.jplayer.video.SingleVideoFragment
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment
import com.bilibili.bbq.jplayer.widget.DanmakuDetailsDialog
import com.bilibili.bbq.jplayer.widget.LikeLayout2
import com.bilibili.bbq.jplayer.widget.player.HintProgressBar
import com.bilibili.bbq.parental.TeensModeManager
import com.bilibili.bbq.share.biz.SharePanelConfig
import com.bilibili.bbq.share.biz.SharePanelLauncher
import com.bilibili.bbq.share.biz.ShareRequest
import com.bilibili.bbq.share.biz.item.ShareCompletionListener
import com.bilibili.bbq.share.biz.item.operate.CollectOperateItem
import com.bilibili.bbq.share.biz.item.operate.DebugPanelOperateItem
import com.bilibili.bbq.share.biz.item.operate.DeleteVideoOperateItem
import com.bilibili.bbq.share.biz.item.operate.LiveWallpaperOperateItem
import com.bilibili.bbq.share.biz.item.operate.NoInterestedOperateItem
import com.bilibili.bbq.share.biz.item.operate.ReportOperateItem
import com.bilibili.bbq.share.biz.item.operate.SaveLocalOperateItem
import com.bilibili.bbq.share.selector.SharePlatform
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.utils.misc.CoordinateFormatter
import com.bilibili.bbq.utils.misc.CountFormatter
import com.bilibili.bbq.utils.misc.GlobalConfigHelper
import com.bilibili.bbq.utils.misc.PropertieUtils
import com.bilibili.bbq.utils.misc.ViewAnimations
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.router.Router
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.HashMap

/**
 * chipScenes supplies the layout id returned by getScenesType; currentPageBean is the page data
 * every chip reads; invokerParam and invokerType decide which share items, space navigation and
 * music-cover clicks are offered. Subclasses can extend each chip, since all chips are open inner
 * classes created through chipMap.
 */
open class PanelChip(
    private val chipScenes: ChipScenes,
    protected var currentPageBean: BBQPageBean, var invokerParam: InvokerParam,
    protected var invokerType: Int, private var isFullscreen: Boolean
) : BaseChip<ControlPanelFragment>() {
    /**
     * Assigned only in showDanmakuLikeDialog and replaced on every danmaku tap, so reading it
     * before the first tap throws UninitializedPropertyAccessException.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * The danmaku drawn highlighted while its detail sheet is open; the click handler reverts any
     * earlier active one before replacing it, and the sheet's dismiss listener sets it back to
     * null.
     */
    private var selectedDanmaku: DanmakuItem? = null

    /**
     * Route opened instead of an action whenever the account's access token is empty: by the
     * danmaku report and like buttons, the double tap, the like button and the follow button.
     */
    val loginCheckUrl: String = "action://bbq/login/check"

    /** The page shown, for the chips' listeners. */
    val pageBean: BBQPageBean
        get() = currentPageBean
    val spaceUrl: String = "activity://bbq/space"
    /**
     * Opened by the music cover click, with the video's music info passed as the parcelable extra
     * "musicInfo".
     */
    val musicListUrl: String = "activity://bbq/music_list"

    /**
     * Keys are chip classes and a null value means the chip is registered but not built yet;
     * onViewCreated registers eleven keys and initChips fills in the instances. Lookups before
     * that return null, so the forwarding methods below do nothing.
     */
    protected var chipMap: HashMap<Class<out IChip>, IChip?> = HashMap()

    /**
     * True only when originParam exists and its showLevel is zero or more; a missing originParam
     * becomes -1 and so counts as no data. For example showLevel 0 gives true, showLevel -1 or no
     * originParam gives false.
     */
    val hasPageOrigin: Boolean
        get() = (currentPageBean.originParam?.showLevel ?: -1) >= 0

    /**
     * Null when the fragment is detached or its activity does not implement PlaybackListener2, in
     * which case opening the space page does nothing.
     */
    protected val spacePageHost: PlaybackListener2?
        get() = fragment?.activity as? PlaybackListener2

    /**
     * Builds a chip only when its map value is still null, so an instance a subclass already put
     * in the map during onChipMapReady is kept. The explicit this@PanelChip is needed because
     * inside this extension plain this is the map.
     */
    private fun HashMap<Class<out IChip>, IChip?>.getOrCreate(chip: Class<out IChip>): IChip {
        val existing = get(chip)
        if (existing == null) {
            // Chips are inner classes, so their only constructor takes this panel.
            put(chip, chip.constructors[0].newInstance(this@PanelChip) as IChip)
            return get(chip)!!
        }
        return existing
    }

    /**
     * Returns whatever is stored under the class with an unchecked cast; it gives null for an
     * absent key or a chip not yet built, which is why callers use safe calls.
     */
    fun <T : IChip> HashMap<Class<out IChip>, IChip?>.getObj(chip: Class<T>): T? {
        return get(chip) as T
    }

    /**
     * Chips are registered and built only when the container is a ViewGroup; the danmaku touch
     * listener is attached either way. Running this again resets every value to null and builds
     * fresh chips.
     */
    override fun onViewCreated(container: View) {
        val group = container as? ViewGroup
        if (group != null) {
            chipMap[ChipRoot::class.java] = null
            chipMap[ChipLike::class.java] = null
            chipMap[ChipComment::class.java] = null
            chipMap[ChipShare::class.java] = null
            chipMap[ChipLabel::class.java] = null
            chipMap[ChipUserInfo::class.java] = null
            chipMap[ChipVideoDesc::class.java] = null
            chipMap[ChipVideoProgress::class.java] = null
            chipMap[ChipDanmakuInput::class.java] = null
            chipMap[ChipIVEntrance::class.java] = null
            chipMap[ChipMusicCover::class.java] = null
            // Runs after the default keys are in and before any chip is built, so keys a subclass
            // adds, removes or pre-fills here decide which chips initChips creates.
            onChipMapReady(chipMap)
            initChips(group)
        }
        setupDanmakuTouchListener()
    }

    /**
     * Iterates in HashMap order, which does not follow insertion order, so no chip's initView may
     * rely on another chip having been built first.
     */
    private fun initChips(group: ViewGroup) {
        for (key in chipMap.keys) {
            chipMap.getOrCreate(key).initView(group)
        }
    }

    /**
     * Open so a subclass can report a different layout; by default it is the layout id carried by
     * chipScenes.
     */
    open fun getScenesType(): Int {
        return chipScenes.layoutId
    }

    /**
     * Shows a short data-error toast when page data is missing and a context exists, and returns
     * hasPageOrigin either way; click handlers call it first so they quietly stop on bad data.
     */
    fun checkDataAvailable(): Boolean {
        if (!hasPageOrigin && context != null) {
            ToastUtils.showToast(context, R.string.j_player_data_error, Toast.LENGTH_SHORT)
        }
        return hasPageOrigin
    }

    /**
     * Each flag compares invokerType for equality with a single bit, not a bit test: 1 shl 14 is
     * 16384, 1 shl 11 is 2048, 1 shl 7 is 128. A combined value such as 2176 (2048 plus 128) makes
     * both isNotInvokerType2048 and isNotInvokerType128 true.
     */
    val isNotInvokerType16384: Boolean
        get() = invokerType != (1 shl 14)
    val isNotInvokerType2048: Boolean
        get() = invokerType != (1 shl 11)
    val isNotInvokerType128: Boolean
        get() = invokerType != (1 shl 7)

    /**
     * Forwards to the progress chip and ignores the chip's boolean result telling whether a
     * progress bar existed.
     */
    fun setGuideAnimationAvailable(isAvailable: Boolean) {
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.setGuideAnimationAvailable(isAvailable)
    }

    /**
     * Pauses the player, passing eventType through to pause; with no player it does nothing.
     */
    fun sendPlayerEvent(eventType: Int) {
        val playController = playerController
        if (playController != null) {
            playController.pause(eventType)
        }
    }

    /**
     * Resumes the player by calling play with eventType, the counterpart to sendPlayerEvent's
     * pause; with no player it does nothing.
     */
    fun sendPlayerEventStop(eventType: Int) {
        val playController = playerController
        if (playController != null) {
            playController.play(eventType)
        }
    }

    /**
     * Null whenever the hosting SingleVideoFragment is absent or has no video item yet.
     */
    val playerController: AbstractPagePlayerView?
        get() {
            return videoFragment?.getVideoItem()
        }
    /**
     * Uses a plain cast, so the panel fragment's parent must be a SingleVideoFragment or absent;
     * any other parent type makes this getter throw ClassCastException.
     */
    val videoFragment: SingleVideoFragment?
        get() = fragment?.parentFragment as SingleVideoFragment?
    val danmakuView: DanmakuControl?
        get() {
            val playController = playerController
            return playController?.danmuView
        }

    /**
     * Unlike the other forwarders this casts the map value directly, so it needs ChipLike to be
     * registered and built; before onViewCreated it throws instead of doing nothing.
     */
    fun updateLikeView(needAnimation: Boolean) {
        val likeChip = chipMap[ChipLike::class.java] as ChipLike
        likeChip.updateView(needAnimation)
    }

    fun updateCommentView() {
        val commentChip: ChipComment? = chipMap.getObj(ChipComment::class.java)
        commentChip?.updateView()
    }

    fun updateShareView() {
        val shareChip: ChipShare? = chipMap.getObj(ChipShare::class.java)
        shareChip?.updateView()
    }

    fun updateLabelView() {
        val labelChip: ChipLabel? = chipMap.getObj(ChipLabel::class.java)
        labelChip?.updateView()
    }

    open fun updateFollowState(isFollow: Boolean) {
        val userInfoChip: ChipUserInfo? = chipMap.getObj(ChipUserInfo::class.java)
        userInfoChip?.updateFollowView(isFollow)
    }

    /**
     * Arguments are handed to the progress chip positionally; the chip stores and draws only the
     * first two, the first as the percent and the second as the play progress. The play record
     * then uses svid -1 and an empty queryId when data is missing, plus the duration given here.
     */
    open fun updateProgress2(
        eventState: Int,
        playbackPosition: Long,
        loadProgress: Long,
        duration: Long
    ) {
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.updateProgress(
            eventState,
            playbackPosition,
            loadProgress,
            duration
        )
        val svid = currentPageBean.originParam?.mSvid ?: -1L
        val queryId = currentPageBean.originParam?.queryId ?: ""
        QuickLoginGuideManager.getInstance().saveValidPlayRecord(svid, queryId, duration)
    }

    /**
     * Forwards the reset flag so the chip can hide the drag thumb even if it was showing before.
     */
    fun updateProgressBarState(resetProgressCursor: Boolean) {
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.updateProgressBarState(resetProgressCursor)
    }

    /**
     * False when the progress chip is missing, so callers treat an unbuilt panel as having no
     * draggable bar.
     */
    fun needShowDraggableProgressBar(): Boolean {
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        return videoProgressChip != null && videoProgressChip.needShowDraggableProgressBar()
    }

    fun needDragFunction(): Boolean {
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        return videoProgressChip != null && videoProgressChip.needDragFunction()
    }

    /**
     * Attaches to the danmaku view present right now; if the player or danmaku view does not exist
     * yet nothing is attached, and the method can be called again later. The pressed flag blocks
     * taps from the moment of a long press until onDialogDismiss.
     */
    fun setupDanmakuTouchListener() {
        val danmakuView: DanmakuControl? = danmakuView
        danmakuView?.setOnTouchDanmakuListener(object : TouchDanmakuListener {
            private var pressed = false

            override fun onDanmakuClick(danmakuControl: DanmakuControl?, danmakuItem: DanmakuItem?) {
                // A tap selects a danmaku only while no long press is active, the danmaku view is
                // running, an item was hit and the panel still has a context.
                if (!pressed && danmakuControl != null && danmakuControl.isRunning() && danmakuItem != null && context != null) {
                    // The earlier selection is reverted only while it is still active on screen;
                    // -0x1 is the opaque white color int and -0x1000000 below is opaque black,
                    // drawn over the yellow background.
                    if (selectedDanmaku != null && selectedDanmaku!!.isActive()) {
                        selectedDanmaku!!.background = null
                        selectedDanmaku!!.textColor = -0x1
                    }
                    selectedDanmaku = danmakuItem
                    selectedDanmaku!!.background = ContextCompat.getDrawable(
                        context!!, R.drawable.bbq_danmuku_bg_yellow
                    )
                    selectedDanmaku!!.textColor = -0x1000000
                    // Redraws immediately so the new highlight shows before the sheet opens;
                    // skipped when the control is not a View.
                    if (danmakuControl is View) {
                        danmakuControl.invalidate()
                    }
                    showDanmakuLikeDialog(danmakuControl, danmakuItem)
                }
            }

            // Pauses with event type 32 and records the long press; onDialogDismiss resumes with
            // the same type, keeping the pause and play paired.
            override fun onLongPress() {
                pressed = true
                sendPlayerEvent(32)
                TrackEvent.Builder()
                    .setEventId("bbq.general.general.danmu-view.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(currentPageBean.originParam?.mSvid ?: 0L)
                    .build().send()
            }

            override fun onDialogDismiss() {
                pressed = false
                sendPlayerEventStop(32)
            }
        })
    }

    /**
     * Callers must check the context first, as onDanmakuClick does, because a missing context
     * throws here. Each call builds a new DanmakuDetailsDialog for the current svid and the
     * danmaku's id, wires report, like and dismiss, then shows it and sends a click event.
     */
    private fun showDanmakuLikeDialog(danmakuView: DanmakuControl, danmaku: DanmakuItem) {
        val danmakuBean = danmaku.bean
        val context = context ?: throw NullPointerException()
        bottomSheetDialog = DanmakuDetailsDialog(
            context,
            currentPageBean.originParam?.mSvid ?: 0L, danmaku.bean.id
        )
        bottomSheetDialog.setContentView(R.layout.bbq_dialog_danmaku)
        // The sheet container is made transparent and the dim removed so the video behind stays
        // fully visible.
        bottomSheetDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundColor(Color.TRANSPARENT)
        bottomSheetDialog.window?.setDimAmount(0.0f)
        val root = bottomSheetDialog.delegate.findViewById<View>(R.id.root)!!
        val rootLayoutParams = root.layoutParams as FrameLayout.LayoutParams
        // Width is the screen width minus 24 dp with a 12 dp start margin, leaving 12 dp on each
        // side; on a 1080 px screen at density 3 that is 1008 px wide with a 36 px margin.
        rootLayoutParams.width = DensityUtils.getScreenWidth(this.context) - DensityUtils.dipToPx(this.context, 24f)
        rootLayoutParams.marginStart = DensityUtils.dipToPx(this.context, 12f)
        root.layoutParams = rootLayoutParams

        val content = bottomSheetDialog.findViewById<TextView>(R.id.content)
        val report = bottomSheetDialog.findViewById<View>(R.id.danmaku_report)
        val like = bottomSheetDialog.findViewById<ImageView>(R.id.danmaku_like)
        val likeCount = bottomSheetDialog.findViewById<TextView>(R.id.danmaku_like_count)
        val lottieLike = bottomSheetDialog.findViewById<View>(R.id.danmaku_like_lottie)!! as LottieAnimationView
        // Long danmaku text is cut to 16 characters with an ellipsis.
        val shownText: CharSequence =
            if (!TextUtils.isEmpty(danmaku.text) && danmaku.text.length > 16) {
                danmaku.text.subSequence(0, 16).toString() + "..."
            } else {
                danmaku.text
            }
        content!!.text = String.format("“%s”", shownText)
        if (danmakuBean.isLiked) {
            like!!.setImageResource(R.drawable.bbq_ic_danmaku_liked)
        } else {
            like!!.setImageResource(R.drawable.bbq_ic_danmaku_like)
        }
        likeCount!!.text = CountFormatter.formatCount(danmakuBean.likeCount)
        // Without a login this opens the login route; otherwise it opens the report page through
        // the fragment with request code 1000, so the result is delivered to the fragment, and
        // records the click.
        report!!.setOnClickListener {
            if (TextUtils.isEmpty(AccountService.getInstance().accessToken)) {
                Router.getGlobal().with(this.context).open(loginCheckUrl)
            } else {
                Router.getGlobal().with(fragment).withInt("type", 30)
                    .withLong("danmakuid", danmaku.bean.id)
                    .withLong("svid", currentPageBean.originParam?.mSvid ?: 0L)
                    .withLong("userid", currentPageBean.originParam?.userInfo?.mid ?: 0L)
                    .setRequestCode(1000)
                    .open("activity://openPage/report")
                TrackEvent.Builder()
                    .setEventId("bbq.danmu-details.more.report.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(currentPageBean.originParam?.mSvid ?: 0)
                    .withArg6(danmaku.bean.id)
                    .build().send()
            }
        }
        // The liked state is captured when the sheet opens so the delayed callback can tell an
        // unlike apart from a like. The callback waits 350 ms on the main looper, stops if the
        // panel has lost its context, closes the sheet, then shows the cancel toast when a liked
        // danmaku was unliked or the like toast when it ends liked.
        val originalLike = danmakuBean.isLiked
        val dismissWithToast: () -> Unit = {
            Handler(Looper.getMainLooper()).postDelayed({
                if (this.context == null) return@postDelayed
                bottomSheetDialog.dismiss()
                if (originalLike && !danmakuBean.isLiked) {
                    ToastUtils.showShortToast(
                        this.context, this.context!!.getString(R.string.canceled_succeed)
                    )
                }
                if (danmakuBean.isLiked) {
                    ToastUtils.showShortToast(
                        this.context, this.context!!.getString(R.string.like_succeed)
                    )
                }
            }, 350L)
        }
        // The branch reads the old state before isLiked is flipped, and the count is adjusted
        // before that flip: liked with 5 likes becomes unliked with 4 and tracking arg 2, unliked
        // with 5 becomes liked with 6 and arg 1. An unlike closes the sheet through the delay at
        // once, a like closes it when the animation ends.
        like.setOnClickListener {
            if (TextUtils.isEmpty(AccountService.getInstance().accessToken)) {
                Router.getGlobal().with(this.context).open(loginCheckUrl)
            } else {
                if (danmakuBean.isLiked) {
                    like.setImageResource(R.drawable.bbq_ic_danmaku_like)
                    danmakuBean.likeCount--
                    InteractionApi.cancelBulletLike(danmakuBean.id)
                } else {
                    lottieLike.visibility = View.VISIBLE
                    like.visibility = View.INVISIBLE
                    lottieLike.playAnimation()
                    // The listener is added on each like, which stays single because the click
                    // listener is removed after the first tap.
                    lottieLike.addAnimatorListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            dismissWithToast()
                        }
                    })
                    lottieLike.setFailureListener(LoadErrorIgnorer)
                    danmakuBean.likeCount++
                    InteractionApi.addBulletLike(danmakuBean.id)
                }
                likeCount.text = CountFormatter.formatCount(danmakuBean.likeCount)
                danmakuBean.isLiked = !danmakuBean.isLiked
                if (!danmakuBean.isLiked) {
                    dismissWithToast()
                }
                // Only one toggle is allowed per open sheet; the button stops reacting until a new
                // sheet is built.
                like.setOnClickListener(null)
                TrackEvent.Builder()
                    .setEventId("bbq.danmu-details.more.like.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(currentPageBean.originParam?.mSvid ?: 0)
                    .withArg6(danmaku.bean.id)
                    .withArg7(if (!danmakuBean.isLiked) 2 else 1)
                    .build().send()
            }
        }
        // A liked danmaku keeps its highlight after closing; an unliked one that is still active
        // is reset to white text, or to a fixed yellow when its kind is 3. The selection is always
        // cleared and the danmaku view redrawn if it is a View.
        bottomSheetDialog.setOnDismissListener {
            if (!danmakuBean.isLiked && selectedDanmaku != null && selectedDanmaku!!.isActive()) {
                if (danmaku.getKind() != 3) {
                    selectedDanmaku?.background = null
                    selectedDanmaku?.textColor = -0x1
                } else {
                    selectedDanmaku?.background = null
                    selectedDanmaku?.textColor = Color.parseColor("#FFD600")
                }
            }
            selectedDanmaku = null
            if (danmakuView is View) {
                danmakuView.invalidate()
            }
        }
        bottomSheetDialog.show()
        TrackEvent.Builder()
            .setEventId("bbq.general.general.danmu.click")
            .setType(EventType.EVENT_TYPE_CLICK)
            .withArg5(currentPageBean.originParam?.mSvid ?: 0)
            .withArg6(danmaku.bean.id)
            .build()
            .send()
    }

    /**
     * Forwards the on or off state to the danmaku input chip, which swaps the icon and hint and
     * nudges the player's renderer.
     */
    fun updateDanmakuSwitchView(isShowing: Boolean) {
        val danmakuChip: ChipDanmakuInput? = chipMap.getObj(ChipDanmakuInput::class.java)
        danmakuChip?.updateDanmakuSwitchView(isShowing)
    }

    fun updateAnimState(isPlay: Boolean) {
        val musicCoverChip: ChipMusicCover? = chipMap.getObj(ChipMusicCover::class.java)
        musicCoverChip?.updateAnimState(isPlay)
    }

    /**
     * False when the user-info chip is missing; otherwise it reports whether its wrapper is
     * visible.
     */
    fun hasUserInfo(): Boolean {
        val chip: ChipUserInfo? = chipMap.getObj(ChipUserInfo::class.java)
        return chip?.hasUserInfo() ?: false
    }

    /**
     * Does nothing if danmaku is already running. With no danmaku view, visibility is still
     * requested from the fragment; danmaku switched off stay hidden.
     */
    fun showDanmakuView() {
        val danmaku = danmakuView
        if (danmaku != null && danmaku.isRunning()) {
            return
        }
        videoFragment?.setDanmuVisible(danmaku?.getEnable() ?: true)
    }

    /**
     * Returns early only when a danmaku view exists and is already stopped; with no danmaku view
     * the fragment is still told to hide danmaku.
     */
    fun hideDanmakuView() {
        val danmaku = danmakuView
        if (danmaku != null && !danmaku.isRunning()) {
            return
        }
        videoFragment?.setDanmuVisible(false)
    }

    /**
     * Danmaku reappear only when VideoViewPageFragment.isPlaybackAllowed() says so, but the root
     * view is shown in every case.
     */
    fun showPanel() {
        if (VideoViewPageFragment.isPlaybackAllowed()) {
            showDanmakuView()
        }
        val rootChip: ChipRoot? = chipMap.getObj(ChipRoot::class.java)
        rootChip?.showPanel()
    }

    /**
     * Hides danmaku unconditionally, then sets the whole root view to GONE.
     */
    fun hidePanel() {
        hideDanmakuView()
        val rootChip: ChipRoot? = chipMap.getObj(ChipRoot::class.java)
        rootChip?.hidePanel()
    }

    /**
     * Used when a seek drag ends; restores the saved visibilities of the panel parts while the
     * progress bar stays as it was.
     */
    fun showPanelExceptProgress() {
        if (VideoViewPageFragment.isPlaybackAllowed()) {
            showDanmakuView()
        }
        val rootChip: ChipRoot? = chipMap.getObj(ChipRoot::class.java)
        rootChip?.showPanelExceptVideoProgress()
    }

    /**
     * Used when a seek drag starts so only the progress bar stays visible; must alternate with
     * showPanelExceptProgress because the hide step saves the visibilities the show step restores.
     */
    fun hidePanelExceptProgress() {
        hideDanmakuView()
        val rootChip: ChipRoot? = chipMap.getObj(ChipRoot::class.java)
        rootChip?.hidePanelExceptVideoProgress()
    }

    /**
     * False when no user is logged in, because the account's user id is then null.
     */
    fun isSelfUser(upMid: Long): Boolean {
        val userId: Long? = AccountService.getInstance().userId
        return userId != null && userId == upMid
    }

    /**
     * Compares against uploader id 0 when the uploader is missing.
     */
    val isSelfVideo: Boolean
        get() = isSelfUser(
            currentPageBean.originParam?.userInfo?.mid ?: 0L
        )

    /**
     * Drops the progress chip's bar reference after the base detach, so later progress calls
     * become no-ops.
     */
    override fun onChipDetached() {
        super.onChipDetached()
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.onViewDestroyed()
    }

    /**
     * Long videos (mSvType 2) send a long-video show event; other videos send a prop show event
     * with the first prop's id when the prop entrance is enabled and the label chip finds the prop
     * valid. Returning on a missing context also skips the progress chip update at the end.
     */
    fun onFragmentShown() {
        val videoData = currentPageBean.originParam
        if (videoData != null) {
            if (videoData.mSvType == 2) {
                TrackEvent.Builder()
                    .setEventId("bbq.general.player.longvideo.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .build().send()
            } else if (isPropEntranceEnabled()) {
                val chip: ChipLabel? = chipMap.getObj(ChipLabel::class.java)
                if (chip != null && chip.isPropInfoValid(videoData)) {
                    val context = context ?: return
                    val propId = videoData.propInfos[0]?.id ?: 0L
                    TrackEvent.Builder()
                        .setEventId("bbq.general.player.item.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArg5(propId)
                        .withArg6(videoData.mSvid)
                        .withArg7(PropEntranceSwitcher(context).join().getUserType())
                        .build().send()
                }
            }
        }
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.onFragmentShown()
    }

    /**
     * Runs the full reset, then makes the progress chip forget a shown thumb so the next show
     * starts with it hidden.
     */
    open fun onFragmentHidden() {
        onFragmentHiddenForce()
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.onFragmentDismiss()
    }

    /**
     * 强制重置面板状态(播放状态和panel状态)
     */
    open fun onFragmentHiddenForce() {
        // Passing zeros draws the bar at 0 and records a play of zero duration; showPanel then
        // makes the root visible again.
        updateProgress2(0, 0L, 0L, 0L)
        showPanel()
    }

    /**
     * Detaches only from the danmaku view reached now; a listener set on an earlier danmaku view
     * is left in place.
     */
    fun clearDanmakuTouchListener() {
        danmakuView?.setOnTouchDanmakuListener(null)
    }

    /**
     * svid -1 and an empty queryId stand in when page data is missing; the progress chip hides the
     * drag thumb once playback starts.
     */
    fun onPlayerRealStart() {
        val svid = currentPageBean.originParam?.mSvid ?: -1L
        val queryId = currentPageBean.originParam?.queryId ?: ""
        QuickLoginGuideManager.getInstance().checkShowDialogAfterPlay(context, svid, queryId)
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.playerRealStart()
        // The switch and the drawing follow the state shared by every video (DanmakuView's enable).
        danmakuView?.let { updateDanmakuSwitchView(it.getEnable()) }
    }

    /**
     * The progress chip shows the drag thumb while paused, if the bar is draggable.
     */
    fun onPlayerRealPause() {
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.playerRealPause()
    }

    fun onPlayCompletion() {
        val videoProgressChip: ChipVideoProgress? = chipMap.getObj(ChipVideoProgress::class.java)
        videoProgressChip?.playCompletion()
    }

    /**
     * Hooks below are open for subclasses; this one gates the prop entrance in ChipLabel and the
     * prop show event in onFragmentShown.
     */
    open fun isPropEntranceEnabled(): Boolean {
        return true
    }

    /**
     * Called by ChipLike whenever it draws the liked state, including on first bind, and right
     * after a like request.
     */
    open fun onLikeCompleted() {
        // default action.
    }

    open fun onShareClicked() {
        // default action.
    }

    fun onPanelRecycled() {}

    open fun onChipEvent(what: Int, param1: Int, param2: Long, param3: Long) {}

    /**
     * Called after the default chip keys are registered and before any chip is built.
     */
    open fun onChipMapReady(chipMap: HashMap<Class<out IChip>, IChip?>) {}

    /**
     * Called with true when a follow tap needs login first, and with false right after a follow
     * request is sent.
     */
    open fun setFollowLoading(isLoading: Boolean) {
        // default action.
    }

    /**
     * When true and teens mode is on, ChipLabel shows only the parental-control notice.
     */
    open fun isParentalCheckEnabled(): Boolean {
        return true
    }

    /**
     * When true, ChipLabel may show the structured recommendation reason if no prop entrance is
     * shown.
     */
    open fun isStructInfoEnabled(): Boolean {
        return true
    }

    /* ============================= Chip Impl ============================= */

    open inner class ChipRoot : IChip {
        private var bottomBarWrapper: View? = null
        /**
         * Saved visibilities are restored by showPanelExceptVideoProgress; the defaults apply if
         * it runs before any hide, with the interactive entrance starting INVISIBLE and the others
         * VISIBLE.
         */
        private var bottomBarWrapperVisibility: Int = View.VISIBLE
        private var interactiveVideoEntranceWrapper: View? = null
        private var rootView: LikeLayout2? = null
        private var videoInfoWrapper: View? = null
        private var videoInfoWrapperVisibility: Int = View.VISIBLE
        private var videoInteractiveInfoWrapper: View? = null
        private var videoInteractiveInfoWrapperVisibility: Int = View.VISIBLE
        private var interactiveVideoEntranceWrapperVisibility: Int = View.INVISIBLE

        override fun initView(container: ViewGroup) {
            // Null when the container is not a LikeLayout2, and then no tap, double-tap or
            // long-press handling is attached.
            rootView = container as? LikeLayout2
            this.interactiveVideoEntranceWrapper =
                container.findViewById(R.id.interactive_video_entrance_wrapper)
            this.videoInteractiveInfoWrapper =
                container.findViewById(R.id.video_interactive_info_wrapper)
            this.videoInfoWrapper = container.findViewById(R.id.video_info_wrapper)
            this.bottomBarWrapper = container.findViewById(R.id.bottom_bar_wrapper)
            initEvent()
        }

        fun initEvent() {
            rootView?.setViewClickCallback(object : LikeLayout2.ClickCallback {
                // Toggles playback with event type 4: a paused player is resumed and a playing one
                // paused; any other state is left alone.
                override fun onSingleTap() {
                    if (!checkDataAvailable()) return
                    val pve: AbstractPagePlayerView? = playerController
                    if (pve != null) {
                        if (pve.isPausedState()) {
                            sendPlayerEventStop(4)
                        } else if (pve.isPlaying()) {
                            sendPlayerEvent(4)
                        }
                    }
                }

                // The double-like event is sent before the login check, so it is recorded even for
                // logged-out users. Without login it opens the login route and returns true; with
                // login it requests a like only for a video not yet liked, and returns false.
                override fun canDoubleTap(): Boolean {
                    if (!checkDataAvailable()) return false
                    postLikeDoubleClickEvent(currentPageBean)
                    if (TextUtils.isEmpty(AccountService.getInstance().accessToken)) {
                        context?.let {
                            Router.getGlobal().with(it).open(loginCheckUrl)
                        }
                        return true
                    }
                    val videoData = currentPageBean.originParam
                    if (videoData != null && !videoData.isFavour) {
                        fragment?.requestVideoDetail(videoData.mSvid, videoData.queryId)
                    }
                    return false
                }

                // Only panels that are RecommendPanelChip instances react: the long press goes to
                // the host fragment's view as a long click and the panel is hidden.
                override fun onLongPress(x: Float, y: Float) {
                    if (!checkDataAvailable()) return
                    if (this@PanelChip is RecommendPanelChip) {
                        videoFragment?.getHostFragment()?.view?.performLongClick()
                        this@PanelChip.hidePanel()
                    }
                }

                // Intercepts when the raw touch point lies inside the danmaku view's screen
                // bounds, edges included; a view at (0, 200) sized 1080 by 600 covers y from 200
                // to 800. The danmaku control must be a View, since it is cast without a check.
                override fun onInterceptTouch(event: MotionEvent): Boolean {
                    val danmakuControl = danmakuView
                    var isOnDanmaku = false
                    if (danmakuControl != null) {
                        val x = event.rawX
                        val y = event.rawY
                        val point = IntArray(2)
                        val danmaku = danmakuControl as View
                        danmaku.getLocationOnScreen(point)
                        if (x >= point[0] && x <= point[0] + danmaku.width && y >= point[1]
                            && y <= point[1] + danmaku.height
                        ) {
                            isOnDanmaku = true
                        }
                    }
                    return isOnDanmaku
                }

                override fun onRelease(cancelled: Boolean) {}

                override fun onShowPress() {}

                override fun onTouchUp() {}
            })
        }

        fun postLikeDoubleClickEvent(pageBean: BBQPageBean) {
            TrackEvent.Builder().setEventId("bbq.general.general.double-like.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(pageBean.originParam?.mSvid ?: 0L)
                .withArg6(
                    pageBean.originParam?.mTitle ?: ""
                ).build().send()
        }

        /**
         * GONE removes the whole panel from layout, unlike the except-progress variant, which uses
         * INVISIBLE.
         */
        fun showPanel() {
            rootView?.visibility = View.VISIBLE
        }

        fun hidePanel() {
            rootView?.visibility = View.GONE
        }

        fun showPanelExceptVideoProgress() {
            interactiveVideoEntranceWrapper?.visibility = this.interactiveVideoEntranceWrapperVisibility
            videoInteractiveInfoWrapper?.visibility = this.videoInteractiveInfoWrapperVisibility
            videoInfoWrapper?.visibility = this.videoInfoWrapperVisibility
            bottomBarWrapper?.visibility = this.bottomBarWrapperVisibility
        }

        /**
         * Visibilities are saved before hiding, so a second hide without a show in between saves
         * INVISIBLE and the later show restores INVISIBLE. INVISIBLE keeps each wrapper's space so
         * the layout does not shift during a seek.
         */
        fun hidePanelExceptVideoProgress() {
            this.interactiveVideoEntranceWrapperVisibility =
                interactiveVideoEntranceWrapper?.visibility ?: View.INVISIBLE
            this.videoInteractiveInfoWrapperVisibility =
                videoInteractiveInfoWrapper?.visibility ?: View.VISIBLE
            this.videoInfoWrapperVisibility = videoInfoWrapper?.visibility ?: View.VISIBLE
            this.bottomBarWrapperVisibility = bottomBarWrapper?.visibility ?: View.VISIBLE
            interactiveVideoEntranceWrapper?.visibility = View.INVISIBLE
            videoInteractiveInfoWrapper?.visibility = View.INVISIBLE
            videoInfoWrapper?.visibility = View.INVISIBLE
            bottomBarWrapper?.visibility = View.INVISIBLE
        }
    }

    open inner class ChipLike : IChip {
        open var lottieLike: LottieAnimationView? = null
        open var tvLikeCount: TextView? = null
        private var likeLabel: TextView? = null

        override fun initView(container: ViewGroup) {
            this.lottieLike = container.findViewById(R.id.lottie_like)
            this.tvLikeCount = container.findViewById(R.id.tv_like_count)
            this.likeLabel = container.findViewById(R.id.like_label)
            updateView(false)
            initEvent()
        }

        /**
         * A liked video gets the animated like through GlobalConfigHelper when needAnimation is
         * set, otherwise the solid icon, and onLikeCompleted runs each time; an unliked one gets
         * the hollow icon. A count above zero is formatted, while zero or a missing count shows
         * the fixed text instead.
         */
        open fun updateView(needAnimation: Boolean) {
            val videoData = currentPageBean.originParam
            if (videoData != null && videoData.isFavour) {
                if (needAnimation) {
                    GlobalConfigHelper.getInstance().setupLikeAnimation(this.lottieLike, this.tvLikeCount)
                } else {
                    this.lottieLike?.setImageDrawable(
                        GlobalConfigHelper.getInstance().likeSolidDrawable
                    )
                }
                onLikeCompleted()
            } else {
                this.lottieLike?.setImageDrawable(
                    GlobalConfigHelper.getInstance().likeHollowDrawable
                )
            }
            this.likeLabel?.setText(if (videoData != null && videoData.isFavour) R.string.label_liked else R.string.label_like)
            val favourCount: Int = currentPageBean.originParam?.mFavourCount ?: 0
            if (favourCount > 0) {
                this.tvLikeCount?.text = CountFormatter.formatCount(favourCount)
            } else {
                this.tvLikeCount?.text = "点赞"
            }
        }

        /**
         * Without login it opens the login route; taps while the like animation runs are ignored.
         * A liked video asks the fragment for the user state, an unliked one requests the detail
         * and calls onLikeCompleted; the click is tracked in both cases, and any exception is
         * printed and swallowed.
         */
        fun initEvent() {
            this.lottieLike?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        if (TextUtils.isEmpty(AccountService.getInstance().accessToken)) {
                            Router.getGlobal().with(context).open(loginCheckUrl)
                            return
                        }
                        val lottie = this@ChipLike.lottieLike
                        if (lottie != null && lottie.isAnimating) {
                            return
                        }
                        val videoData: BBQVideoUrlBean.VideoData? = currentPageBean.originParam
                        if (videoData != null) {
                            if (videoData.isFavour) {
                                fragment?.requestUserState(videoData.mSvid, videoData.queryId)
                            } else {
                                fragment?.requestVideoDetail(videoData.mSvid, videoData.queryId)
                                onLikeCompleted()
                            }
                        }
                        postLikeClickEvent(currentPageBean)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }

        fun postLikeClickEvent(pageBean: BBQPageBean) {
            TrackEvent.Builder().setEventId("bbq.general.general.like.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(pageBean.originParam?.mSvid ?: 0L)
                .withArg6(
                    pageBean.originParam?.mTitle ?: ""
                ).build().send()
        }
    }

    /**
     * Shows the comment count and asks the parent fragment to open comments on a debounced tap.
     */
    open inner class ChipComment : IChip {
        private var ivComment: ImageView? = null
        private var tvCommentCount: TextView? = null

        override fun initView(container: ViewGroup) {
            this.ivComment = container.findViewById(R.id.iv_comment)
            this.tvCommentCount = container.findViewById(R.id.tv_comment_count)
            updateView()
            initEvent()
        }

        /**
         * A count above zero is formatted; zero or missing data shows the fixed text instead.
         */
        fun updateView() {
            val commentCount: Int = currentPageBean.originParam?.mCommentCount ?: 0
            if (commentCount > 0) {
                this.tvCommentCount?.text = CountFormatter.formatCount(commentCount)
            } else {
                this.tvCommentCount?.text = "评论"
            }
        }

        fun initEvent() {
            this.ivComment?.setOnClickListener(object : DebouncedClickListener2() {
                override fun onSingleClick(v: View?) {
                    // Stops on missing data, otherwise notifies the parent fragment and records
                    // the tap with the svid.
                    if (!checkDataAvailable()) return
                    fragment?.notifyParentFragment()
                    postCommentEvent(currentPageBean)
                }
            })
        }

        fun postCommentEvent(pageBean: BBQPageBean) {
            TrackEvent.Builder().setEventId("bbq.general.general.comment.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(pageBean.originParam?.mSvid ?: 0L)
                .build().send()
        }
    }

    /**
     * Shows the share count and opens the share panel with operation items chosen by video type,
     * ownership and invoker.
     */
    open inner class ChipShare : IChip {
        /** The panel this chip belongs to, for the chip's listeners. */
        val chip: PanelChip
            get() = this@PanelChip

        private var flShare: FrameLayout? = null
        private var tvShareCount: TextView? = null

        override fun initView(container: ViewGroup) {
            this.flShare = container.findViewById(R.id.fl_share)
            this.tvShareCount = container.findViewById(R.id.tv_share_count)
            updateView()
            initEvent()
        }

        /**
         * A count above zero is formatted; zero or missing data shows the fixed text instead.
         */
        fun updateView() {
            val shareCount: Int = currentPageBean.originParam?.mShareCount ?: 0
            if (shareCount > 0) {
                this.tvShareCount?.text = CountFormatter.formatCount(shareCount)
            } else {
                this.tvShareCount?.text = "分享"
            }
        }

        fun initEvent() {
            this.flShare?.setOnClickListener(object : DebouncedClickListener2() {
                override fun onSingleClick(v: View?) {
                    // When the player is missing or not ready, only videos of mSvType 1 can open
                    // the share panel; otherwise the tap is ignored.
                    if (!checkDataAvailable()) return
                    val mediaPlayer = playerController
                    if (mediaPlayer == null || !mediaPlayer.isReady()) {
                        // Before the player is ready only interactive videos can be shared.
                        if (currentPageBean.originParam?.mSvType != 1) {
                            return
                        }
                    }
                    invokeShare()
                    onShareClicked()
                }
            })
        }

        /**
         * Builds a VideoCardItem copy of the page data and passes it as the share source and the
         * operate callback. The share panel therefore works on that copy, and results reach the
         * page only through the callbacks below.
         */
        fun invokeShare() {
            if (currentPageBean.originParam == null) {
                return
            }
            val activity = fragment?.activity ?: return
            val videoData = VideoCardItem(
                currentPageBean.originParam.mSvid,
                currentPageBean.originParam.mTitle,
                currentPageBean.originParam.mContent,
                currentPageBean.originParam.coverUrl,
                currentPageBean.originParam.mPlayCount,
                currentPageBean.originParam.queryId,
                currentPageBean.originParam.userInfo?.mid ?: 0L,
                currentPageBean.originParam.userInfo?.mName ?: ""
            )
            videoData.isSelected = currentPageBean.originParam.isCollect
            videoData.label = VideoResourceUtils.getParamUrl(currentPageBean.videoParam)
            videoData.coverWidth = currentPageBean.originParam.coverWidth
            videoData.coverHeight = currentPageBean.originParam.coverHeight
            videoData.homeImgWidth = currentPageBean.originParam.homeImgWidth
            videoData.homeImgHeight = currentPageBean.originParam.homeImgHeight
            // After a share the count is set to the total reported back and redrawn; when the
            // invoker is a data list with a non-empty key, the page cache is notified with code
            // 9987 and this page.
            val shareConfig: SharePanelConfig = SharePanelConfig(activity)
                .setShareCallback(
                    ShareSourceConfigImpl(videoData, videoData)
                )
                .setOperateCallback(videoData)
                .setShareResultCallback(object : ShareCompletionListener {
                    override fun onShareCompleted(
                        result: Int,
                        shareChannel: SharePlatform?,
                        totalCount: Int
                    ) {
                        currentPageBean.originParam?.mShareCount = totalCount
                        this@ChipShare.updateView()
                        if (invokerParam is InvokerDataListParam) {
                            val key: String? = (invokerParam as InvokerDataListParam).dataKey
                            if (!TextUtils.isEmpty(key)) {
                                FragmentPageCache.getInstance().notifyPageUpdated(
                                    key,
                                    9987,
                                    currentPageBean
                                )
                            }
                        }
                    }
                }).applyReportData(
                    currentPageBean.originParam?.mSvid ?: 0L,
                    currentPageBean.originParam?.mTitle ?: ""
                )
            // On a successful collect with a non-empty list key, the collected flag is copied back
            // from the card item to the page data and the cache is notified with code 9990.
            val collectCallback = object : ShareRequest.ResultCallback {
                override fun onResult(success: Boolean, data: ShareRequest.ShareBean?) {
                    if (success && invokerParam is InvokerDataListParam) {
                        val key: String? = (invokerParam as InvokerDataListParam).dataKey
                        if (!TextUtils.isEmpty(key)) {
                            currentPageBean.originParam.isCollect = videoData.isSelected
                            FragmentPageCache.getInstance()
                                .notifyPageUpdated(key, 9990, currentPageBean)
                        }
                    }
                }
            }
            // Collect is always offered; live wallpaper and save-local only for videos other than
            // mSvType 1; report only for other users' videos; the debug item only when
            // PropertieUtils.isUserProperties() is true.
            shareConfig.addShareItem(30, CollectOperateItem(activity, videoData, collectCallback))
            if (currentPageBean.originParam?.mSvType != 1) {
                shareConfig.addShareItem(21, LiveWallpaperOperateItem(activity, videoData))
                shareConfig.addShareItem(22, SaveLocalOperateItem(activity, videoData))
            }
            val upMid = currentPageBean.originParam?.userInfo?.mid ?: 0L
            if (!isSelfUser(upMid)) {
                shareConfig.addShareItem(
                    25,
                    ReportOperateItem(
                        activity,
                        10,
                        upMid,
                        currentPageBean.originParam?.mSvid ?: 0L
                    )
                )
            }
            if (PropertieUtils.isUserProperties()) {
                shareConfig.addShareItem(
                    29,
                    DebugPanelOperateItem(activity)
                )
            }
            // Not-interested and delete need the grandparent fragment to be a
            // VideoViewPageFragment. Not-interested is offered for invokerType 2; otherwise delete
            // is offered only for a space invoker that is the user's own space with pageType 3.
            val videoFragment2: SingleVideoFragment? = videoFragment
            if (videoFragment2 != null) {
                val parentFragment = videoFragment2.parentFragment
                if (parentFragment != null && parentFragment is VideoViewPageFragment) {
                    if (invokerType == 2) {
                        shareConfig.addShareItem(
                            24,
                            NoInterestedOperateItem(
                                currentPageBean.originParam?.mSvid ?: 0L,
                                currentPageBean.originParam?.queryId ?: "",
                                NoInterestedHandler(parentFragment)
                            )
                        )
                    } else if (invokerParam is InvokerSpaceParam) {
                        val param = invokerParam as InvokerSpaceParam
                        if (param.isMe && param.pageType == 3) {
                            shareConfig.addShareItem(
                                27,
                                DeleteVideoOperateItem(
                                    videoData,
                                    ShareOperateHandler(
                                        parentFragment,
                                        this,
                                        shareConfig,
                                        videoData,
                                        activity
                                    )
                                )
                            )
                        }
                    }
                }
            }
            SharePanelLauncher.launch(shareConfig)
        }
    }

    /**
     * Shows at most one of five labels: long-video entrance, parental notice, prop entrance,
     * featured label or recommendation reason.
     */
    open inner class ChipLabel : IChip {
        /** The panel this chip belongs to, for the chip's listeners. */
        val chip: PanelChip
            get() = this@PanelChip

        private var tvFeaturedLabel: TextView? = null
        private var tvLongVideoEntrance: TextView? = null
        private var tvPropEntrance: TextView? = null
        private var tvRecommendReason: TextView? = null
        private var vParentalControlWrapper: View? = null

        override fun initView(container: ViewGroup) {
            this.vParentalControlWrapper = container.findViewById(R.id.parental_control_wrapper)
            this.tvRecommendReason = container.findViewById(R.id.tv_recommend_reason)
            this.tvLongVideoEntrance = container.findViewById(R.id.tv_long_video_entrance)
            this.tvPropEntrance = container.findViewById(R.id.tv_prop_entrance)
            this.tvFeaturedLabel = container.findViewById(R.id.tv_featured_label)
            updateView()
        }

        /**
         * Everything is first set to GONE because the method runs again on page updates; long
         * videos get the entrance, teens mode shows only the notice, then a valid prop wins over
         * the structured reason. A structured reason with style 1 goes to the featured label, any
         * other style to the plain reason.
         */
        fun updateView() {
            vParentalControlWrapper?.visibility = View.GONE
            tvRecommendReason?.visibility = View.GONE
            tvLongVideoEntrance?.visibility = View.GONE
            tvPropEntrance?.visibility = View.GONE
            tvFeaturedLabel?.visibility = View.GONE
            val videoData = currentPageBean.originParam
            if (videoData != null) {
                if (videoData.mSvType == 2) {
                    tvLongVideoEntrance?.visibility = View.VISIBLE
                    // The tap is tracked first, then the long-video activity starts with the page
                    // data and the invoker type.
                    tvLongVideoEntrance?.setOnClickListener(object : DebouncedClickListener2() {
                        override fun onSingleClick(v: View?) {
                            TrackEvent.Builder()
                                .setEventId("bbq.general.player.longvideo.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .build().send()
                            LongVideoActivity.start(
                                context,
                                currentPageBean,
                                invokerType
                            )
                        }
                    })
                } else {
                    if (isParentalCheckEnabled() &&
                        TeensModeManager.getInstance().isTeensEnabled()
                    ) {
                        vParentalControlWrapper?.visibility = View.VISIBLE
                        return
                    }
                    if (isPropEntranceEnabled() && isPropInfoValid(videoData)) {
                        val id = videoData.propInfos[0]?.id ?: 0L
                        val name = videoData.propInfos[0]?.name ?: ""
                        if (!TextUtils.isEmpty(name)) {
                            tvPropEntrance?.visibility = View.VISIBLE
                            tvPropEntrance?.text = name
                            tvPropEntrance?.setOnClickListener(
                                PropEntryClickListener(
                                    id, name,
                                    videoData, this
                                )
                            )
                        }
                    } else if (isStructInfoEnabled()) {
                        val reason = videoData.structInfo?.reason
                        if (!TextUtils.isEmpty(reason)) {
                            if (videoData.structInfo?.style == 1) {
                                tvFeaturedLabel?.visibility = View.VISIBLE
                                tvFeaturedLabel?.text = reason
                            } else {
                                tvRecommendReason?.visibility = View.VISIBLE
                                tvRecommendReason?.text = reason
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only the first prop counts: it must be non-null with an id above zero and a non-empty
         * name. A list like [null, validProp] is therefore invalid.
         */
        fun isPropInfoValid(videoData: BBQVideoUrlBean.VideoData): Boolean {
            val propInfos = videoData.propInfos
            var valid = false
            if (propInfos != null && propInfos.size > 0) {
                val propInfo = propInfos[0]
                if (propInfo != null && propInfo.id > 0L && !TextUtils.isEmpty(propInfo.name)) {
                    valid = true
                }
            }
            return valid
        }
    }

    /**
     * Shows the uploader's avatar, name and badge, handles the follow button and opens the
     * uploader's space on avatar or name taps.
     */
    open inner class ChipUserInfo : IChip {
        private var followAnimateUtil: FollowAnimationController? = null
        private var ivAvatar: ScalableImageView? = null
        private var ivBadge: ImageView? = null
        private var lottieFollow: LottieAnimationView? = null
        private var followLabel: View? = null
        private var tvName: TextView? = null
        private var vUserInfoWrapper: View? = null

        override fun initView(container: ViewGroup) {
            this.vUserInfoWrapper = container.findViewById(R.id.user_info_wrapper)
            this.ivAvatar = container.findViewById(R.id.iv_avatar)
            this.tvName = container.findViewById(R.id.tv_name)
            this.ivBadge = container.findViewById(R.id.iv_badge)
            this.lottieFollow = container.findViewById(R.id.lottie_follow)
            this.followLabel = container.findViewById(R.id.follow_label)
            updateView()
            initEvent()
        }

        /**
         * The avatar URL is formatted for a 30 dp square when that size is positive; the name is
         * prefixed with "@"; a badge type of 0 or missing hides the badge, otherwise BadgeResolver
         * gives the resource for size 14.
         */
        fun updateView() {
            val videoData = currentPageBean.originParam
            if (videoData != null) {
                val userData = videoData.userInfo
                if (userData != null) {
                    if (this.ivAvatar != null) {
                        val outSize: Int = DensityUtils.dipToPx(fragment?.context, 30f)
                        val avatar: String = if (outSize > 0) CoordinateFormatter.formatCoordinate(outSize, outSize, userData.mHeadUrl)
                        else userData.mHeadUrl
                        ImageLoader.getInstance().loadWithPlaceholder(avatar, this.ivAvatar as ImageView?, R.drawable.bbq_ic_default_avatar)
                    }
                    this.tvName?.text = String.format("@%s", userData.mName)
                    val badgeType = userData.officialInfo?.type ?: 0
                    if (badgeType == 0) {
                        ivBadge?.visibility = View.GONE
                    } else {
                        ivBadge?.visibility = View.VISIBLE
                        val badgeResId = BadgeResolver.getBadgeRes(badgeType, 14)
                        ImageLoader.getInstance().loadResource(badgeResId, ivBadge)
                    }
                }
            }
            // Run later on the name view's queue. Avatar and name are clickable only for other
            // users' videos, and under a space invoker only when its pageType is 2; pageType 3 on
            // another user's video leaves both disabled.
            tvName?.post {
                var canOpenSpace = true
                if (invokerParam is InvokerSpaceParam) {
                    if ((invokerParam as InvokerSpaceParam).pageType != 2) {
                        canOpenSpace = false
                    }
                }
                val enabled = if (!isSelfVideo) canOpenSpace else false
                ivAvatar?.isEnabled = enabled
                tvName?.isEnabled = enabled
            }
        }

        fun initEvent() {
            this.lottieFollow?.setOnClickListener(object : DebouncedClickListener2() {
                // Without login it reports loading true and opens the login route. Taps during the
                // follow animation are ignored; an unfollowed uploader gets a follow request and
                // loading false, while an already followed one gets nothing.
                override fun onSingleClick(v: View?) {
                    if (!checkDataAvailable()) return
                    if (TextUtils.isEmpty(AccountService.getInstance().accessToken)) {
                        setFollowLoading(true)
                        context?.let {
                            Router.getGlobal().with(it).open(loginCheckUrl)
                        }
                        return
                    }
                    val lottie = lottieFollow
                    if (lottie != null && lottie.isAnimating) {
                        return
                    }
                    val videoData: BBQVideoUrlBean.VideoData? = currentPageBean.originParam
                    if (videoData != null) {
                        val upMid: Long = videoData.userInfo?.mid ?: 0L
                        if (!videoData.isFollowed()) {
                            fragment?.requestInteractiveData(
                                upMid,
                                videoData.mSvid, videoData.queryId ?: ""
                            )
                            setFollowLoading(false)
                        }
                    }
                }
            })
            // Does nothing for the user's own video or when the space invoker already shows this
            // uploader; otherwise it opens the space page and records the uploader id.
            val openSpaceListener: View.OnClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!checkDataAvailable()) return
                    val videoData: BBQVideoUrlBean.VideoData? = currentPageBean.originParam
                    val upMid: Long = videoData?.userInfo?.mid ?: 0L
                    val userId: Long? = AccountService.getInstance().userId
                    if (userId != null && userId == upMid) {
                        return
                    }
                    if (invokerParam is InvokerSpaceParam) {
                        val paramSource = invokerParam as InvokerSpaceParam
                        if (paramSource.upMid == upMid) {
                            return
                        }
                    }
                    openSpacePage()
                    TrackEvent.Builder().setEventId("bbq.rcmd.entrance.upspaces.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(currentPageBean.originParam?.mSvid ?: 0L)
                        .withArg6(upMid)
                        .build().send()
                }
            }
            ivAvatar?.setOnClickListener(openSpaceListener)
            tvName?.setOnClickListener(openSpaceListener)
        }

        /**
         * Open so subclasses can choose another target. By default it asks the hosting
         * activity, if it pages a space beside the videos, to move over to it.
         */
        open fun openSpacePage() {
            spacePageHost?.onLockChanged(true)
        }

        /**
         * Reports only the wrapper's visibility; nothing in this chip changes it.
         */
        fun hasUserInfo(): Boolean {
            val wrapper = vUserInfoWrapper
            return wrapper != null && wrapper.visibility == View.VISIBLE
        }

        /**
         * The follow animation controller is built on first use and reused. With animation the
         * label hides and the follow animation plays; without it a followed uploader hides the
         * button and a not-followed one shows the follow icon, and the label mirrors the button.
         */
        fun updateFollowView(needAnimation: Boolean) {
            if (followAnimateUtil == null) {
                followAnimateUtil = FollowAnimationController(
                    fragment?.context, vUserInfoWrapper,
                    lottieFollow
                )
            }
            if (needAnimation) {
                followLabel?.visibility = View.GONE
                followAnimateUtil?.playFollowAnimation()
            } else {
                val lottie = this.lottieFollow
                if (lottie != null) {
                    val videoData: BBQVideoUrlBean.VideoData? = currentPageBean.originParam
                    if (videoData != null && videoData.isFollowed()) {
                        lottie.setImageResource(0)
                        lottie.visibility = View.GONE
                    } else {
                        lottie.setImageResource(R.drawable.bbq_ic_follow)
                        lottie.visibility = View.VISIBLE
                    }
                    followLabel?.visibility = lottie.visibility
                }
            }
        }
    }

    open inner class ChipVideoDesc : IChip {
        private var tvVideoDescription: ClickableTextView? = null

        override fun initView(container: ViewGroup) {
            this.tvVideoDescription =
                container.findViewById(R.id.tv_video_description)
            updateView()
        }

        /**
         * Builds a clickable title span from the page data, with the not-128 invoker flag deciding
         * part of it, and sets it as ellipsized text; without data the old text stays.
         */
        fun updateView() {
            val videoData = currentPageBean.originParam
            if (videoData != null) {
                val span: SpannableString = TitleSpanBuilder.buildClickableTitle(videoData, isNotInvokerType128)
                this.tvVideoDescription?.setEllipsisText(span)
            }
        }
    }

    /**
     * Subclasses create the bar in initVideoProgressBar, which does nothing here, so on the base
     * chip every method sees a null bar and does nothing. currentProgress keeps the last percent
     * to reapply after a state refresh; isShowProgressCursor remembers a thumb shown while paused.
     */
    open inner class ChipVideoProgress : SeekBar.OnSeekBarChangeListener, IChip {
        private var currentProgress = 0
        protected var hpbVideoProgress: HintProgressBar? = null
        private var isShowProgressCursor = false
        protected var maskView: View? = null

        override fun initView(container: ViewGroup) {
            initVideoProgressBar(container)
            hpbVideoProgress?.setAnimationListener(ProgressGuideShowListener)
        }

        /**
         * The percent is stored even while the bar is hidden, so updateProgressBarState can draw
         * it later.
         */
        open fun updateProgress(
            percent: Int,
            playProgress: Long,
            duration: Long,
            playedTime: Long
        ) {
            currentProgress = percent
            if (hpbVideoProgress != null && needShowDraggableProgressBar()) {
                hpbVideoProgress?.updateProgress(percent, playProgress)
            }
        }

        /**
         * On drag start the pause view state is turned off, every panel part except the bar is
         * hidden, and other touches are blocked.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            val playerController = playerController
            playerController?.setPauseViewState(false)
            this@PanelChip.hidePanelExceptProgress()
            interceptOtherEvents(true)
        }

        /**
         * Blocking always ends even without a player. With a player, a valid time seeks, refreshes
         * the danmaku and restarts them at that time, then the media flag is cleared, playback
         * resumes with type 0 and the drag is recorded.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            this@PanelChip.showPanelExceptProgress()
            val playerController = playerController
            if (playerController != null) {
                val progress = calcProgressTime(seekBar)
                if (progress >= 0) {
                    playerController.seekTo(progress)
                    if (playerController.danmuView != null) {
                        playerController.danmuView!!.refresh()
                        playerController.danmuView!!.setStartTime(progress.toLong())
                    }
                }
                BitFlagStore.getInstance().clearFlag(playerController.mediaContext)
                playerController.play(0)
                val svid = currentPageBean.originParam?.mSvid ?: -1L
                TrackEvent.Builder()
                    .setEventId("bbq.general.player.progressbar.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(svid)
                    .build().send()
            }
            interceptOtherEvents(false)
        }

        /**
         * The host context shows or hides its overlay when it is a ProgressOverlay; the mask, if a
         * subclass set one, is shown with the guide click listener while blocking and hidden with
         * no listener afterwards.
         */
        private fun interceptOtherEvents(isInterceptEvents: Boolean) {
            val context = context
            if (context is ProgressOverlay) {
                context.setOverlayVisible(isInterceptEvents)
            }
            val mask = maskView
            if (mask != null) {
                if (isInterceptEvents) {
                    mask.setOnClickListener(ProgressGuideClickListener)
                    mask.visibility = View.VISIBLE
                } else {
                    mask.setOnClickListener(null)
                    mask.visibility = View.GONE
                }
            }
        }

        /**
         * Returns -1 when there is no seek bar or the bar cannot turn the position into a time;
         * otherwise the bar's time is narrowed to Int, so a position the bar maps to 15000 gives
         * 15000.
         */
        private fun calcProgressTime(seekBar: SeekBar?): Int {
            val progress: Int = seekBar?.progress ?: -1
            if (progress >= 0) {
                val totalTime: Long = hpbVideoProgress?.progressToTime(progress) ?: -1L
                if (totalTime >= 0) {
                    return totalTime.toInt()
                }
            }
            return -1
        }

        /**
         * The thumb is shown and remembered only when the bar exists and is draggable.
         */
        private fun showProgressCursor() {
            if (hpbVideoProgress != null && needShowDraggableProgressBar() && needDragFunction()) {
                isShowProgressCursor = true
                hpbVideoProgress?.showThumb()
            }
        }

        private fun hideProgressCursor() {
            isShowProgressCursor = false
            hpbVideoProgress?.hideThumb()
        }

        /**
         * The thumb hides while playing and shows on pause, as driven by the outer player
         * callbacks.
         */
        fun playerRealStart() {
            hideProgressCursor()
        }

        fun playerRealPause() {
            showProgressCursor()
        }

        /**
         * Only a draggable bar has its guide animation cancelled.
         */
        fun playCompletion() {
            if (hpbVideoProgress != null && needShowDraggableProgressBar()) {
                hpbVideoProgress?.cancelGuideAnimation()
            }
        }

        /**
         * Decided by the video URL bean; missing page data or URL data means no draggable bar.
         */
        fun needShowDraggableProgressBar(): Boolean {
            val videoUrlBean: BBQVideoUrlBean.VideoUrlBean? =
                currentPageBean.originParam?.videoUrl
            return videoUrlBean != null && videoUrlBean.needShowDraggableProgressBar()
        }

        /**
         * Returns false when there is no bar; turning the guide off also cancels one in progress.
         */
        fun setGuideAnimationAvailable(isAvailable: Boolean): Boolean {
            val progressBar = hpbVideoProgress
            if (progressBar != null) {
                progressBar.setGuideAnimationAvailable(isAvailable)
                if (!isAvailable) {
                    progressBar.cancelGuideAnimation()
                }
                return true
            }
            return false
        }

        fun showProgressBar() {
            hpbVideoProgress?.visibility = View.VISIBLE
        }

        fun hideProgressBar() {
            hpbVideoProgress?.visibility = View.INVISIBLE
        }

        /**
         * A draggable bar is shown, becomes its own seek listener, gets the total time from the
         * media resource (0 when missing) and shows the thumb only if it was shown before and no
         * reset was asked. A non-draggable bar is made INVISIBLE. Both draggable paths then redraw
         * currentProgress.
         */
        fun updateProgressBarState(resetProgressCursor: Boolean = false) {
            if (hpbVideoProgress != null) {
                if (needShowDraggableProgressBar()) {
                    val needDragFunction = needDragFunction()
                    hpbVideoProgress?.setDraggableState(needDragFunction)
                    showProgressBar()
                    if (needDragFunction) {
                        hpbVideoProgress?.setOnSeekBarChangeListener(this)
                        val totalTime: Long = currentPageBean.videoParam?.mediaResource?.timeLength ?: 0L
                        hpbVideoProgress?.setTotalTime(totalTime)
                        if (!resetProgressCursor && isShowProgressCursor) {
                            hpbVideoProgress?.showThumb()
                        } else {
                            hpbVideoProgress?.hideThumb()
                        }
                    }
                    hpbVideoProgress?.setProgress(currentProgress)
                } else {
                    hpbVideoProgress?.setDraggableState(false)
                    hideProgressBar()
                }
            }
        }

        fun onFragmentShown() {
            updateProgressBarState()
        }

        /**
         * Forgets the shown thumb so the next state refresh hides it.
         */
        fun onFragmentDismiss() {
            isShowProgressCursor = false
        }

        /**
         * Later calls see a null bar and do nothing.
         */
        fun onViewDestroyed() {
            hpbVideoProgress = null
        }

        open fun initVideoProgressBar(container: ViewGroup) {}

        /**
         * Always true here, so drag support follows only needShowDraggableProgressBar.
         */
        fun needDragFunction(): Boolean {
            return true
        }

        /**
         * Left empty: the seek is applied only when the drag ends.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
    }

    /**
     * Shows the danmaku input bar with its on/off switch and settings icon, and toggles danmaku
     * display.
     */
    open inner class ChipDanmakuInput : IChip {
        /** The panel this chip belongs to, for the chip's listeners. */
        val chip: PanelChip
            get() = this@PanelChip

        /**
         * The layout must contain the settings icon, since it is read with a non-null assertion
         * and initView throws otherwise.
         */
        private lateinit var danmakuSettingView: View
        private var ivDanmakuSwitch: ImageView? = null
        private var tvDanmakuHint: TextView? = null
        var vDanmakuInputWrapper: View? = null

        override fun initView(container: ViewGroup) {
            this.vDanmakuInputWrapper = container.findViewById(R.id.danmaku_input_wrapper)
            this.ivDanmakuSwitch = container.findViewById(R.id.iv_danmaku_input_icon)
            this.tvDanmakuHint = container.findViewById(R.id.tv_danmaku_input_hint)
            danmakuSettingView = container.findViewById<View>(R.id.danmaku_setting_icon)!!
            updateView()
        }

        /**
         * Interactive videos (mSvType 1) hide the input bar and get no listeners; every other
         * video shows it and has its listeners set again on each call.
         */
        fun updateView() {
            val videoData: BBQVideoUrlBean.VideoData? = currentPageBean.originParam
            if (videoData != null && videoData.mSvType == 1) {
                this.vDanmakuInputWrapper?.visibility = View.GONE
            } else {
                this.vDanmakuInputWrapper?.visibility = View.VISIBLE
                initEvent()
            }
        }

        private fun initEvent() {
            this.vDanmakuInputWrapper?.setOnClickListener(DanmakuEnterClickListener(this))
            this.ivDanmakuSwitch?.setOnClickListener(object : View.OnClickListener {
                // The new state is the opposite of whether danmaku are running; without a danmaku
                // view it is off and the switch icon is left unchanged. The parent
                // VideoViewPageFragment, when present, gets the same value through
                // setAutoPlayEnabled, and the tap is recorded with 1 for on and 0 for off.
                override fun onClick(v: View?) {
                    if (!checkDataAvailable()) return
                    val danmakuControl = danmakuView
                    val isShowing: Boolean
                    if (danmakuControl != null) {
                        isShowing = !danmakuControl.isRunning()
                        this@ChipDanmakuInput.updateDanmakuSwitchView(isShowing)
                    } else {
                        isShowing = false
                    }
                    val videoFragment2: SingleVideoFragment? = videoFragment
                    if (videoFragment2 != null) {
                        val parentFragment = videoFragment2.parentFragment
                        if (parentFragment != null && parentFragment is VideoViewPageFragment) {
                            parentFragment.setAutoPlayEnabled(isShowing)
                        }
                    }
                    TrackEvent.Builder()
                        .setEventId("bbq.general.general.danmu-switch.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(currentPageBean.originParam?.mSvid ?: 0L)
                        .withArg6(if (!isShowing) 0 else 1)
                        .build().send()
                }
            })
            danmakuSettingView.setOnClickListener(DanmakuSettingClickListener(this))
        }

        /**
         * Off swaps in the off icon and closing hint and asks the renderer to refresh; on swaps in
         * the on icon and input hint and updates the danmaku frame.
         */
        fun updateDanmakuSwitchView(isShowing: Boolean) {
            if (!isShowing) {
                ivDanmakuSwitch?.setImageResource(R.drawable.bbq_ic_dan_off)
                tvDanmakuHint?.text = getString(R.string.panel_text_default_danmaku_input_close_hint)
                playerController?.notifyRenderer()
            } else {
                ivDanmakuSwitch?.setImageResource(R.drawable.bbq_ic_dan_on)
                tvDanmakuHint?.text = getString(R.string.panel_text_default_danmaku_input_hint)
                playerController?.updateDanmakuFrame()
            }
        }

        /**
         * Returns an empty string when there is no context or resources, so the hint is blank
         * rather than failing.
         */
        private fun getString(resId: Int): String {
            val context: Context? = context
            if (context != null) {
                val resources: Resources? = context.resources
                if (resources != null) {
                    val res: String? = resources.getString(resId)
                    if (res != null) return res
                }
            }
            return ""
        }
    }

    /**
     * Shows the entrance to the interactive player for interactive videos only.
     */
    open inner class ChipIVEntrance : IChip {
        private var tvIVDescription: TextView? = null
        private var tvIVEntrance: TextView? = null
        private var vIVEntranceWrapper: View? = null

        override fun initView(container: ViewGroup) {
            this.vIVEntranceWrapper = container.findViewById(R.id.interactive_video_entrance_wrapper)
            this.tvIVEntrance = container.findViewById(R.id.tv_interactive_video_entrance)
            this.tvIVDescription = container.findViewById(R.id.tv_interactive_video_description)
            updateView()
        }

        /**
         * For mSvType 1 the wrapper is shown, a tap starts the interactive player with the page
         * data, hasUserInfo and the invoker type, and the entrance text is enabled by
         * checkDataAvailable, which also toasts when data is missing. The wrapper id is the same
         * one ChipRoot saves and restores during a seek.
         */
        fun updateView() {
            val wrapper = this.vIVEntranceWrapper
            if (wrapper != null) {
                val videoData: BBQVideoUrlBean.VideoData? = currentPageBean.originParam
                if (videoData != null && videoData.mSvType == 1) {
                    wrapper.visibility = View.VISIBLE
                    wrapper.setOnClickListener {
                        context?.let {
                            SinglePlayerActivity.startPlayerWithAutoPlay(
                                it,
                                currentPageBean,
                                hasUserInfo(), invokerType
                            )
                        }
                    }
                    tvIVEntrance?.isEnabled = checkDataAvailable()
                } else {
                    wrapper.visibility = View.GONE
                    wrapper.setOnClickListener(null)
                }
                // The description follows the wrapper, so both are visible or both gone.
                tvIVDescription?.visibility = wrapper.visibility
            }
        }
    }

    /**
     * Shows a spinning music cover with a looping animation and opens the music list on tap.
     */
    open inner class ChipMusicCover : IChip {
        private var ivMusicCover: ImageView? = null
        private var lottieMusicCover: LottieAnimationView? = null
        private var rotationAnimator: ObjectAnimator? = null
        private var vMusicCoverWrapper: View? = null

        override fun initView(container: ViewGroup) {
            this.vMusicCoverWrapper = container.findViewById(R.id.music_cover_wrapper)
            this.lottieMusicCover = container.findViewById(R.id.lottie_music_cover)
            this.ivMusicCover = container.findViewById(R.id.iv_music_cover)
            updateView()
            initEvent()
        }

        /**
         * The animation loops its asset forever. The cover appears only when the music id is above
         * zero, loaded for a 44 dp square; an id of zero or less hides it, and missing music info
         * leaves the visibility as it was. A new rotation of one turn per 10 s, repeating forever,
         * is built on each call.
         */
        fun updateView() {
            val lottie = lottieMusicCover
            if (lottie != null) {
                lottie.setAnimation("panel_music_cover.json")
                lottie.repeatMode = ValueAnimator.RESTART
                lottie.repeatCount = ValueAnimator.INFINITE
                lottie.setFailureListener(MusicCoverLoadIgnorer)
            }
            val videoData: BBQVideoUrlBean.VideoData? = currentPageBean.originParam
            if (videoData != null) {
                val musicInfoBean = videoData.musicInfo
                if (musicInfoBean != null) {
                    if (musicInfoBean.muid > 0L) {
                        vMusicCoverWrapper?.visibility = View.VISIBLE
                        if (!TextUtils.isEmpty(musicInfoBean.cover) && context != null) {
                            val outSize: Int = DensityUtils.dipToPx(context!!, 44f)
                            val cover: String =
                                CoordinateFormatter.formatCoordinate(outSize, outSize, musicInfoBean.cover)
                            ImageLoader.getInstance().loadWithPlaceholder(cover, ivMusicCover, R.drawable.bbq_ic_cd)
                        }
                    } else {
                        vMusicCoverWrapper?.visibility = View.GONE
                    }
                }
            }
            val coverView = ivMusicCover
            if (coverView != null) {
                rotationAnimator = ViewAnimations.rotate(coverView, 10000L, 0f, 360f)
                rotationAnimator?.repeatCount = ValueAnimator.INFINITE
            }
        }

        fun initEvent() {
            // Ignored when invokerType is exactly 2048; otherwise it needs music info with a
            // non-zero id and an attached fragment before opening the music list and recording the
            // tap.
            vMusicCoverWrapper?.setOnClickListener(object : DebouncedClickListener2() {
                override fun onSingleClick(v: View?) {
                    if (!isNotInvokerType2048) return
                    val videoData: BBQVideoUrlBean.VideoData? = currentPageBean.originParam
                    if (videoData != null && videoData.musicInfo != null && videoData.musicInfo.muid != 0L
                        && fragment != null
                    ) {
                        Router.getGlobal().with(fragment)
                            .withParcelable("musicInfo", videoData.musicInfo as Parcelable).open(musicListUrl)
                        TrackEvent.Builder().setEventId("bbq.general-player.music-feature.btn.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArg5(videoData.musicInfo.muid)
                            .withArg6(videoData.mSvid).build().send()
                    }
                }
            })
        }

        /**
         * Play starts the looping animation if it is not running and starts or resumes the
         * rotation. Pause stops the looping animation and pauses a running rotation, or cancels it
         * on older systems, where the next play starts it again from the beginning.
         */
        fun updateAnimState(isPlay: Boolean) {
            if (isPlay) {
                val lottie = lottieMusicCover
                if (lottie == null || !lottie.isAnimating) {
                    lottieMusicCover?.playAnimation()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    val animator = rotationAnimator
                    if (animator != null && animator.isStarted) {
                        // A started animator is only resumed, never restarted.
                        if (animator.isPaused) {
                            animator.resume()
                        }
                        return
                    }
                }
                rotationAnimator?.start()
            } else {
                val lottie = lottieMusicCover
                if (lottie != null && lottie.isAnimating) {
                    lottie.pauseAnimation()
                }
                val animator = rotationAnimator
                if (animator != null && animator.isRunning) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        animator.pause()
                    } else {
                        animator.cancel()
                    }
                }
            }
        }
    }
}
