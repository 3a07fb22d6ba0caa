/*
 * Hosts the home screen's first top tab: a two-page pager whose page 0 is a FeedWrapperFragment
 * (follow) and page 1 a HomeVideoFragment (recommend), plus a tab strip, a search header and a
 * task progress view. initViews wires the pager, the tab strip and the header. It then adds both
 * tabs with child fragments created on first request and selects page 1. Page changes update
 * currentTab, which onRetry, onLoadMore and onPageHide use to reach the visible child. The
 * fragment also listens to CollectFragmentsRuleResolver, whose onActivityInfo and
 * onEffectiveTimeChanged callbacks drive the task view, and pageData from the host is handed to
 * each child as it is created.
 */
package com.bilibili.bbq.main.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.common.CollectFragmentsRuleResolver
import app.common.DebouncedClickListener2
import app.common.DensityUtils
import app.common.FollowFeedLoader
import app.common.FragmentCallbacks
import app.common.PlaybackListener2
import app.common.RetentionActivityManager
import app.common.StateFragment
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager.PagerSlidingTabStrip
import com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager.SlidingTabAdapter
import com.bilibili.bbq.baseui.widget.viewpage.DoveViewPager
import com.bilibili.bbq.baseui.widget.viewpage.TouchControlledViewPager
import com.bilibili.bbq.feed.fragment.FeedWrapperFragment
import com.bilibili.bbq.growth.bean.retention.ActivityInfoBean
import com.bilibili.bbq.jplayer.storage.FragmentArgs
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.widget.FakeParallaxTransformer
import com.bilibili.bbq.parental.TeensModeManager
import com.bilibili.bbq.search.SearchActivity
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.utils.misc.GlobalConfigHelper
import com.bilibili.bbq.helper.RedDotHelper
import com.bilibili.bbq.widget.TargetUser
import com.bilibili.bbq.widget.VideoTaskView
import com.bilibili.lib.router.Router
import com.bilibili.qing.R

/**
 * 首页顶tab的第一个fragment，由关注tab和推荐tab组成
 */
class HomeFirstTabFragment : StateFragment(), CollectFragmentsRuleResolver.CollectFragmentsCallback, FragmentCallbacks {
    /**
     * These view references stay null until initViews finds them. Every use goes through ?., so a
     * call made earlier does nothing, and onActivityInfo returns early.
     */
    private var viewPager: TouchControlledViewPager? = null
    private var tabStrip: PagerSlidingTabStrip? = null
    private var taskView: VideoTaskView? = null
    private var searchHeader: View? = null

    /**
     * Each child is created by its tab content's getFragment the first time the adapter asks for
     * that page, then reused. A child stays null until then, so every caller must allow for null.
     */
    var recommendFragment: HomeVideoFragment? = null
    var feedFragment: FeedWrapperFragment? = null
    private var pagerAdapter: SlidingTabAdapter? = null
    // account changed listener
    private var accountListener: AccountService.AccountChangedListener? = null
    /**
     * Kept so that a child created after setPageData still receives it in createRecommendFragment
     * or createFeedFragment. onDestroy clears it.
     */
    private var pageData: PlaybackListener2? = null

    // 选中的tab, 0--关注 1--推荐
    private var currentTab = 1

    /**
     * Created on the first onPageScrolled call.
     */
    private val mParallaxTransformer by lazy { FakeParallaxTransformer() }

    override fun getLayoutId(): Int {
        return R.layout.bbq_fragment_home_first_tab
    }

