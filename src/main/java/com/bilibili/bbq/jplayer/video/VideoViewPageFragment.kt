package com.bilibili.bbq.jplayer.video

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import app.common.DialogListener
import app.common.DialogListenerRegistrar
import app.common.FeedDataSource
import app.common.PageController
import app.common.PagePlayerController
import app.common.PagePlayerView
import app.common.PlaybackListener2
import app.common.PlaybackOptions
import app.common.PlayerControl
import app.common.StateFragment
import com.bilibili.bbq.jplayer.adapter.VideoPagerAdapter
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean
import com.bilibili.bbq.jplayer.storage.FragmentArgs
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam
import com.bilibili.bbq.jplayer.storage.InvokerViewPageParam
import com.bilibili.lib.router.Router
import com.bilibili.qing.R

/**
 * Vertical pager of SingleVideoFragment pages over the page source that the invoker param names
 * ("invoker_video_data" in the fragment's args). One PagePlayerController plays the current page;
 * more pages are loaded when the user comes within preloadDistance of the end.
 */
open class VideoViewPageFragment : StateFragment(), PlayerControl {

    companion object {
        private var lastInteractiveInfo: BBQVideoInteractiveInfoBean? = null
        private var playbackAllowed = true

        /** The last interactive info loaded for a video, applied by each new control panel. */
        @JvmStatic
        fun getInteractiveInfo(): BBQVideoInteractiveInfoBean? = lastInteractiveInfo

        @JvmStatic
        fun setInteractiveInfo(info: BBQVideoInteractiveInfoBean?) {
            lastInteractiveInfo = info
        }

        /** False while playback is held off for the whole app (a call, a dialog over the pager). */
        @JvmStatic
        fun isPlaybackAllowed(): Boolean = playbackAllowed

        @JvmStatic
        fun setPlaybackAllowed(allowed: Boolean) {
            playbackAllowed = allowed
        }

        /** The source code of a page selection or pause that the page itself asked for. */
        @JvmStatic
        fun defaultSource(): Int = 2
    }

    var adapter: VideoPagerAdapter? = null
        protected set

    var viewPager: ViewPager2? = null
        protected set

    var playerController: PagePlayerController? = null
        protected set

    var invokerParam: InvokerParam? = null
        protected set

    lateinit var contentView: View
        protected set

    /** Whether a selected page starts playing by itself. */
    @set:JvmName("changeAutoPlay")
    var autoPlay = true

    /** The source of the last selection (positive) or pause (negative). */
    var playbackState = 0
        protected set

    /** The args the pages are made from ("invoker_video_data" and the host's extras). */
    var fragmentArgs: Bundle = Bundle()
        private set

    /** How the pages' players play. */
    val playerConfig = PlaybackOptions()
    private var initialPosition = 0
    private var refreshing = false
    private var loading = false
    private var playing = false
    private var positionListener: PlaybackListener2? = null

    val currentVideoFragment: SingleVideoFragment?
        get() = adapter?.currentVideo

    /** Pages left before the end at which the next page of the list is loaded. */
    open val preloadDistance: Int
        get() = 2

    /** A layout put over the pager (a back button, a title), or 0 for none. */
    open val titleBarLayoutRes: Int
        get() = 0

