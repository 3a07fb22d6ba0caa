/*
 * Runs a paged video feed whose current page drives a long-press option panel, two one-time guide
 * dialogs and the loading of further pages. The option panel comes from HomeActivity's home
 * fragment; its "not interested" and report buttons act on the current page's svid and then close
 * the panel by clicking it. A PlaybackStatsReporter listener is added in initViews and removed in
 * onDestroy. It feeds each playback event to the current video's panel and counts plays, and that
 * count gates the like guide. The teens-mode flag captured in onCreate is compared on every
 * onResume, and a change clears and rebuilds the adapter from position 0.
 */
package com.bilibili.bbq.main.home

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.DialogQueue
import app.common.FeedDataSource
import app.common.FragmentCallbacks
import app.common.GuideDialogBuilder
import app.common.GuideManager
import app.common.InterestTagManager
import app.common.PlaybackStatsReporter
import app.common.Statistics
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.FragmentArgs
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.video.SingleVideoFragment
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment
import com.bilibili.bbq.parental.TeensModeManager
import com.bilibili.bbq.share.biz.item.operate.NoInterestedOperateItem
import com.bilibili.bbq.share.biz.item.operate.ReportOperateItem
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.qing.R

/**
 * all videos listing
 */
class HomeVideoFragment : VideoViewPageFragment(), FragmentCallbacks {

    /**
     * hasShownGuide
     */
    private var slideGuideShown = false
    /**
     * Set true on the first call to showLikeGuide whether or not a dialog is queued, so the like
     * guide is tried at most once per fragment instance.
     */
    private var likeGuideShown = false

    /**
     * Kept in a field so onDestroy can remove the same instance that initViews registered.
     */
    private var playerListener: PlaybackStatsReporter.PlaybackListener2? = null
    /**
     * parentLockStatus
     */
    private var parentalLocked = false
    /**
     * Starts at 1, is raised on every playback state 4 and is reset to 1 on state 2;
     * updateProgress needs it at 2 or more before trying the like guide.
     */
    private var playCount = 1
    private var handler: Handler? = null
    /**
     * get invorker param
     */
    val pageDetector: InvokerParam?
        get() = invokerParam

    override val preloadDistance: Int
        get() = 1

    override fun getLayoutId(): Int {
        return R.layout.bbq_fragment_home_video_list_content
    }

