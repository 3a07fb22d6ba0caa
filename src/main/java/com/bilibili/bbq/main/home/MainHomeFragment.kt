/*
 * Hosts the home screen's five bottom tabs (home, explore, capture, messages, me) by putting child
 * pages into an insertion-ordered map, handing them to a FragmentSwitcher, and building a TabStrip
 * whose listener decides what each tap does. That listener sends logged-out taps on positions 3
 * and 4 to login and opens capture for position 2 without switching. Other taps switch the page,
 * pause the old page and resume the new one, and restyle the bottom bar and mask. Red dots on tabs
 * 3 and 4 come from a local broadcast receiver, account changes, a notice request, the upload
 * manager and the feedback unread count. The same pause and resume pair (onLoadMore/onRetry on
 * FragmentCallbacks) is driven by lifecycle and page-dispatch callbacks, which always skip the
 * notification page.
 */
package com.bilibili.bbq.main.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastManager
import app.common.ClickableToast
import app.common.DebouncedClickListener2
import app.common.DialogQueue
import app.common.DialogTask
import app.common.PlaceholderFragment
import app.common.ForegroundTracker
import app.common.FragmentCallbacks
import app.common.FragmentMapBuilder
import app.common.FragmentSwitcher
import app.common.GuideManager
import app.common.LottieTabItem
import app.common.NetworkFragment
import app.common.OnTabSelectedListener
import app.common.PlaybackListener2
import app.common.SpecialIconTabItem
import app.common.TabStrip
import app.common.UploadManager
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.baseui.widget.tabstrip.view.BottomNavigationView
import com.bilibili.bbq.baseui.widget.viewpage.PageChangeDispatcher
import com.bilibili.bbq.core.extension.makeGone
import com.bilibili.bbq.core.extension.makeVisible
import com.bilibili.bbq.dialog.StartupPermissionHelper
import com.bilibili.bbq.editor.capture.CaptureNavigator
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean
import com.bilibili.bbq.editor.submit.PostCallbacks
import com.bilibili.bbq.feed.fragment.NewFeedVideoFragment
import com.bilibili.bbq.jplayer.panel.PanelChip
import com.bilibili.bbq.jplayer.storage.InvokerRecomParam
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam
import com.bilibili.bbq.jplayer.video.SingleVideoFragment
import com.bilibili.bbq.jplayer.widget.TabPaddingView
import com.bilibili.bbq.jplayer.widget.player.HintProgressBar
import com.bilibili.bbq.searchv2.fragment.discovery.DiscoveryChildFragment
import com.bilibili.bbq.notification.NotificationHomeFragment
import com.bilibili.bbq.space.SpaceGlobalState
import com.bilibili.bbq.space.api.SpaceUserApiService
import com.bilibili.bbq.space.bean.RedDotBean
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.update.UpdateHelper
import com.bilibili.bbq.upload.videoup.VideoUploadCallback
import com.bilibili.bbq.upload.videoup.VideoUploadManager
import com.bilibili.bbq.upload.videoup.model.TaskSpeed
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback
import com.bilibili.lib.router.Router
import app.common.ApiCallback
import com.bilibili.okretro.ApiServiceFactory
import com.bilibili.qing.R

/**
 * 首页：底栏五个tab（推荐、探索、拍摄、消息、我的）的容器
 */
