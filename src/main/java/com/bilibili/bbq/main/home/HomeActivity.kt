/*
 * Hosts a two-page pager: page 0 is the main home fragment and page 1 is the uploader space
 * fragment. It ties the pager to the player and tracking code. The adapter builds each fragment
 * lazily and registers it with a page-change dispatcher, which also applies a parallax effect
 * while scrolling and sends a tracking event when page 1 is selected. Player callbacks move the
 * pager between the two pages, restrict item scrolling while buffering, and forward the playback
 * position to the home fragment. Exiting needs two back presses within two seconds, and
 * destruction unregisters the dispatcher and clears several shared singletons.
 */
package com.bilibili.bbq.main.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import app.common.AppInitializer
import app.common.AppStartDetector
import app.common.DialogQueue
import app.common.handleBackPress
import app.common.FragmentPageCache
import app.common.MobileDataGuard
import app.common.NetworkActivity
import app.common.NotifyHub
import app.common.PageLoadTracker
import app.common.PageStatsProvider
import app.common.PlaybackListener2
import app.common.PlaybackStatsReporter
import app.common.PlayerPool
import app.common.ProgressOverlay
import app.common.RetentionActivityManager
import app.common.StatusBarHelper
import app.common.ToastUtils
import com.bilibili.bbq.baseui.widget.overscroll.HorizontalOverScrollRecyclerView
import com.bilibili.bbq.baseui.widget.viewpage.KeyedFragmentPagerAdapter
import com.bilibili.bbq.baseui.widget.viewpage.PageChangeDispatcher
import com.bilibili.bbq.baseui.widget.viewpage.TouchControlledViewPager
import com.bilibili.bbq.commonvideo.feed.FeedPlayerManager
import com.bilibili.bbq.feed.FollowFeedFragment
import com.bilibili.bbq.hotfix.HotfixUtils
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.widget.ParallaxPageTransformer
import com.bilibili.bbq.jplayer.widget.player.HintProgressBar
import com.bilibili.bbq.parental.TeensModeManager
import com.bilibili.bbq.splash.AdvertisementManager
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.qing.R

class HomeActivity : NetworkActivity(), PlaybackListener2, ProgressOverlay, PageStatsProvider, HorizontalOverScrollRecyclerView.OverScrollStateListener {
    private var viewPager: TouchControlledViewPager? = null
    private var pagerAdapter: KeyedFragmentPagerAdapter? = null
    private var spaceFragment: SpaceFragment? = null
    var homeFragment: MainHomeFragment? = null
        private set
    private var lastBackPressedTime: Long = 0
    private var teensModeEnabled: Boolean = false
    /**
     * Holds the pager's input state from the start of an over-scroll, so that the end of the
     * over-scroll restores it rather than simply re-enabling input.
     */
    private var wasUserInputEnabled: Boolean = false
    override fun getLayoutId() = R.layout.bbq_activity_main_home
    private val mParallaxTransformer by lazy {
        ParallaxPageTransformer()
    }

    /**
     * Moves one page back or forward, clamped to 0..1 to match the adapter's two pages. For
     * example, from page 0 going back gives -1, which clamps to 0, and from page 1 going forward
     * gives 2, which clamps to 1. In both cases the pager stays where it is.
     */
    private fun scrollToAdjacentPage(isPrevious: Boolean, smoothScroll: Boolean) {
        // Returns at once when there is no pager. The -1 fallback covers a null current item and
        // is then rejected by the check that follows.
        val currentItem = if (viewPager != null) viewPager?.currentItem ?: -1 else return
        if (currentItem == -1) return
        val nextPage = when {
            isPrevious -> currentItem - 1
            else -> currentItem + 1
        }.let {
            when {
                it < 0 -> 0
                it > 1 -> 1
                else -> it
            }
        }
        scrollToPage(nextPage, smoothScroll)
    }

    private fun scrollToPage(position: Int, smoothScroll: Boolean) {
        viewPager?.setCurrentItem(position, smoothScroll)
    }