    /**
     * The order matters here. The adapter is attached before the tab strip is bound, and both tabs
     * are added and notified before selectTab(1). selectTab ignores every position while the
     * adapter count is still 0.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        viewPager = view.findViewById(R.id.view_pager)
        tabStrip = view.findViewById(R.id.tabs)
        taskView = view.findViewById(R.id.fb_video_task)
        // Registers for onActivityInfo and onEffectiveTimeChanged. The matching removal is in
        // onDestroy.
        CollectFragmentsRuleResolver.getInstance().addListener(this)
        searchHeader = view.findViewById(R.id.header_search)
        searchHeader?.setTag(R.id.header_search)
        searchHeader?.setOnClickListener(object : DebouncedClickListener2() {
            override fun onSingleClick(v: View?) {
                SearchActivity.start(context, 2)
                TrackEvent.Builder()
                        .setEventId("bbq.rcmd.entrance.search.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build().send()
            }
        })

        pagerAdapter = SlidingTabAdapter(context, childFragmentManager)
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : DoveViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Only the recommend page's view is transformed, using the pager and the position
                // reported by the scroll.
                mParallaxTransformer.transformPage(viewPager, recommendFragment?.view, position)
            }

            override fun onPageSelected(position: Int) {
                // currentTab feeds currentFragment and isFirstTabSelected, so it is set before the
                // state refreshes below read it.
                currentTab = position
                // Entering follow hides its dot, calls onRetry on the feed child and calls
                // onLoadMore on the recommend child. Entering recommend makes the opposite pair of
                // calls.
                if (position == 0) {
                    tabStrip?.setTabDotVisible(0, false)
                    feedFragment?.onRetry()
                    recommendFragment?.onLoadMore()
                } else if (position == 1) {
                    feedFragment?.onLoadMore()
                    recommendFragment?.onRetry()
                }
                updateHomeActivityState()
                dispatchParentVisibility(isFeedTabReady())
                refreshParentTabs()
                // Tracking uses its own codes: follow (position 0) reports 2 and recommend
                // (position 1) reports 1.
                val pageType = if (position == 0) 2 else 1
                TrackEvent.Builder()
                        .setEventId("bbq.rcmd.entrance.tab.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(pageType)
                        .build()
                        .send()
            }
        })

        tabStrip?.setViewPager(viewPager)
        tabStrip?.setOnPageReselectedListener(object : PagerSlidingTabStrip.OnPageReselectedListener {
            // Reselecting the follow tab calls onPageHide, which refreshes its feed; reselecting
            // recommend calls onRetry.
            override fun onPageReselected(position: Int) {
                if (position == 0) {
                    feedFragment?.onPageHide()
                } else {
                    recommendFragment?.onRetry()
                }
            }
        })

        // From KITKAT on, the tab strip, the search header and the task view are each pushed down
        // by 25dp converted to pixels. The task view moves only when GlobalConfigHelper reports
        // support. Only RelativeLayout params are changed; other parameter types are left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val topOffset = DensityUtils.dpToPx(context, 25.0f)
            val tabStripLp = tabStrip?.layoutParams
            if (tabStripLp is RelativeLayout.LayoutParams) {
                tabStripLp.topMargin += topOffset
                tabStrip?.layoutParams = tabStripLp
            }
            if (GlobalConfigHelper.getInstance().isSupported) {
                var taskViewLp = taskView?.layoutParams
                if (taskViewLp is RelativeLayout.LayoutParams) {
                    taskViewLp.topMargin += topOffset
                    taskView?.layoutParams = taskViewLp
                }
            }
            val searchHeaderLp = searchHeader?.layoutParams
            if (searchHeaderLp is RelativeLayout.LayoutParams) {
                searchHeaderLp.topMargin += topOffset
                searchHeader?.layoutParams = searchHeaderLp
            }
        }
        // Tab 0 is follow. getFragment creates the feed child on the first request and returns the
        // same instance afterward; the !! follows the assignment just above it.
        pagerAdapter?.addTab(object : SlidingTabAdapter.TabItem {
            override fun getTitle(context: Context?): CharSequence {
                return "关注"
            }

            override fun getPosition(): Int {
                return 0
            }

            override fun getContent(): SlidingTabAdapter.TabContent {
                return object : SlidingTabAdapter.FragmentTabContent() {
                    override fun getFragment(): Fragment {
                        if (feedFragment == null) {
                            feedFragment = createFeedFragment()
                        }
                        return feedFragment!!
                    }
                }
            }
        })
        // Tab 1 is recommend, created the same way through createRecommendFragment.
        pagerAdapter?.addTab(object : SlidingTabAdapter.TabItem {
            override fun getTitle(context: Context?): CharSequence {
                return "推荐"
            }

            override fun getPosition(): Int {
                return 1
            }

            override fun getContent(): SlidingTabAdapter.TabContent {
                return object : SlidingTabAdapter.FragmentTabContent() {
                    override fun getFragment(): Fragment {
                        if (recommendFragment == null) {
                            recommendFragment = createRecommendFragment()
                        }
                        return recommendFragment!!
                    }
                }
            }
        })
        pagerAdapter?.notifyDataSetChanged()
        tabStrip?.notifyDataSetChanged()

        // Opens on recommend, which matches currentTab's initial value of 1.
        selectTab(1)

        updateHomeActivityState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RedDotHelper.getInstance().observe(this, object : RedDotHelper.UpdateListener {
            override fun onRedDotChanged(hasRedDot: Boolean, messageCounts: Int) {
                // Shows the follow tab's dot only while messageCounts is above 0. onPageSelected
                // hides it again when follow is entered.
                tabStrip?.setTabDotVisible(0, messageCounts > 0)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        pageData = null
        CollectFragmentsRuleResolver.getInstance().removeListener(this)
        // Removes the account listener that a click on the task view may have registered while no
        // user was signed in.
        accountListener?.let {
            AccountService.getInstance().removeAccountChangedListener(it)
            accountListener = null
        }
    }

    private fun createRecommendFragment(): HomeVideoFragment {
        // Reads the parcelable stored under the key that newInstance(InvokerParam) writes. A
        // missing bundle or key passes null to newInstanceWithParam.
        val args = FragmentArgs.getArgument(this@HomeFirstTabFragment)
        val invokerParam = args?.getParcelable<InvokerParam>("invoker_video_data")
        val fragment = HomeVideoFragment.newInstanceWithParam(invokerParam)
        fragment.setPositionListener(pageData)
        return fragment
    }

    private fun createFeedFragment(): FeedWrapperFragment {
        val feedFragment = FeedWrapperFragment.newInstance()
        feedFragment.setPageConfig(pageData)
        return feedFragment
    }

    /**
     * Ignores the request unless the adapter exists and the position lies between 0 and count
     * minus 1. With two tabs, 1 switches to recommend, while 2 or -1 do nothing.
     */
    fun selectTab(position: Int) {
        val pagerAdapterCount = pagerAdapter?.count ?: 0
        if (pagerAdapterCount > 0 && position >= 0 && pagerAdapterCount > position) {
            viewPager?.currentItem = position
        }
    }