class MainHomeFragment : NetworkFragment(), GuideManager.GuideCallback,
    PageChangeDispatcher.DispatchListener {

    /**
     * First-tab page; created by ensureDiscoveryFragment and reused afterwards, and the way into
     * the recommend and feed pages for playback, chips and activity results.
     */
    var discoveryFragment: HomeFirstTabFragment? = null
        private set
    private var discoveryChildFragment: DiscoveryChildFragment? = null
    private var notificationFragment: NotificationHomeFragment? = null
    private lateinit var spaceFragment: HomeFragment
    var tabSelector: TabStrip? = null
        private set
    private var adapter: FragmentSwitcher? = null
    private var manager: BroadcastManager? = null
    private var receiver: UserReddotReceiver? = null
    /**
     * Position last switched to by the tab listener; it is not updated for capture taps or taps
     * sent to login. The broadcast receiver reads it to choose between refreshing messages and
     * showing a dot.
     */
    private var currentSelectingPosition = 0
    private var bottomNavigationView: BottomNavigationView? = null
    private var hintProgressMask: View? = null
    private var hintProgressBar: HintProgressBar? = null
    /**
     * Set true by onCancel and false by onDismiss.
     */
    private var isHostResumed = false
    /**
     * LinkedHashMap keeps insertion order, and onViewCreated adds pages to the switcher in that
     * order, so keys line up with tab positions 0 to 4.
     */
    private val pages: MutableMap<String, FragmentCallbacks> = LinkedHashMap()
    /**
     * Cleared by onLeave and set by onScroll; resumeCurrentFragment does nothing while it is
     * false, but pauseCurrentFragment ignores it.
     */
    private var dispatchEnabled = true

    /**
     * Lazy, so onViewReady adds and onDestroy removes the same instance. Login fetches the message
     * dot; logout hides dot 3.
     */
    private val mAccountChangeListener by lazy {
        AccountService.AccountChangedListener { hasLogin ->
            if (hasLogin) {
                fetchNoticeRedDot()
            } else {
                tabSelector?.setRedDotVisible(3, false)
            }
        }
    }

    private val mNewPostCallback by lazy {
        object : PostCallbacks.PostListener {
        }
    }

    /**
     * Of all the upload events, only failure has an effect: a clickable toast that leads to the
     * draft box.
     */
    private val mUploadCallback by lazy {
        object : VideoUploadCallback() {
            override fun onSpeed(taskSpeed: TaskSpeed?) {
            }

            override fun onSuccess(path: String?) {
            }

            override fun onFailure(status: Int, path: String?) {
                val msg = getString(R.string.upload_failed_and_retry)
                showDraftTip(msg)
            }

            override fun onProgress(progress: Int) {
            }

            override fun onPause() {
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_fragment_home
    }

    override fun onArgumentsRead(params: Bundle) {
    }

    /**
     * 按参数切换到指定tab
     */
    fun handleSelectArguments(bundle: Bundle?, fromDraft: Boolean) {
        if (bundle == null) {
            return
        }
        // The index must be in 0..4, and the default -1 means the key is absent, so nothing
        // happens. Example: {selectedIndex=4} with fromDraft=true selects tab 4 if needed, hides
        // the recommend page and opens the space management sheet; without fromDraft the space
        // page gets sub-tab 0.
        val index = bundle.getInt("selectedIndex", -1)
        if (index >= 0 && 4 >= index) {
            if (tabSelector?.selected != index) {
                tabSelector?.setSelect(index)
            }
            if (index == 0) {
                // An absent firstTabSelectedIndex is passed on as -1.
                discoveryFragment?.selectTab(bundle.getInt("firstTabSelectedIndex", -1))
            } else if (index == 4) {
                discoveryFragment?.recommendFragment?.handlePageHide()
                val space = pages["space"] as HomeFragment?
                if (fromDraft) {
                    space?.showManagementSheet()
                } else {
                    space?.onTabSelected(0)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The receiver is registered before the pages exist; its handlers reach pages only through
        // nullable fields.
        registerReddotReceiver()

        val collection = FragmentMapBuilder()

        // ensureDiscoveryFragment assigns the field whenever it is null, so the !! below holds.
        ensureDiscoveryFragment(false)
        discoveryChildFragment = DiscoveryChildFragment.newInstance()
        notificationFragment = NotificationHomeFragment.newInstance()
        spaceFragment = HomeFragment.newInstance()
        //推荐tab+空白占位tab+其他Tab
        pages["recommend"] = discoveryFragment!!
        pages["follow"] = discoveryChildFragment!!
        // Position 2 is never shown, because the tab listener opens capture and returns before
        // switching.
        pages["product"] = PlaceholderFragment.newInstance()
        pages["notification"] = notificationFragment!!
        pages["space"] = spaceFragment
        // Pages reach the switcher in map insertion order, which must match the tab order built in
        // initViews.
        for ((key, value) in pages) {
            collection.add(value as Fragment, key)
        }

        adapter =
            FragmentSwitcher(childFragmentManager, collection, R.id.fragmentContain)
        // The check is posted to run after the current message, and the mask is shown only when no
        // keyboard padding is needed.
        screenBottomMaskView?.post {
            if (!isBottomPaddingNeeded()) {
                screenBottomMaskView?.makeVisible()
            }
        }
    }

    /**
     * 提示点击跳转到草稿箱
     */
    private fun showDraftTip(tip: String) {
        ClickableToast.show(tip, Toast.LENGTH_SHORT, DraftClickListener())
    }

    /**
     * @param force 是否强制构造一个新的实例
     * @return 首页推荐页
     */
    private fun ensureDiscoveryFragment(force: Boolean): HomeFirstTabFragment? {
        // Without force, the existing instance is returned. Otherwise a new page is built,
        // overwriting the field. Example: an intent extra with routeId and router scheme fills
        // recomTime and recomKey.
        if (discoveryFragment != null && !force) {
            return discoveryFragment!!
        }

        val recom = InvokerRecomParam(2)
        try {
            val intent = homeActivity?.intent
            val data: InvokerRouterParam? =
                intent?.getParcelableExtra<InvokerRouterParam>("invoker_video_data")
            if (data != null) {
                // The extra is removed so that a later forced rebuild does not replay the same
                // route data.
                intent?.removeExtra("invoker_video_data")
                recom.recomTime = data.routeId
                recom.recomKey = data.router.scheme
            }
        } catch (e: java.lang.Exception) {
            // A failed read only logs, and the page is still built with the default parameters.
            e.printStackTrace()
        }

        discoveryFragment = HomeFirstTabFragment.newInstance(recom)
        // hostInterface is null when the activity does not implement PlaybackListener2.
        discoveryFragment?.setPageData(hostInterface)
        return discoveryFragment
    }

    //通知我的信箱里、草稿箱里的红点
    private fun registerReddotReceiver() {
        // With no activity nothing is registered, so manager and receiver stay null and
        // unregisterReddotReceiver does nothing.
        val activity = homeActivity ?: return
        manager = BroadcastManager.getInstance(activity)
        val filter = IntentFilter()
        filter.addAction("bbq.broadcast.USER_CENTER_REDDOT")
        filter.addAction("bbq.broadcast.USER_DRAFT_REDDOT")//草稿箱
        receiver = UserReddotReceiver()
        manager?.registerReceiver(receiver!!, filter)
    }

    private fun unregisterReddotReceiver() {
        // Both fields are nulled after unregistering, so a second call is a no-op.
        if (manager != null && receiver != null) {
            manager?.unregisterReceiver(receiver!!)
            manager = null
            receiver = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The restore dialog is removed from the queue on every resume before it is enqueued, so
        // repeated resumes do not stack copies of it; the startup steps still queued (a permission
        // prompt pauses and resumes the home) stay.
        DialogQueue.getInstance().removeByType(9)
        // Requires the host context to be an Activity, because of the cast.
        StartupPermissionHelper().checkPermissions(context as Activity)

        // Saved capture data at stage below 3 queues a non-cancelable restore dialog of type 9.
        // Stage 2 is reported as 1, and lower stages as 0. Confirm reopens the edit and cancel
        // clears the saved data.
        ForegroundTracker.getHandler()?.post(object : Runnable {
            override fun run() {
                val data = CaptureNavigator.loadEditData(context)
                val property = data?.property
                if (property != null && property.stage < 3) {
                    TrackEvent.Builder()
                            .setEventId("bbq.general.create-buffer.0.show")
                            .setType(EventType.EVENT_TYPE_SHOW)
                            .withArgs(if (property.stage == 2) 1 else 0)
                            .build()
                            .send()
                    DialogQueue.getInstance().enqueue(DialogTask(9,
                            BaseAlertDialog.Builder(context)
                                    .setTitle(R.string.capture_confirm_restore_capture)
                                    .setPositiveButton(R.string.br_confirm) { _, _ ->
                                        TrackEvent.Builder()
                                                .setEventId("bbq.general.create-buffer.ok.click")
                                                .setType(EventType.EVENT_TYPE_CLICK)
                                                .withArgs(if (property.stage == 2) 1 else 0)
                                                .build()
                                                .send()
                                        CaptureNavigator.openEditData(context, data)
                                    }
                                    .setNegativeButton(R.string.br_cancel) { _, _ ->
                                        CaptureNavigator.clearEditData(context)
                                    }
                                    .setCancelable2(false)))
                 }
            }
        })
        // The current page resumes last, and only while dispatchEnabled is true.
        resumeCurrentFragment()
    }

    override fun onPause() {
        super.onPause()
        pauseCurrentFragment()
    }

    override fun onStop() {
        super.onStop()

        (adapter?.currentFragment() as FragmentCallbacks?)?.onLoadMore()

        for (pair in pages.values) {
            pair.onPageShow()
        }
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        bottomNavigationView = view?.findViewById(R.id.bottomTabView)
        hintProgressMask = view?.findViewById(R.id.hpb_video_progress_mask)
        hintProgressBar = view?.findViewById(R.id.hpb_video_progress)
        // Tab order must match pages order. The home tab uses grey and white text for its black
        // bar, and the capture tab uses one icon for both states.
        val builder = bottomNavigationView?.buildPadding()?.addTab(
            createTintedLottieTabItem(
                "首页",
                R.drawable.bbq_icon_home_grey,
                R.drawable.bbq_icon_home_white,
                "home.json"
            )
        )?.addTab(
            createLottieTabItem(
                "探索",
                R.drawable.bbq_icon_explore_grey,
                R.drawable.bbq_icon_explore_black,
                "explore.json"
            )
        )?.addTab(
            createPlainTabItem(
                R.drawable.bbq_ic_photo,
                R.drawable.bbq_ic_photo
            )
        )?.addTab(
            createLottieTabItem(
                "消息",
                R.drawable.bbq_icon_message_grey,
                R.drawable.bbq_icon_message_black,
                "news.json"
            )
        )?.addTab(
            createLottieTabItem(
                "我的",
                R.drawable.bbq_icon_space_grey,
                R.drawable.bbq_icon_space_black,
                "me.json"
            )
        )?.setOnTabSelectedListener(object : OnTabSelectedListener() {
            // Returns true when the tap is handled here without switching pages (login redirect or
            // capture), and false after switching.
            override fun onTabSelected(newPosition: Int, oldPosition: Int): Boolean {
                reportTabClick(newPosition)
                //点击TabSelectedListener以后取消小红点
                tabSelector?.setRedDotVisible(newPosition, false)
                tabSelector?.setBadgeCount(newPosition, 0);

                // The request code is the tapped position, so onActivityResult can select that tab
                // after a successful login.
                if (isNonPrimaryTab(newPosition) && TextUtils.isEmpty(
                        AccountService.getInstance().getAccessToken()
                    )
                ) {
                    Router.getGlobal().with(homeActivity)
                        .setRequestCode(newPosition)
                        .open("activity://bbq/login")
                    return true//未登录情况拦截
                }
                if (newPosition != 4) {
                    (pages["space"] as HomeFragment?)?.dismissProfileGuide()
                }
                // Only when leaving tab 0 is the first prop of the playing video (recommend or
                // feed) copied into an item for capture. Example: a video whose propInfos holds
                // one entry makes productBean carry that entry's id, name and cover. Otherwise
                // productBean is null.
                if (newPosition == 2) {
                    var target: SingleVideoFragment? = null
                    var productBean: ItemListEntryBean? = null
                    if (oldPosition == 0) {
                        if (discoveryFragment?.isFirstTabSelected == true) {
                            target = discoveryFragment?.recommendFragment?.currentVideoFragment
                        } else {
                            val feed = discoveryFragment?.feedFragment?.currentFragment
                            if (feed is NewFeedVideoFragment) {
                                target = feed.currentVideoFragment
                            }
                        }
                        val bean = target?.pageBean?.originParam?.let {
                            if (it.propInfos !== null && it.propInfos.size > 0) {
                                it.propInfos.get(0)
                            } else {
                                null
                            }
                        }
                        if (bean != null) {
                            productBean = ItemListEntryBean()
                            productBean.id = bean.id.toInt()
                            productBean.name = bean.name
                            productBean.cover = bean.cover
                        }
                    }
                    CaptureNavigator.openCloudWithItem(context!!, productBean, false)
                    return true
                } else if (newPosition == 4) {
                    (pages["space"] as HomeFragment?)?.showProfileGuide()
                }
                //底栏点击
                adapter?.selectItem(newPosition)
                currentSelectingPosition = newPosition
                // The padding check is taken before the bar styling below.
                val bottomPaddingNeeded = isBottomPaddingNeeded()
                if (newPosition == 0) {
                    // Black bar for home and light bar elsewhere; setBottomBarTransparent may then
                    // override the home color 100 ms later.
                    bottomNavigationView?.setBackgroundColor(Color.BLACK)
                } else {
                    bottomNavigationView?.setBackgroundColor(Color.parseColor("#F9FAFD"))
                }
                val isCurrentFeedRecomm = (newPosition == 0 &&
                        discoveryFragment?.isFeedTabReady() == true)
                if (isCurrentFeedRecomm) {
                    registerFeedbackListener()
                }
                //是播放视频页面底栏透明
                setBottomBarTransparent(isCurrentFeedRecomm)

                // While keyboard padding is needed the mask is left as it is; otherwise it shows
                // only on home.
                if (bottomPaddingNeeded) {
                } else if (newPosition == 0) {
                    screenBottomMaskView?.makeVisible();
                } else {
                    screenBottomMaskView?.makeGone();
                }
                // The old page pauses and the new one resumes, each looked up by the switcher's
                // key at that position.
                adapter?.keyAt(oldPosition)?.let { pages[it] }?.onLoadMore()
                adapter?.keyAt(newPosition)?.let { pages[it] }?.onRetry()
                // Pager swipes and the left-edge limit apply only on home, and only while the
                // matching discovery bar is visible.
                homeActivity?.setPagerInputEnabled(
                    newPosition == 0 && discoveryFragment?.isTopBarVisible == true
                )
                homeActivity?.setLeftEdgeTouchLimited(
                    newPosition == 0 && discoveryFragment?.isBottomBarVisible == true
                )

                discoveryFragment?.setPagingEnabled(
                    newPosition == 0
                            && discoveryFragment?.shouldShowVideoTask() == true
                )
                // The progress chip can show only on home with a ready feed; any other tab hides
                // the progress bar.
                if (newPosition == 0 && discoveryFragment?.isFeedTabReady() == true) {
                    setChipVisible()
                } else {
                    hideProgressBar()
                }

                return false
            }

            override fun onTabUnselected(position: Int) {
                // Each page deselected by the strip gets onPageHide.
                adapter?.keyAt(position)?.let { pages[it] }?.onPageHide()
            }
        })?.setInitialTab(if (noticeType > 0) 3 else 0)?.build(
            context!!,
            bottomNavigationView
        )

        tabSelector = builder
    }

    override fun onViewReady() {
        AccountService.getInstance().addAccountChangedListener(mAccountChangeListener)
        // Paired with removals in onDestroy.
        VideoUploadManager.getInstance(homeActivity).addListener(mUploadCallback)
        //检测应用更新
        UpdateHelper().checkUpdate(homeActivity, false)
        // After one second the recommend videos are paused. If the activity is still there and a
        // user is logged in, pending uploads start: a failure shows the draft toast, and drafts
        // light dot 4.
        view?.postDelayed(Runnable {
            discoveryFragment?.recommendFragment?.pauseAllVideos()
            if (homeActivity == null) {
                return@Runnable
            }
            if (AccountService.getInstance().userId > 0) {
                val uploadManager = UploadManager.getInstance(homeActivity)
                uploadManager.start(true) { hasFail, hasDraft, msg ->
                    if (hasFail) {
                        showDraftTip(msg)
                    }
                    if (hasDraft) {
                        tabSelector?.setRedDotVisible(4, true)
                    }
                }
            }
        }, 1000)
        //请求消息tab上的红点
        fetchNoticeRedDot()
    }

    /**
     * No request is made without a token. Dot 3 shows only when redDot is above 0, and errors
     * leave the dot unchanged.
     */
    private fun fetchNoticeRedDot() {
        val token = AccountService.getInstance().accessToken
        if (TextUtils.isEmpty(token)) {
            return
        }
        val api = ApiServiceFactory.create(SpaceUserApiService::class.java)
        api.getNotice(token).enqueue(object : ApiCallback<RedDotBean?>() {
            override fun onDataSuccess(data: RedDotBean?) {
                if (data != null && data.redDot > 0) {
                    tabSelector?.setRedDotVisible(
                        3,
                        true
                    )
                } else {
                    tabSelector?.setRedDotVisible(
                        3,
                        false
                    )
                }
            }

            override fun onError(t: Throwable) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read before any setSelect below, so later checks use the tab that was current when the
        // result arrived.
        val currentPosition = tabSelector?.selected ?: 0
        if(resultCode == Activity.RESULT_OK) {
            // The codes 1, 3 and 4 match the login request codes set in the tab listener.
            if (requestCode == 1 || requestCode == 3 || requestCode == 4) {
                tabSelector?.setSelect(requestCode)
            }
        } else if (AccountService.getInstance().userId <= 0) {
            if (isNonPrimaryTab(currentPosition)) {
                tabSelector?.setSelect(0)
            }
            if (currentPosition != 0) {
                discoveryFragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
        if (currentPosition == 0) {
            discoveryFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Undoes the receiver, the position listener and both listeners added in onViewReady.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReddotReceiver()
        discoveryFragment?.recommendFragment?.setPositionListener(null)
        AccountService.getInstance().removeAccountChangedListener(mAccountChangeListener)
        VideoUploadManager.getInstance(homeActivity).removeListener(mUploadCallback)
    }

    override fun onSelect() {}

    override fun onCancel() {
        isHostResumed = true
    }

    override fun onDismiss() {
        isHostResumed = false
    }

    override fun onSettle() {}

    fun updateSpaceFragment(shouldHandleCapture: Boolean) {
        val space = pages["space"] as HomeFragment?
    }

    /**
     * 注册反馈监听
     */
    private fun registerFeedbackListener() {
        // Writes the unread count into SpaceGlobalState: a count above 0 sets isReloading and
        // isFirstLoad, and 0 clears isFirstLoad. Dot 4 is then shown on the UI thread.
        FeedbackAPI.getFeedbackUnreadCount(object : IUnreadCountCallback {
            override fun onSuccess(retryCount: Int) {
                SpaceGlobalState.retryCount = retryCount
                if (retryCount > 0) {
                    SpaceGlobalState.isReloading = true
                    SpaceGlobalState.isFirstLoad = true
                } else {
                    SpaceGlobalState.isFirstLoad = false
                }
                if (null == context) {
                    return
                }
                val activity = homeActivity
                activity?.runOnUiThread {
                    // Checked again inside the runnable, which may run after the first check.
                    if (null != context
                            && SpaceGlobalState.isFirstLoad) {
                        tabSelector?.setRedDotVisible(
                            4,
                            true
                        )
                    }
                }
            }

            override fun onError(type: Int, value: String?) {
            }
        })
    }

    /**
     * For USER_CENTER_REDDOT, refresh 1 reloads the messages page when it is current and otherwise
     * shows dot 3; refresh 0 hides it, and -1 (absent) is ignored. For the draft action, status 1
     * reselects tab 4 only when it is already selected.
     */
    private inner class UserReddotReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("bbq.broadcast.USER_CENTER_REDDOT" == action) {
                val refresh = intent.getIntExtra("refresh", -1)
                if (refresh == 1) {
                    if (currentSelectingPosition == 3) {
                        notificationFragment?.refresh(false)
                    } else {
                        tabSelector?.setRedDotVisible(3, true)
                    }
                } else if (refresh == 0) {
                    tabSelector?.setRedDotVisible(3, false)
                }
            } else if ("bbq.broadcast.USER_DRAFT_REDDOT" == action) {
                val status = intent.getIntExtra("status", -1)
                if (status == -1) {
                    updateSpaceFragment(true)
                } else if (status == 1) {
                    if (tabSelector?.selected == 4) {
                        selectTab(4)
                    }
                }
            }
        }
    }

    /**
     * Capture taps are not reported, and any position other than 1, 3 or 4 is reported as the
     * recommend entry.
     */
    private fun reportTabClick(position: Int) {
        if (position == 2) {
            return
        }
        val eventId = when (position) {
            1 -> "bbq.general.general.explore-enter.click"
            3 -> "bbq.general.general.message-enter.click"
            4 -> "bbq.general.general.spaces-enter.click"
            else -> "bbq.general.general.rcmd-enter.click"
        }
        TrackEvent.Builder().setEventId(eventId)
            .setType(EventType.EVENT_TYPE_CLICK)
            .build().send()
    }

    /**
     * Opens the draft route with FLAG_ACTIVITY_NEW_TASK added, and does nothing for a null view.
     */
    private class DraftClickListener : DebouncedClickListener2() {
        override fun onSingleClick(v: View?) {
            if (v == null) {
                return
            }
            Router.getGlobal().with(v.context)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .open("activity://bbq/draft")
        }
    }

    fun selectTab(index: Int) {
        // Negative indices are ignored; indices up to pages.size are passed to the strip.
        if (index >= 0 && index <= pages.size) {
            tabSelector?.setSelect(index)
        }
    }

    /**
     * Looked up on every access, so it is null before the view exists or after it is gone.
     */
    private val screenBottomMaskView: View?
        get() = view?.findViewById(R.id.screenBottomMaskView)

    private val homeActivity: HomeActivity?
        get() = activity as HomeActivity?

    /** The notice type of a qing://notification link (activity://bbq/notification): the home opens on that message list. */
    private val noticeType: Int
        get() = homeActivity?.intent?.getIntExtra("type", 0) ?: 0

    /**
     * Safe cast, so it is null when the activity is not a PlaybackListener2.
     */
    val hostInterface: PlaybackListener2?
        get() = activity as? PlaybackListener2

    /**
     * Both forwarders do nothing until the discovery page and its recommend page exist.
     */
    fun dispatchExtras(params: Bundle) {
        discoveryFragment?.recommendFragment?.restoreFromBundle(params)
    }

    fun forwardPlayback(state: Long, flag: Int) {
        discoveryFragment?.recommendFragment?.onPositionChanged(state, flag)
    }

    private fun createPlainTabItem(normalRes: Int, checkedRes: Int): SpecialIconTabItem {
        val item = SpecialIconTabItem(context!!)
        item.setIcons(normalRes, checkedRes)
        return item
    }

    private fun createLottieTabItem(
        text: String,
        normalRes: Int,
        checkedRes: Int,
        lottieAssetName: String
    ): LottieTabItem {
        val item = LottieTabItem(context!!)
        item.setDrawablesAndTitle(normalRes, checkedRes, text)
        item.setLottieAnimation(lottieAssetName)
        return item
    }

    private fun createTintedLottieTabItem(
        text: String,
        normalRes: Int,
        checkedRes: Int,
        lottieAssetName: String
    ): LottieTabItem {
        val item = LottieTabItem(context!!)
        item.setDrawablesAndTitle(normalRes, checkedRes, text)
        item.setTextColors(Color.parseColor("#C8C9CF"), Color.WHITE)
        item.setLottieAnimation(lottieAssetName)
        return item
    }

    /**
     * onScroll re-enables dispatch and resumes the current page; onLeave disables it and pauses.
     */
    override fun onScroll() {
        dispatchEnabled = true
        this.resumeCurrentFragment()
    }

    override fun onLeave() {
        this.dispatchEnabled = false
        pauseCurrentFragment()
    }

    /**
     * The notification page never gets onRetry here, and any page that is not a FragmentCallbacks
     * is skipped.
     */
    private fun resumeCurrentFragment() {
        if (!dispatchEnabled) return
        var fragment = this.adapter?.currentFragment()
        if (fragment is FragmentCallbacks && fragment != notificationFragment) {
            fragment?.onRetry()
        }
    }

    private fun pauseCurrentFragment() {
        var fragment = this.adapter?.currentFragment();
        if (fragment is FragmentCallbacks && fragment != notificationFragment) {
            fragment?.onLoadMore()
        }
    }

    /**
     * The 100 ms delay lets transparency replace the color the tab listener set just before; false
     * leaves the bar unchanged.
     */
    fun setBottomBarTransparent(isCurrentFeedRecomm: Boolean) {
        if (isCurrentFeedRecomm) {
            bottomNavigationView?.postDelayed({
                bottomNavigationView?.setBackgroundColor(Color.TRANSPARENT)
            }, 100L)
        }
    }

    private fun isBottomPaddingNeeded(): Boolean {
        // Falls back to a height of 0 when there is no activity.
        val activityBarHeight =
            activity?.resources?.getDimension(R.dimen.bbq_activity_bar_height)?.toInt() ?: 0
        return TabPaddingView.isKeyboardShowing(activity, activityBarHeight)
    }

    fun getProgressBar() = hintProgressBar
    fun getProgressMask() = hintProgressMask
    /**
     * Takes the chip from the current recommend video when the first sub-tab is selected, and from
     * the feed page otherwise.
     */
    private fun getPanelChip(): PanelChip? {
        return if (discoveryFragment?.isFirstTabSelected == true) {
            discoveryFragment?.recommendFragment?.currentVideoFragment?.panel?.panelChip
        } else {
            discoveryFragment?.feedFragment?.getPanelChip()
        }
    }

    fun setChipVisible(isShow: Boolean = false) {
        // A missing chip hides the progress bar instead.
        getPanelChip()?.updateProgressBarState(isShow) ?: hideProgressBar()

    }

    private fun hideProgressBar() {
        hintProgressBar?.visibility = View.GONE
    }

    fun getOptionView(): View? {
        return view?.findViewById(R.id.optionView)
    }

    /**
     * True for 3, 4 and any value outside 0..2, including negatives.
     */
    private fun isNonPrimaryTab(position: Int): Boolean {
        return position != 0
                && position != 1
                && position != 2
    }

    companion object {
        fun newInstance(): MainHomeFragment {
            return MainHomeFragment()
        }
    }
}