    override val titleBarLayoutRes: Int
        get() = 0

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        Statistics.getInstance().onFragmentShow(this)
        // Long press vibrates for 75, opens the option panel and sends a show event with the
        // current svid, or 0 when there is no current video.
        view.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                (context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(75)
                findHostPanelView()?.visibility = View.VISIBLE
                TrackEvent.Builder().setEventId("bbq.rcmd.longpress.0.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArg5(currentVideoFragment?.pageBean?.originParam?.mSvid ?: 0L)
                        .build().send()
                return true
            }
        })
        // NoInterestedOperateItem calls back markNoInterested, which goes through onFollowChanged,
        // so the current page is removed only if its svid matches.
        findUnlikeView()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val mSvid = currentVideoFragment?.pageBean?.originParam?.mSvid ?: 0L
                // A missing query id is sent as an empty string rather than null.
                val queryId = currentVideoFragment?.pageBean?.originParam?.queryId ?: ""
                val builder = NoInterestedOperateItem(mSvid, queryId, object : NoInterestedOperateItem.NoInterestedHost {
                    override fun getHostContext(): Context? = context
                    override fun markNoInterested(mSvid: Long) {
                        onFollowChanged(mSvid)
                    }
                })
                builder.performClick()
                findHostPanelView()?.performClick()
                TrackEvent.Builder().setEventId("bbq.rcmd.longpress.nointerest.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(mSvid)
                        .build().send()
            }
        })
        // Does nothing while there is no current page parameter; a missing uploader id is passed
        // as 0.
        findReportView()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val originParam = currentVideoFragment?.pageBean?.originParam
                if (originParam != null) {
                    val upMid = originParam.userInfo?.mid ?: 0L
                    val mSvid = originParam.mSvid
                    ReportOperateItem(activity, 10, upMid, mSvid).performClick()
                    findHostPanelView()?.performClick()
                    TrackEvent.Builder().setEventId("bbq.rcmd.longpress.report.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArg5(mSvid)
                            .build().send()
                }
            }
        })
        // Every other panel action ends by calling performClick on this view, so this handler is
        // the one place that hides the panel and forwards to the current video panel's
        // onControlClick.
        findHostPanelView()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                view.visibility = View.GONE
                currentVideoFragment?.panel?.onControlClick()
            }
        })
        playerListener = object : PlaybackStatsReporter.PlaybackListener2 {
            override fun onPlayback(duration: Long, position: Long, startId: Int, playbackState: Int) {
                handlePlayerEvent(startId, playbackState, duration, position)
            }
        }
        // Non-null here because it was assigned just above.
        PlaybackStatsReporter.getInstance().addListener(this.playerListener!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (playerListener != null) {
            // Nulling the field after removal makes a second onDestroy do nothing.
            PlaybackStatsReporter.getInstance().removeListener(playerListener!!)
            playerListener = null
        }
    }

    override fun onPageShow() {}

    override fun markResumed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val service = TeensModeManager.getInstance()
        val isTeens = service.isTeensEnabled()
        // Baseline for onResume, which treats any difference from it as a teens-mode switch.
        parentalLocked = isTeens
        handler = Handler()
    }

    /**
     * check if parental control changed
     */
    override fun onResume() {
        super.onResume()
        val teensModeManager = TeensModeManager.getInstance()
        val enabled = teensModeManager.isTeensEnabled()
        // On a switch, the old pages are dropped and the player is stopped before rebuilding, so
        // nothing from the previous mode keeps playing; otherwise only the current page is
        // re-selected.
        if (parentalLocked != enabled) {
            //reloadAdapter
            parentalLocked = enabled
            this.adapter?.clearPages()
            this.playerController?.stop()
            setInitialPosition(0)
            setupAdapter()

        } else {
            notifyPageSelected(2)
        }
    }

    /**
     * Loads the first page when the list is empty, otherwise re-selects the current page.
     */
    private fun loadOrSelectPage() {
        // A null adapter counts as 0 pages, so it also takes the first-page load.
        if ((this.adapter?.getCount() ?: 0) <= 0) {
            loadFirstPage()
        } else {
            notifyPageSelected(2)
        }
    }

    override fun onRetry() {
        setAutoPlay(true)

        Statistics.getInstance().onFragmentShow(this)
        // With a pager, the load is posted to its queue and runs after the pause, notify and
        // interest-tag steps below; without one it runs first.
        if (viewPager != null) {
            viewPager?.post(object : Runnable {
                override fun run() {
                    loadOrSelectPage()
                }
            })

        } else {
            loadOrSelectPage()
        }
        pauseAllVideos()
        notifyPageSelected(VideoViewPageFragment.defaultSource())
        scrollToPlayerOrExit()
    }

    /**
     * Mirrors onRetry: autoplay off and a hide report where onRetry turns autoplay on and reports
     * a show.
     */
    override fun onLoadMore() {
        setAutoPlay(false)
        notifyPlayerStatus(2)
        Statistics.getInstance().onFragmentHide(this)
    }

    override fun onPageHide() {
        handlePageHide()
    }

    /**
     * The slide guide is retried on each progress call until one reports position above 0. The
     * like guide needs both a repeat play and progress of 3000, e.g. the second play reaching
     * position 3000.
     */
    override fun updateProgress(startId: Long, playbackState: Int, duration: Long, position: Long) {
        showSlideGuide(position)
        if (playCount >= 2 && position >= 3000) {
            showLikeGuide()
        }
    }

    private fun showSlideGuide(position: Long) {
        if (!slideGuideShown && position > 0) {
            // Set before any check, so a failed check still uses up the only attempt.
            slideGuideShown = true
            val grandparent = parentFragment?.parentFragment
            val canShow = GuideManager.getInstance().shouldShowAnyGuide()
            if (canShow && position > 0 && isVisible) {
                val param = invokerParam
                if (param != null && param.type == 2) {
                    val builder = GuideDialogBuilder(activity, GuideDialogBuilder.TYPE_NEW_GUIDE)
                    builder.setContainer(adapter?.currentVideo?.view as ViewGroup?)
                    // The grandparent gets onCancel when the dialog is queued and onDismiss from
                    // ShowGuideDismissListener when it closes.
                    if (grandparent is GuideManager.GuideCallback) {
                        grandparent.onCancel()
                    }
                    builder.setDismissListener(ShowGuideDismissListener(grandparent))
                    DialogQueue.getInstance().add(builder)
                    // Records on the page bean that this video showed the slide guide.
                    currentVideoFragment?.pageBean?.originParam?.hasShowSlideGuide = true
                }
            }

            // When GuideManager refuses, the grandparent is told onDismiss at once; if showing is
            // allowed but the fragment is hidden or the invoker type is not 2, it hears neither
            // call.
            if (!canShow && grandparent is GuideManager.GuideCallback) {
                grandparent.onDismiss()
            }
        }
    }

    /**
     * Same pattern as showSlideGuide, but the dialog has no container view and the page bean
     * records the like animation instead.
     */
    private fun showLikeGuide() {
        if (!likeGuideShown) {
            likeGuideShown = true
            val grandparent = parentFragment?.parentFragment
            val canShow = GuideManager.getInstance().shouldShowLikeGuide()
            if (canShow && isVisible) {
                val param = invokerParam
                if (param != null && param.type == 2) {
                    val builder = GuideDialogBuilder(activity, GuideDialogBuilder.TYPE_LIKE_GUIDE)
                    if (grandparent is GuideManager.GuideCallback) {
                        grandparent.onCancel()
                    }
                    builder.setDismissListener(LikeGuideDismissListener(grandparent))
                    DialogQueue.getInstance().add(builder)
                    currentVideoFragment?.pageBean?.originParam?.hasShowLikeAnimation = true
                }
            }
            if (!canShow && grandparent is GuideManager.GuideCallback) {
                grandparent.onDismiss()
            }
        }
    }

    override fun onFollowChanged(mid: Long) {
        super.onFollowChanged(mid)
        val currentPage = this.adapter?.currentPage
        // The argument is compared with the current page's svid, 0 when absent, so an argument of
        // 0 also matches when there is no current page.
        if (this.adapter != null && (currentPage?.originParam?.mSvid ?: 0L) == mid) {
            onItemDeleted(mid)
            pauseAdapter()
        }
    }

    /**
     * Appends a copy of the last pages to the end of the list.
     */
    private fun pauseAdapter() {
        // Appends a copy of the last preloadCount pages when they start more than one place past
        // the current position. Example: count 10 and preloadCount 3 give start 7; at current
        // position 5, 7 > 6, so pages 7–9 are appended and the count becomes 13. Any exception,
        // such as a null page list reaching !!, is swallowed.
        try {
            val source = this.adapter
            if (source != null) {
                val count = source.getCount()
                val start = count - source.preloadCount
                if (start > source.currentPosition + 1) {
                    val newList = source.pages?.subList(start, count)
                    // subList is a view of the adapter's own list, so it is copied before being
                    // added back to that list.
                    val duplicate = ArrayList<BBQPageBean>(newList!!)
                    this.adapter?.addAllPages(duplicate)
                }
            }
        } catch (ignore: Exception) {
        }

    }

    private fun handlePlayerEvent(startId: Int, playbackState: Int, duration: Long, position: Long) {
        val videoFragment = currentVideoFragment
        if (videoFragment != null) {
            videoFragment.panel?.updatePanelState(startId, playbackState, duration, position)
        }
        // Playback state 4 counts a finished play for the like guide.
        if (4 == playbackState) {
            playCount++
        }
        // State 2 restarts the play count and triggers another interest-tag submission and load.
        if (2 == playbackState) {
            playCount = 1
            scrollToPlayerOrExit()
        }
    }

    override fun setRefreshing(flag: Boolean): Boolean {
        val result = super.setRefreshing(flag)
        val parent = parentFragment
        if (parent is HomeFirstTabFragment) {
            // The parent's tab strip is hidden while refreshing and shown again afterwards; the
            // result from super is returned unchanged.
            parent.setTabStripVisible(!flag)
        }
        return result
    }

    override fun showError() {
        super.showError()
        val errorTextView = contentView.findViewById<TextView>(R.id.errorTextView)
        errorTextView?.setTextColor(Color.WHITE)
    }

    override fun setVideoList(videoFragments: Array<SingleVideoFragment>) {
        super.setVideoList(videoFragments)
        // A new video list always starts with the option panel closed.
        findHostPanelView()?.visibility = View.GONE
    }

    override fun startPlayback() {
        super.startPlayback()
        notifyPlayerStatus(VideoViewPageFragment.defaultSource())
    }

    private fun scrollToPlayerOrExit() {
        val ctx = this.context
        InterestTagManager.submitIfEnabled(ctx, object : InterestTagManager.TagSubmitter(ctx) {
            override fun submit(completed: Boolean, consumer: FeedDataSource.SuccessCallback?, onError: FeedDataSource.ErrorCallback?) {
                // A completed submission loads straight away; otherwise the tail pages are
                // duplicated first and the listener-based load is used.
                if (completed) {
                    this@HomeVideoFragment.loadWithCallback(consumer, onError)
                } else {
                    this@HomeVideoFragment.pauseAdapter()
                    this@HomeVideoFragment.loadDataWithListener(consumer, onError)
                }
            }

            override fun getCount(): Int {
                // Reports -1 rather than 0 when there is no adapter, so "no adapter" differs from
                // "empty list".
                return this@HomeVideoFragment.adapter?.getCount() ?: -1
            }
        })
    }
    
    /** Shows the list the extras name (their invoker param), from its first page. */
    fun restoreFromBundle(params: Bundle) {
        fragmentArgs.putAll(params)
        // The invoker param changes only when the bundle carries "invoker_video_data", the key
        // newInstanceWithParam writes; otherwise the current one is kept for the reload from page
        // 0.
        invokerParam = params.getParcelable("invoker_video_data") ?: invokerParam
        this.adapter?.clearPages()
        setInitialPosition(0)
        setupAdapter()
        loadFirstPage()
    }

    private fun findHostPanelView(): View? {
        val activity = activity
        // Only a HomeActivity supplies the panel; anywhere else this returns null and none of the
        // panel handlers are installed.
        if (activity is HomeActivity) {
            val first = activity.homeFragment
            return first?.getOptionView()
        }
        return null
    }

    private fun findUnlikeView(): View? {
        val optionView = findHostPanelView()
        return optionView?.findViewById(R.id.unlikeView)
    }

    private fun findReportView(): View? {
        val optionView = findHostPanelView()
        return optionView?.findViewById(R.id.reportView)
    }

    companion object {
        /**
         * get  video list newInstance
         */
        fun newInstance(args: Bundle?): HomeVideoFragment {
            val fragment = HomeVideoFragment()
            // Arguments go through FragmentArgs rather than being set directly.
            FragmentArgs.setArgument(fragment, args)
            return fragment
        }

        fun newInstanceWithParam(param: InvokerParam?): HomeVideoFragment {
            val args = Bundle()
            // A null param is stored as is; restoreFromBundle reads this key.
            args.putParcelable("invoker_video_data", param)
            return newInstance(args)
        }
    }
}