    /**
     * Any currentTab other than 1 resolves to the feed child.
     */
    private val currentFragment: Fragment?
        get() = if (currentTab == 1) recommendFragment else feedFragment

    /**
     * Forwards to whichever child is current if it implements FragmentCallbacks, then asks
     * RetentionActivityManager to refresh its activity info.
     */
    override fun onRetry() {
        (currentFragment as? FragmentCallbacks)?.onRetry()
        RetentionActivityManager.getInstance().refreshActivityInfo()
    }

    override fun onLoadMore() {
        (currentFragment as? FragmentCallbacks)?.onLoadMore()
    }

    override fun onPageHide() {
        (currentFragment as? FragmentCallbacks)?.onPageHide()
    }

    /**
     * Unlike the other callbacks, this reaches both children whichever tab is selected.
     */
    override fun onPageShow() {
        recommendFragment?.onPageShow()
        feedFragment?.onPageShow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 12289) {
            // 选中第一个tab
            selectTab(0)
        }
    }

    /**
     * Both HomeActivity flags come from isFirstTabSelected, so they are true only while recommend
     * is shown. The pager's own swipe input is then set by updateUserInputState.
     */
    private fun updateHomeActivityState() {
        (activity as? HomeActivity)?.apply {
            setPagerInputEnabled(isTopBarVisible)
            setLeftEdgeTouchLimited(isBottomBarVisible)
        }
        updateUserInputState()
    }

    fun updateUserInputState() {
        if (activity is HomeActivity) {
            // Swiping between the tabs is allowed only while shouldShowVideoTask is true. On
            // recommend that always holds. On follow it needs isFollowAvailable to be false or
            // FollowFeedLoader to be enabled.
            setPagingEnabled(shouldShowVideoTask())
        }
    }

    fun setPagingEnabled(enable: Boolean?) {
        // A null enable turns input off, the same as false.
        viewPager?.isUserInputEnabled = enable == true
    }

    /**
     * Takes effect only when the parent is a MainHomeFragment. onPageSelected passes
     * isFeedTabReady, so the bottom bar is transparent on recommend, or on follow once the feed
     * reports a new video shown.
     */
    fun dispatchParentVisibility(visible: Boolean) {
        val parent = parentFragment
        if (parent is MainHomeFragment) {
            parent.setBottomBarTransparent(visible)
        }
    }

    fun refreshParentTabs() {
        val parent = parentFragment
        if (parent is MainHomeFragment) {
            parent.updateSpaceFragment(false)
        }
    }

    val isTopBarVisible: Boolean
        get() = isFirstTabSelected

    /**
     * Both this and isTopBarVisible equal isFirstTabSelected.
     */
    val isBottomBarVisible: Boolean
        get() {
            return isFirstTabSelected
        }

    fun shouldShowVideoTask(): Boolean {
        // feedFragment?.isFollowAvailable == false is false while feedFragment is null, so a missing feed
        // fragment alone never enables this.
        return isFirstTabSelected || feedFragment?.isFollowAvailable == false || FollowFeedLoader.isEnabled()
    }

    /**
     * 是否选中的是推荐tab
     */
    val isFirstTabSelected: Boolean
        get() {
            return currentTab == 1
        }

    fun isFeedTabReady(): Boolean {
        // The null check short-circuits before the safe call. On follow with no feed child yet,
        // this returns false.
        return isFirstTabSelected || (feedFragment != null && feedFragment?.isNewFeedVideoShown() == true)
    }

    fun setPageData(pageData: PlaybackListener2?) {
        // Pushes the value to children that already exist and stores it for children created
        // later. Calling this before or after the tabs are first built gives each child the same
        // value.
        recommendFragment?.setPositionListener(pageData)
        feedFragment?.setPageConfig(pageData)
        this.pageData = pageData
    }

    /**
     * Hidden uses GONE, so the strip gives up its layout space.
     */
    fun setTabStripVisible(visible: Boolean) {
        if (visible) {
            tabStrip?.visibility = View.VISIBLE
        } else {
            tabStrip?.visibility = View.GONE
        }
    }

    /**
     * 任务信息更新
     */
    override fun onActivityInfo(activityInfo: ActivityInfoBean?) {
        // Returns early before initViews has found the view.
        if (taskView == null) {
            return
        }
        // Teens mode hides the task view before any other check runs.
        if (TeensModeManager.getInstance().isTeensEnabled) {
            taskView?.visibility = View.GONE
            return
        }
        val context = context
        // A missing context, activity or playBar, or an unavailable activity, hides the view. Past
        // these checks, activity and playBar are non-null.
        if (context == null || activityInfo?.activity == null || activityInfo.playBar == null) {
            taskView?.visibility = View.GONE
        } else if (!activityInfo.isAvaliable) {
            taskView?.visibility = View.GONE
        } else {
            taskView?.visibility = View.VISIBLE
            val userActivity = activityInfo.activity
            // New users get BEGINNER mode only. The progress setup below applies only to returning
            // users.
            if (userActivity.isNewUser) {
                taskView?.setMode(TargetUser.BEGINNER)
            } else {
                taskView?.setMode(TargetUser.VETERAN)
                // needShow toggles the progress view. When it is false, the view is just reset.
                val needShow = activityInfo.playBar.needShow()
                taskView?.setProgressViewState(needShow)
                if (needShow) {
                    // For the fake animation, reset is skipped when the view is already in loop
                    // mode, and then startLoop(20000L) is called either way.
                    if (activityInfo.playBar.needFakeAnimation()) {
                        if (taskView?.isLoopMode() != true) {
                            taskView?.reset()
                        }
                        taskView?.startLoop(20000L)
                    } else {
                        // For real progress, the max time is playDuration * 1000, so 30 becomes
                        // 30000. A playDuration of 0 or less keeps the view's existing max time.
                        taskView?.reset()
                        val taskInfo = activityInfo.taskInfo
                        if (taskInfo != null) {
                            if (taskInfo.playDuration > 0) {
                                taskView?.setProgressViewMaxTime(taskInfo.playDuration * 1000L)
                            }
                            if (taskInfo.isFinished) {
                                val maxTime = taskView?.getProgressViewMaxTime() ?: 0L
                                // maxTime is read before posting. The jump runs on the view's
                                // queue after the current call returns, following the reset and
                                // max-time change above.
                                taskView?.post(object : Runnable {
                                    override fun run() {
                                        taskView?.jumpToProgress(maxTime)
                                    }
                                })
                            } else {
                                // For an unfinished task, timing is switched on and the end
                                // listener commits the task to RetentionActivityManager. The
                                // resolver's effective played time so far is then passed with
                                // isInstant set to true.
                                CollectFragmentsRuleResolver.getInstance().setTiming(true)
                                taskView?.addOnEndListener {
                                    RetentionActivityManager.getInstance().commitTask(activityInfo.taskInfo)
                                }
                                CollectFragmentsRuleResolver.getInstance().notifyEffectiveTime(CollectFragmentsRuleResolver.getInstance().effectivePlayedTime, true)
                            }
                        }
                    }
                } else {
                    taskView?.reset()
                }
            }
            // The event ids and userType are fixed here and captured by the click listener below.
            // userType is 1 when userId is 0 or less, the same test the click handler uses to
            // require login, and 2 otherwise.
            val eventShow = if (activityInfo.activity.isNewUser) "bbq.rcmd.activity-entrance.1.show" else "bbq.rcmd.activity-entrance.0.show"
            val eventClick = if (activityInfo.activity.isNewUser) "bbq.rcmd.activity-entrance.1.click" else "bbq.rcmd.activity-entrance.0.click"
            val userType = if (AccountService.getInstance().userId <= 0L) 1 else 2
            TrackEvent.Builder()
                    .setEventId(eventShow)
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArg5(userType)
                    .build()
                    .send()
            // Each call replaces the click listener, so clicks always use the latest activityInfo.
            taskView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TrackEvent.Builder()
                            .setEventId(eventClick)
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArg5(userType)
                            .build()
                            .send()
                    // With no user, one account listener is registered (a pending one is kept) and
                    // the login route is opened. When the account turns valid, the listener opens
                    // the activity url and removes itself. Changes that are not valid leave it
                    // registered until a valid one arrives or onDestroy runs.
                    if (AccountService.getInstance().userId <= 0L) {
                        if (accountListener == null) {
                            accountListener = object : AccountService.AccountChangedListener {
                                override fun onAccountChanged(valid: Boolean) {
                                    if (valid) {
                                        CollectFragmentsRuleResolver.openCollectFragmentsPage(context, activityInfo.activity.url)
                                        AccountService.getInstance().removeAccountChangedListener(accountListener)
                                        accountListener = null
                                    }
                                }
                            }
                            AccountService.getInstance().addAccountChangedListener(accountListener)
                        }
                        Router.getGlobal()
                                .with(context)
                                .open("action://bbq/login/check")
                    } else {
                        CollectFragmentsRuleResolver.openCollectFragmentsPage(context, activityInfo.activity.url)
                    }
                }
            })
        }
    }

    /**
     * 有效时长更新
     */
    override fun onEffectiveTimeChanged(effectiveTime: Long, isInstant: Boolean) {
        // With isInstant set, the view jumps straight to effectiveTime. Otherwise the value goes
        // to addProgress.
        if (isInstant) {
            taskView?.jumpToProgress(effectiveTime)
        } else {
            taskView?.addProgress(effectiveTime)
        }
    }

    companion object {
        /**
         * Stores the bundle through FragmentArgs, which createRecommendFragment reads back with
         * getArgument.
         */
        fun newInstance(arguments: Bundle?): HomeFirstTabFragment {
            val instance = HomeFirstTabFragment()
            FragmentArgs.setArgument(instance, arguments)
            return instance
        }

        fun newInstance(invokerParam: InvokerParam?): HomeFirstTabFragment {
            // Puts the invoker under the key that createRecommendFragment looks up. A null
            // invokerParam makes that lookup return null.
            val args = Bundle()
            args.putParcelable("invoker_video_data", invokerParam)
            return newInstance(args)
        }
    }
}