    override fun getLayoutId(): Int = R.layout.bbq_fragment_video_view_page

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    /** The danmaku switch (PanelChip) calls this: hides or shows the danmaku over the current video, as the older pager's setDanmakuVisible does. */
    fun setAutoPlayEnabled(visible: Boolean) {
        getCurrentPlayerView()?.danmuView?.setEnable(visible)
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        contentView = view
        fragmentArgs = FragmentArgs.getArgument(this) ?: arguments ?: Bundle()
        invokerParam = fragmentArgs.getParcelable("invoker_video_data")
        stateLayout?.setOnRetryClickListener { loadFirstPage() }
        if (titleBarLayoutRes != 0) {
            val bar = view.findViewById<ViewGroup>(R.id.title_bar_container)
            LayoutInflater.from(view.context).inflate(titleBarLayoutRes, bar, true)
        }
        viewPager = view.findViewById(R.id.video_view_pager)
        viewPager?.orientation = ViewPager2.ORIENTATION_VERTICAL
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                this@VideoViewPageFragment.onPageSelected(position)
            }
        })
        setupAdapter()
        if ((adapter?.getCount() ?: 0) <= 0) {
            loadFirstPage()
        }
    }

    fun getPager(): ViewPager2? = viewPager

    fun getController(): PageController? = playerController

    /** The page the list opened at. */
    fun getStartPosition(): Int = initialPosition

    fun getAdapterPosition(): Int = viewPager?.currentItem ?: 0

    /** Asks for the first page of the list; it loads as soon as the page's views exist. */
    fun loadData(context: Context) {
        if (view != null && (adapter?.getCount() ?: 0) <= 0) {
            loadFirstPage()
        }
    }

    /** The adapter over the invoker's page source, or null without one. */
    protected open fun createAdapter(): VideoPagerAdapter? {
        val param = invokerParam ?: return null
        return VideoPagerAdapter(this, fragmentArgs, param)
    }

    /** A new adapter; the pages of the old one are dropped. */
    fun setupAdapter() {
        adapter = createAdapter() ?: return
        viewPager?.adapter = adapter
        // The pages a caller cached for the list, opened at the one it names.
        adapter?.insertCachedPages()
        (invokerParam as? InvokerViewPageParam)?.let { if (initialPosition == 0) initialPosition = it.initPos }
        if (initialPosition > 0 && initialPosition < (adapter?.getCount() ?: 0)) {
            viewPager?.setCurrentItem(initialPosition, false)
        }
    }

    fun setInitialPosition(position: Int) {
        initialPosition = position
    }

    fun reload() {
        loadFirstPage()
    }

    /** Loads the first page of the list, replacing what is shown. */
    fun loadFirstPage() {
        if ((adapter?.getCount() ?: 0) <= 0) {
            showLoading()
        }
        setRefreshing(true)
        loadPages(true, null, null)
    }

    /** Loads the next page, then hands the new pages to consumer (or the error to onError). */
    fun loadWithCallback(consumer: FeedDataSource.SuccessCallback?, onError: FeedDataSource.ErrorCallback?) {
        loadPages(true, consumer, onError)
    }

    fun loadDataWithListener(consumer: FeedDataSource.SuccessCallback?, onError: FeedDataSource.ErrorCallback?) {
        loadPages(false, consumer, onError)
    }

    private fun loadPages(refresh: Boolean, consumer: FeedDataSource.SuccessCallback?, onError: FeedDataSource.ErrorCallback?) {
        val pageAdapter = adapter ?: return
        val firstPage = refresh || pageAdapter.getCount() == 0
        loading = true
        pageAdapter.loadNext(refresh, object : VideoPagerAdapter.PageLoadListener {
            override fun isLoadable(): Boolean = isAdded

            override fun onDataLoaded(list: List<BBQPageBean>?) {
                loading = false
            }

            override fun onDataAppended(list: List<BBQPageBean>?) {
                setRefreshing(false)
                onPageCountChanged(adapter?.getCount() ?: 0)
                consumer?.onSuccess(list)
                onLoadComplete(firstPage)
            }
        }, FeedDataSource.ErrorCallback { error ->
            loading = false
            setRefreshing(false)
            onError?.onError(error)
            if ((adapter?.getCount() ?: 0) == 0) {
                showError()
            }
        })
    }

    /** After a load: the pages are shown and, on the first page, the current one is played. */
    open fun onLoadComplete(isFirstPage: Boolean) {
        if ((adapter?.getCount() ?: 0) == 0) {
            showEmpty()
            return
        }
        showContent()
        if (isFirstPage) {
            viewPager?.post {
                notifyPageSelected(defaultSource())
                // a comment link (RouterComment: root comment, reply) opens the comment panel on that comment
                ((invokerParam as? InvokerRouterParam)?.router as? InvokerRouterParam.RouterComment)?.let { showCommentFromCurrent(it.startPos, it.endPos) }
            }
        }
    }

    open fun hasPagination(): Boolean = true

    /** The list now holds count pages. */
    open fun onPageCountChanged(count: Int) {
    }

    /** What to show when the list is empty; the feeds that have a fallback page show it. */
    open fun showRecommendFallback() {
    }

    /** Returns whether the refreshing state changed. */
    open fun setRefreshing(refreshing: Boolean): Boolean {
        val changed = this.refreshing != refreshing
        this.refreshing = refreshing
        return changed
    }

    open fun onPageSelected(position: Int) {
        val count = adapter?.getCount() ?: 0
        if (hasPagination() && !loading && count > 0 && position >= count - preloadDistance) {
            loadDataWithListener(null, null)
        }
        notifyPageSelected(defaultSource())
        positionListener?.onOrientationChanged(position)
    }

    open fun onPlayerEvent(eventCode: Int) {
    }

    /** Whether this page used up a back press; the page has nothing of its own to close. */
    open fun handleBackPressed(): Boolean = false

    /** The host started dragging the page away: the current panel steps aside. */
    open fun notifyDragStart() {
        currentVideoFragment?.panel?.panelChip?.hidePanel()
    }

    /** 273 (shrink back to the list) or 274 (grow from the list) started. */
    open fun onAnimStart(code: Int) {
        currentVideoFragment?.panel?.panelChip?.hidePanel()
    }

    open fun onAnimEnd(code: Int) {
        currentVideoFragment?.panel?.panelChip?.showPanel()
        onPlayerEvent(code)
    }

    /** The space page of mid was left with followState: the current video's follow button follows it. */
    open fun onPositionChanged(mid: Long, followState: Int) {
        val current = currentVideoFragment ?: return
        val videoData = current.pageBean?.originParam
        if (videoData?.userInfo?.mid == mid) {
            videoData.followState = followState
            current.panel?.panelChip?.updateFollowState((followState and 1) != 0)
        }
    }

    fun getCurrentPlayerView(): PagePlayerView? = playerController?.current

    fun getNextVideoFragment(): SingleVideoFragment? {
        val pageAdapter = adapter ?: return null
        return pageAdapter.findFragmentAt(pageAdapter.currentPosition + 1)
    }

    fun getPageBean(position: Int): BBQPageBean? = adapter?.getPageBean(position)

    /** Plays the current page when auto play is on and the page is shown. */
    fun notifyPageSelected(source: Int) {
        playbackState = source
        val pageAdapter = adapter ?: return
        if (!autoPlay || !isResumed || !isPlaybackAllowed() || pageAdapter.getCount() == 0) {
            return
        }
        val controller = playerController
        if (controller == null) {
            initPlayerController()
        } else {
            controller.seekTo(pageAdapter.currentPosition)
            // lifts the pause this source put on the player (notifyPlayerStatus); it plays again
            controller.setMode(source)
            playing = true
        }
        currentVideoFragment?.dispatchVisibility(true)
    }

    /** The controller that plays the current page (it shows that page at once). */
    protected open fun initPlayerController() {
        playerController = PagePlayerController(activity, fragmentArgs, invokerParam, adapter, this, playerConfig)
    }

    /**
     * Pauses the current page's player under source's flag unless the page may play now (auto
     * play on, page resumed, playback allowed); the players stay for notifyPageSelected to resume.
     */
    fun notifyPlayerStatus(source: Int) {
        if (autoPlay && isResumed && isPlaybackAllowed()) {
            return
        }
        playbackState = -source
        playerController?.pause(source)
        currentVideoFragment?.callback?.onPause()
        playing = false
    }

    fun pausePlayback() {
        playbackState = -defaultSource()
        playerController?.pause(defaultSource())
        currentVideoFragment?.callback?.onPause()
        playing = false
    }

    /** Pauses the pages other than the current one (their panels stop); the current page plays on. */
    fun pauseAllVideos() {
        val pageAdapter = adapter ?: return
        for (position in 0 until pageAdapter.getCount()) {
            val page = pageAdapter.findFragmentAt(position)
            if (page != null && page != currentVideoFragment) {
                page.callback?.onPause()
                page.dispatchVisibility(false)
            }
        }
    }

    fun handlePageHide() {
        autoPlay = false
        pausePlayback()
        currentVideoFragment?.dispatchVisibility(false)
        pauseAllVideos()
    }

    open fun markResumed() {
        notifyPageSelected(defaultSource())
    }

    override fun onResume() {
        super.onResume()
        markResumed()
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    override fun onDestroyView() {
        playerController?.stop()
        playerController = null
        super.onDestroyView()
    }

    /** A video of this list was marked (not interested, author unfollowed); the list keeps it. */
    open fun onFollowChanged(svid: Long) {
    }

    /** Drops every page of the video from the list. */
    fun onItemDeleted(svid: Long) {
        val pageAdapter = adapter ?: return
        for (index in pageAdapter.getCount() - 1 downTo 0) {
            if (pageAdapter.getPageBean(index)?.originParam?.mSvid == svid) {
                pageAdapter.removePage(index)
            }
        }
    }

    /** The video was deleted: its page goes after delay ms, then the page in its place plays. */
    fun scheduleDelayedSelect(svid: Long, delay: Long) {
        viewPager?.postDelayed({
            onItemDeleted(svid)
            notifyPageSelected(defaultSource())
        }, delay)
    }

    fun getPlayerView(svid: Long?): PagePlayerView? {
        return if (svid == null) null else playerController?.getPlayerBySvid(svid)
    }

    /** Opens the comment panel (action://comment/dialog) over the current video, at the comment rootId / rpid names (0: none). */
    fun showCommentFromCurrent(rootId: Long = 0, rpid: Long = 0) {
        val page = currentVideoFragment
        val video = page?.pageBean?.originParam ?: return
        val args = Bundle()
        args.putInt("commentData", video.mCommentCount)
        args.putLong("svid", video.mSvid)
        args.putLong("mid", video.userInfo?.mid ?: 0L)
        args.putString("query_id", video.queryId ?: "")
        args.putLong("rootId", rootId)
        args.putLong("rpid", rpid)
        // At a comment (a notice's): the list the panel keeps for this video goes, so it loads at that comment.
        if (rootId != 0L || rpid != 0L) Router.getGlobal().with(this).open("action://comment/main/recycle")
        val panel = Router.getGlobal().with(this).withExtras(args).resolve<Any>("action://comment/dialog")
        // As FollowCardBinder does: the count the panel reports goes to the video and its comment chip.
        (panel as? DialogListenerRegistrar)?.setDialogListener(object : DialogListener {
            override fun onDialogItemClick(tag: String?, which: Int) {
                video.mCommentCount = which
                page.panel?.panelChip?.updateCommentView()
            }

            override fun onDialogDismissed(dialog: DialogInterface?) {}
        })
        (panel as? DialogFragment)?.show(childFragmentManager, "comment")
    }

    fun setPositionListener(listener: PlaybackListener2?) {
        positionListener = listener
    }

    fun exitIfNeeded() {
        activity?.onBackPressed()
    }

    override fun updateProgress(position: Long, progress: Int, bufferedPosition: Long, duration: Long) {
        currentVideoFragment?.updatePlayerProgress(progress, bufferedPosition, position, duration)
    }

    override fun setVideoList(videoList: Array<SingleVideoFragment>) {
    }

    override fun stopPlayback() {
        playing = false
        onPlayerEvent(274)
    }

    override fun isPlaying(): Boolean = playing

    override fun startPlayback() {
        playing = true
        currentVideoFragment?.callback?.onResume()
    }
}