    /**
     * Fragments added through addListener receive page events via the base dispatcher. This
     * subclass adds tracking and parallax on top of that.
     */
    private val pageChangeListener = object : PageChangeDispatcher() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if(position == 1) {
                // swiped over to the uploader's space page
                val cardBean: BBQPageBean? = homeFragment?.discoveryFragment?.recommendFragment?.currentVideoFragment?.pageBean
                // Without a current recommended video, the svid and mid are sent as 0.
                val svid = cardBean?.originParam?.mSvid ?: 0L
                val mid  = cardBean?.originParam?.userInfo?.mid ?: 0L
                TrackEvent.Builder()
                        .setEventId("bbq.rcmd.entrance.spacesslide.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(svid)
                        .withArg6(mid)
                        .build().send()
            }
        }
        override fun onPageScrolled(position: Int, offset: Float, pixels: Int) {
            super.onPageScrolled(position, offset, pixels)
            // Runs on every scroll callback, passing the pager, the home fragment's view (null
            // before the view exists) and the page position.
            mParallaxTransformer.transformPage(viewPager, homeFragment?.view, position)
        }
    }

    /**
     * Saves the current input state before disabling swipes. When there is no pager, the elvis
     * operator gives the expression body a Unit result.
     */
    override fun onOverScrollStart() = viewPager?.let {
        wasUserInputEnabled = it.isUserInputEnabled
        it.isUserInputEnabled = false
    } ?: Unit

    override fun onOverScrollEnd() {
        viewPager?.isUserInputEnabled = wasUserInputEnabled
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        viewPager = findViewById(R.id.view_pager)
        setupViewPager()
    }

    /**
     * The load tracker, the start detector and the teens-mode flag are all handled before
     * super.setContentView, so they take effect before the layout is inflated.
     */
    override fun setContentView(layoutResID: Int) {
        PageLoadTracker.prepare("rcmd")
        AppStartDetector.getInstance().stop()
        teensModeEnabled = TeensModeManager.getInstance().isTeensEnabled
        super.setContentView(layoutResID)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        observeWindowAttach()
    }

    override fun onExtrasRead(bundle: Bundle?) {
        TeensModeManager.getInstance().init(this)
        AdvertisementManager.getInstance().fetchMaterialList()
    }

    private fun setupViewPager() {
        pagerAdapter = createPagerAdapter()
        viewPager?.adapter = pagerAdapter
        viewPager?.overScrollMode = View.OVER_SCROLL_NEVER
        viewPager?.currentItem = 0
        viewPager?.addOnPageChangeListener(pageChangeListener)
        viewPager?.offscreenPageLimit = 2
    }

    /**
     * A missing "selectedPage" extra reads as -1 and is ignored. Other values go straight to the
     * pager without clamping. Only page 0 forwards the intent extras and the animation flag to the
     * home fragment.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val page = intent.getIntExtra("selectedPage", -1)
        val hasNewPostReleaseAnimation = intent.getBooleanExtra("hasNewPostReleaseAnimation", false)
        if (viewPager != null && page != -1) {
            scrollToPage(page, false)
            if (page == 0) {
                homeFragment?.handleSelectArguments(intent.extras, hasNewPostReleaseAnimation)
            }
        }
    }

    fun forwardExtras(extras: Bundle) {
        homeFragment?.dispatchExtras(extras)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        RetentionActivityManager.getInstance().restart()
        HotfixUtils.update()
        AppInitializer.connectHms(this)
    }

    /**
     * Unregisters the dispatcher and clears the shared player, dialog, retention, stats,
     * notification and page-cache singletons, so nothing from this activity stays held after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        pageChangeListener.clearListeners()
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        MobileDataGuard.resetState()
        FeedPlayerManager.destroy()
        PlayerPool.getInstance().evictAll()
        DialogQueue.getInstance().clear()
        RetentionActivityManager.getInstance().release()
        PlaybackStatsReporter.getInstance().clearListeners()
        NotifyHub.getInstance().clearListeners()
        FragmentPageCache.getInstance().clearAll()
    }

    /**
     * The count is fixed at 2, and position 0 maps to the home fragment. Every other position maps
     * to the space fragment, and the keys follow the same split.
     */
    private fun createPagerAdapter() = object : KeyedFragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> ensureHomeFragment(position)
            else -> ensureSpaceFragment(position)
        }

        override fun getCount(): Int = 2
        override fun getItemKey(position: Int): String = when (position) {
            0 -> "homeFragment"
            else -> "pageSpaceFragment"
        }
    }

    /**
     * The fragment is created and registered with the dispatcher only on the first call. Later
     * calls return the cached instance without registering it again.
     */
    private fun ensureSpaceFragment(position: Int): Fragment = spaceFragment ?: SpaceFragment.newInstance(0L).also {
        spaceFragment = it
        pageChangeListener.addListener(position, it)
    }

    private fun ensureHomeFragment(position: Int): Fragment = homeFragment ?: MainHomeFragment.newInstance().also {
        homeFragment = it
        pageChangeListener.addListener(position, it)
    }

    /**
     * The toast is shown and the time recorded only when more than 2000 ms have passed since the
     * last press. Because the stored time starts at 0, the first press always shows the toast.
     * Example: presses at 10000 and 11500 differ by 1500, so the activity finishes. A second press
     * at 12500 instead differs by 2500, so it toasts again and resets the time.
     */
    override fun onBackPressed() {
        if (handleBackPress()) return
        if (tryPopFragment()) return
        val now = System.currentTimeMillis()
        if (now - lastBackPressedTime > 2000) {
            ToastUtils.show(this, "再按一次退出")
            lastBackPressedTime = now
        } else {
            finish()
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Runs on every visibility change. It drops the fullscreen flag and makes the status bar
        // transparent again.
        clearFullscreenFlag()
        StatusBarHelper.setStatusBarTransparent(window, true)
    }

    private fun clearFullscreenFlag() {
        val win = window
        if (win != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * The orientation value is used as a page index into the recommend adapter. This only happens
     * while the discovery fragment's first tab is selected.
     */
    override fun onOrientationChanged(orientation: Int) {
        homeFragment?.let { home: MainHomeFragment ->
            val fragment = home.discoveryFragment ?: return
            if (fragment.isFirstTabSelected) {
                spaceFragment?.setInvokerParam(fragment.recommendFragment?.pageDetector)
                val videoFragment = fragment.recommendFragment
                val pageAdapter = videoFragment?.adapter
                val childBean: BBQPageBean? = pageAdapter?.getPageBean(orientation)
                // When the mid is unchanged, the update and the QR code are skipped. A missing
                // page bean compares as null against the space fragment's mid, so it still resets
                // the mid to 0.
                if (spaceFragment?.mid == childBean?.originParam?.userInfo?.mid) return@let
                spaceFragment?.mid = childBean?.originParam?.userInfo?.mid ?: 0L
                spaceFragment?.showQrCode()
            }
        }
    }

    override fun setOverlayVisible(show: Boolean) {
    }

    override fun getOverlayView(): View? = homeFragment?.getProgressMask()

    override fun getProgressBar(): HintProgressBar? = homeFragment?.getProgressBar()

    /**
     * While buffering, the pager receives 1, and otherwise it receives -1.
     */
    override fun onBufferingChanged(isBuffering: Boolean) {
        if (isBuffering) {
            viewPager?.setInterceptItemScroll(1)
        } else {
            viewPager?.setInterceptItemScroll(-1)
        }
    }

    /**
     * Always heads toward page 0, and the visibility flag decides whether the scroll is animated.
     */
    override fun onControlsVisibilityChanged(visible: Boolean) {
        scrollToAdjacentPage(true, visible)
    }

    override fun onPositionChanged(position: Long, lastPosition: Int) {
        homeFragment?.forwardPlayback(position, lastPosition)
    }

    /**
     * Always heads toward page 1, and the lock flag decides whether the scroll is animated.
     */
    override fun onLockChanged(isLocked: Boolean) {
        scrollToAdjacentPage(false, isLocked)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onStop() {
        super.onStop()
        trackPushState()
    }

    /**
     * Sent on every stop, with 1 when the app's notifications are enabled and 0 otherwise.
     */
    private fun trackPushState() {
        val state = if (NotificationManagerCompat.from(this).areNotificationsEnabled()) 1 else 0
        TrackEvent.Builder()
                .setEventId("bbq.general.general.push-state.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(state)
                .build().send()
    }

    fun getFeedProvider(): FollowFeedFragment? = homeFragment?.discoveryFragment?.feedFragment?.legacyFeedFragment

    /**
     * A null argument disables pager input.
     */
    fun setPagerInputEnabled(enabled: Boolean?) {
        viewPager?.isUserInputEnabled = enabled ?: false
    }

    /**
     * A null argument turns the left-edge touch limit off.
     */
    fun setLeftEdgeTouchLimited(limited: Boolean?) {
        viewPager?.setLimitLeftEdgeTouchEvent(limited ?: false)
    }

    /**
     * Every result goes to both fragments, whatever the request code, and each fragment must
     * filter for its own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        homeFragment?.onActivityResult(requestCode, resultCode, data)
        spaceFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Tracking for this page is switched off: no args, an empty event id and page name, and
     * isTrack returns false.
     */
    override fun getArgs(): Array<String>? = null

    override fun getEventId(): String = ""

    override fun getPageName(): String = ""

    override fun isTrack(): Boolean = false

    companion object
}
