/*
 * Hosts the main screen: a five-tab bottom bar where tabs 0, 1, 3 and 4 show page fragments
 * through a PagerAdapter, while tab 2 starts the post flow instead of switching pages. Fragments
 * are created, or recovered by tag, in initFragments and kept in fragmentMap. The tab listener,
 * lifecycle callbacks and red-dot receiver all read fragmentMap to pause, resume, refresh or badge
 * pages. Slide panels over the recommend feed, account, upload and snapshot listeners, a local
 * broadcast receiver and a lottery entrance feed state into the tab bar and the space page. After
 * a post, onNewIntent can play an animation that shrinks a captured cover toward the space avatar;
 * onDestroy unregisters the listeners and releases shared managers.
 */
package com.bilibili.bbq.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import b.ActivityDelegate;
import b.ActivityPageHost;
import b.AppStartupTask;
import b.BaseActivity2;
import b.ContextStateUtils;
import b.DataCacheManager;
import b.DraftChecker;
import b.DraftToast;
import app.common.ErrorLogger;
import b.FragmentTabSpec;
import b.LaunchTaskHelper;
import b.LaunchTracker;
import b.ListDataStore;
import b.CaptureReporter;
import b.PageFragment;
import b.PageListener;
import b.PagerAdapter;
import b.PerfTracer;
import b.PermissionHost;
import b.PlayerManager;
import b.ProductFragmentFactory;
import b.ResourceManager;
import b.RouteUtils;
import b.SessionManager;
import b.StartupHelper;
import b.TabController;
import b.TabItem;
import b.TabItemBadgeBuilder;
import b.TabItemBuilder;
import b.TabItemIconBuilder;
import b.TabListener;
import b.TabSelectListener;
import b.TaskManager;
import b.UserInfoApi;

import bolts.Continuation;
import bolts.Task;

import cn.jpush.android.api.JPluginPlatformInterface;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.tabstrip.view.BottomNavigationView;
import com.bilibili.bbq.editor.PermissionHelper;
import com.bilibili.bbq.editor.submit.SubmitSnapshotManager;
import com.bilibili.bbq.feed.FollowFragment;
import com.bilibili.bbq.growth.bean.VipLotteryBean;
import com.bilibili.bbq.growth.lottery.LotteryManager;
import com.bilibili.bbq.growth.lottery.LotteryWebActivity;
import com.bilibili.bbq.helper.AnimatorHelper;
import app.common.DensityUtils;
import com.bilibili.bbq.helper.RedDotHelper;
import com.bilibili.bbq.jplayer.fragment.VideoFragment;
import com.bilibili.bbq.jplayer.fragment.VideoViewPageFragment;
import com.bilibili.bbq.jplayer.storage.InvokerRecomParam;
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam;
import com.bilibili.bbq.jplayer.widget.SlideLayout;
import com.bilibili.bbq.jplayer.widget.TabPaddingView;
import com.bilibili.bbq.main.widget.RecommendBottomLayout;
import com.bilibili.bbq.main.widget.RecommendTopLayout;
import com.bilibili.bbq.notification.NotificationFragment;
import com.bilibili.bbq.parental.ParentalControl;
import com.bilibili.bbq.search.SearchActivity;
import com.bilibili.bbq.space.FeedbackBadge;
import com.bilibili.bbq.space.SpaceFragment;
import com.bilibili.bbq.space.bean.UserCenterInfo;
import com.bilibili.bbq.splash.SplashManager;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.a.ActionTrackBuilder;
import com.bilibili.bbq.update.UpdateHelper;
import com.bilibili.bbq.upload.videoup.UploadManager;
import com.bilibili.bbq.upload.videoup.UploadTaskListener;
import com.bilibili.bbq.upload.videoup.model.TaskSpeed;
import com.bilibili.lib.router.RouteHandler;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.BiliApiDataCallback;
import com.bilibili.okretro.ServiceGenerator;
import com.bilibili.qing.R;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

/**
 * Serves as the tab callback and as the page listener for the recommend feed's paging. It is also
 * the page host that lets child pages lock tab switching or open the bottom panel, and the
 * permission-host callback; it asks for no runtime permissions of its own.
 */
public class BBQActivity extends BaseActivity2 implements View.OnClickListener,
        TabListener.Callback,
        PageListener,
        ActivityPageHost,
        PermissionHost.Callback {

    /**
     * Each call returns a fresh ActivityConfig from createConfig.
     */
    @Override
    protected ActivityDelegate getDelegate() {
        return createConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing selectedIndex falls back to the home tab; any open slide panel is closed
        // before the tab is selected.
        int newIndex = intent.getIntExtra("selectedIndex", TAB_PAGE_INDEX_HOME);
        boolean showAnim = intent.getBooleanExtra("hasNewPostReleaseAnimation", false);
        if (slideLayout != null) {
            slideLayout.close();
        }
        if (tabController != null) {
            tabController.setSelect(newIndex);
            // The post animation runs only when the intent targets the space tab (index 4) and
            // sets hasNewPostReleaseAnimation. It relies on screenshotRect captured earlier by
            // submitListener.
            if (newIndex == TAB_PAGE_INDEX_INFO && showAnim) {
                //播放发布动画
                playPostAnimation();
            }
        }
    }

    /**
     * Fragment tags, inserted into fragmentMap in this order, so they line up with tab positions 0
     * to 4.
     */
    private static final java.lang.String TAB_PAGE_HOME = "recommend";
    private static final java.lang.String TAB_PAGE_NEWS = "follow";
    private static final java.lang.String TAB_PAGE_PRODUCT = "product";
    private static final java.lang.String TAB_PAGE_FOLLOWNOTIFY = "notification";
    private static final java.lang.String TAB_PAGE_INFO = "info";

    /**
     * Bundle key for the selected tab, written in onSaveInstanceState and read back in bindViews.
     */
    private static final java.lang.String TAB_PAGE_INDEX = "currentPage";
    /**
     * The post tab, index 2, has no constant and appears as a literal in the tab logic.
     */
    private static final int TAB_PAGE_INDEX_HOME = 0;
    private static final int TAB_PAGE_INDEX_NEWS = 1;
    private static final int TAB_PAGE_INDEX_FOLLOWNOTIFY = 3;
    private static final int TAB_PAGE_INDEX_INFO = 4;

    /**
     * Local broadcast actions handled by RedDotReceiver.
     */
    private static final java.lang.String USER_CENTER_REDDOT_ACTION = "bbq.broadcast.USER_CENTER_REDDOT";
    private static final java.lang.String USER_DRAFT_REDDOT_ACTION = "bbq.broadcast.USER_DRAFT_REDDOT";

    /**
     * Guards initAppData so it runs only on the first onResume.
     */
    private boolean initialized = false;
    /**
     * Last page reached through onTabSelect; saved across recreation and used as the default tab.
     */
    private int currentTab = TAB_PAGE_INDEX_HOME;
    /**
     * Parental-control state captured in setContentView; onResume compares it with the live state
     * and rebuilds the recommend feed when they differ.
     */
    private boolean parentalMode;

    private SlideLayout slideLayout;
    private VideoViewPageFragment recommendFragment;
    private FollowFragment followFragment;
    private NotificationFragment notificationFragment;
    private SpaceFragment infoFragment;
    private Map<java.lang.String, PageFragment> fragmentMap;
    private PagerAdapter pagerAdapter;
    private RecommendTopLayout recommendTop;
    private RecommendBottomLayout recommendBottom;
    private BottomNavigationView bottomTab;
    private TabPaddingView tabPadding;
    private RedDotReceiver redDotReceiver;
    private LocalBroadcastManager broadcastManager;
    private AccountService.AccountChangedListener loginListener;
    private JPluginPlatformInterface pluginPlatform;
    private TabController tabController;
    /**
     * Time of the back press that last showed the exit toast, anchoring the 2000 ms double-press
     * window.
     */
    private long lastBackPressTime;

    /**
     * Set when an upload succeeds or fails, and cleared by resetPosting when the post animation
     * starts; read through isPosting.
     */
    private boolean posting = false;

    private FrameLayout animContainer;
    private View newPostMask, screenshotContainer, newPostScreenshot, newPostCoverMask;
    private RoundRectFrameLayout newPostCoverWrapper;
    /**
     * Cover bounds delivered by submitListener; while this is null, playPostAnimation falls back
     * to resumeInfoAnimation.
     */
    private android.graphics.Rect screenshotRect;
    private SubmitSnapshotManager.SnapshotListener submitListener;

    private View headerSearch;

    private LottieAnimationView lotteryView;


    @Override
    public void setContentView(int layoutResID) {
        // Tracing and launch tracking start before super inflates the layout, so inflation is
        // counted.
        PerfTracer.begin("rcmd");
        LaunchTracker.getInstance().onSetContentView();

        parentalMode = ParentalControl.getInstance().isEnabled();
        super.setContentView(layoutResID);
    }

    @Override
    protected void onCreateInit(Bundle savedInstanceState) {
        super.onCreateInit(savedInstanceState);

        ParentalControl.getInstance().attach(this);
        SplashManager.getInstance().prepare();

        //follow tab reddot
        RedDotHelper.getInstance().observe(this, (changed, redDotCount) -> tabController.showRedDot(TAB_PAGE_INDEX_NEWS, redDotCount > 0));

        // Registered here and unregistered in onDestroy.
        registerRedDotReceiver();

        // Builds fragmentMap and pagerAdapter, which the tab listener and lifecycle methods read.
        initFragments();
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        super.bindViews(savedInstanceState);
        slideLayout = (SlideLayout) findViewById(R.id.slide_layout);
        animContainer = (FrameLayout) findViewById(R.id.anim_container);
        newPostMask = findViewById(R.id.new_post_mask);
        screenshotContainer = findViewById(R.id.screenshot_container);
        newPostScreenshot = findViewById(R.id.new_post_screenshot);
        newPostCoverMask = findViewById(R.id.new_post_cover_mask);
        newPostCoverWrapper = (RoundRectFrameLayout) findViewById(R.id.new_post_cover_wrapper);

        recommendTop = (RecommendTopLayout) findViewById(R.id.recommend_top);
        recommendBottom = (RecommendBottomLayout) findViewById(R.id.recommend_bottom);

        headerSearch = findViewById(R.id.header_search);
        // The view stores its own id as its tag because onClick dispatches on the tag, not on the
        // view id.
        headerSearch.setTag(R.id.header_search);
        headerSearch.setOnClickListener(this);

        lotteryView = (LottieAnimationView) findViewById(R.id.lottery_entrance);
        LotteryManager.getInstance().setEntranceListener(new LotteryManager.EntranceListener() {
            @Override
            public void onEntranceUpdate(int type, boolean show, int num, VipLotteryBean.AnimationViewBean animationViewBean) {
                // Entrance updates apply only while the home page is current and only for type
                // 8961; switching to another tab hides the entrance in onTabSelect.
                if (pagerAdapter.getCurrentTag().equals(TAB_PAGE_HOME) && 8961 == type) {
                    updateLotteryEntrance(show, num, animationViewBean);
                }
            }
        });
        tabPadding = (TabPaddingView) findViewById(R.id.tab_padding);
        bottomTab = (BottomNavigationView) findViewById(R.id.bottom_tab);

        // After recreation, the saved index becomes the default tab passed to setDefaultIndex
        // below.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(TAB_PAGE_INDEX);
        }
        /*
         * use to config tabItems,
         * use setSelect(index) to selected tab
         */
        tabController = bottomTab.tabBuilder()
                .addTab(createTabItem(R.drawable.bbq_ic_home_unselected, R.drawable.bbq_ic_home))
                .addTab(createTabItemWithType(R.drawable.bbq_ic_discover_unselected, R.drawable.bbq_ic_discover, 0))
                .addTab(createTabItemIcon(R.drawable.bbq_ic_photo, R.drawable.bbq_ic_photo))
                .addTab(createTabItemWithType(R.drawable.bbq_ic_news_unselected, R.drawable.bbq_ic_news, 1))
                .addTab(createTabItem(R.drawable.bbq_ic_me_unselected, R.drawable.bbq_ic_me))
                .setListener(new TabSelectListener() {
                    // Returns true before any page switch in three cases: switching is locked, a
                    // logged-out user picks a tab other than home, or the post tab (2) is chosen.
                    // It returns false only after the switch has been done.
                    @Override
                    public boolean onTabSelect(int newIndex, int oldIndex) {
                        if (tabSwitchLocked) {
                            return true;
                        }
                        // The click is reported before the checks below, so taps that are then
                        // blocked still get reported.
                        reportTabClick(newIndex);
                        if (tabController != null) {
                            // The newly selected tab loses its red dot and badge count even if the
                            // switch is blocked afterwards.
                            tabController.showRedDot(newIndex, false);
                            tabController.setBadgeCount(newIndex, 0);
                        }
                        // Login opens with the tab index as its request code. Example: a
                        // logged-out tap on tab 3 opens login with code 3; onActivityResult then
                        // gets RESULT_OK with code 3 and selects tab 3.
                        if (newIndex != 0 && TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
                            Router.getInstance().with(BBQActivity.this).requestCode(newIndex).open("activity://bbq/login");
                            return true;
                        }
                        if (newIndex == TAB_PAGE_INDEX_INFO) {
                            // The space page prepares a refresh before it is shown.
                            SpaceFragment fragment = (SpaceFragment) fragmentMap.get(TAB_PAGE_INFO);
                            if (fragment != null) {
                                fragment.prepareRefresh();
                            }
                        }
                        if (newIndex == 2) {
                            //jump to post
                            PermissionHelper.startPost(BBQActivity.this);
                            return true;
                        }
                        // currentTab is assigned only here, after the early returns, so it never
                        // holds the post index 2.
                        pagerAdapter.select(newIndex);
                        currentTab = newIndex;
                        // Only the recommend page may open slide panels. There the tab bar is
                        // transparent over the padding view, search is shown and the feedback
                        // unread count is fetched. Other pages get the opaque tab background and
                        // hide search and the lottery entrance.
                        boolean isRecommend = pagerAdapter.getCurrentTag().equals(TAB_PAGE_HOME);
                        if (slideLayout != null) {
                            slideLayout.setCanShow(isRecommend);
                        }
                        if (isRecommend) {
                            tabPadding.setVisibility(View.VISIBLE);
                            bottomTab.setBackgroundColor(0);
                            headerSearch.setVisibility(View.VISIBLE);
                            //拉取反馈红点，设置到Me红点
                            initFeedback();
                        } else {
                            tabPadding.setVisibility(View.GONE);
                            bottomTab.setBackground(getResources().getDrawable(R.drawable.bbq_bg_bottom_tab));
                            headerSearch.setVisibility(View.GONE);
                            updateLotteryEntrance(false, 0, null);
                        }
                        //切换页面时暂停旧页面
                        PageFragment oldFragment = fragmentMap.get(pagerAdapter.getTag(oldIndex));
                        if (oldFragment != null) {
                            oldFragment.onPagePause();
                        }
                        //切换页面时显示当前页面
                        PageFragment newFragment = fragmentMap.get(pagerAdapter.getTag(newIndex));
                        if (newFragment != null) {
                            newFragment.onPageResume();
                        }
                        return false;
                    }


                    @Override
                    public void onTabReselect(int index) {
                        //重复点击当前tab
                        PageFragment fragment = fragmentMap.get(pagerAdapter.getTag(index));
                        if (fragment != null) {
                            fragment.onReselected();
                            if (index == TAB_PAGE_INDEX_NEWS || index == TAB_PAGE_INDEX_INFO) {
                                reportTabClick(index);
                            }
                        }
                    }
                })
                .setDefaultIndex(currentTab)
                .bind(this, bottomTab);
    }

    @Override
    protected void onLoadData(Bundle savedInstanceState) {
        super.onLoadData(savedInstanceState);
        setupStatusBar();
        initListeners();
        // UpdateHelper
        new UpdateHelper().checkUpdate(this, false);
        // One second after load, the recommend feed's child fragments are stopped. For a logged-in
        // user (userId > 0), drafts are then checked: a draft shows a toast linking to the draft
        // page, and a failed upload task sets a red dot on the space tab.
        if (slideLayout != null) {
            slideLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recommendFragment != null) recommendFragment.stopAllFragments();
                    if (AccountService.getInstance().getUserId() > 0) {
                        DraftChecker.with(BBQActivity.this).check(true, new DraftChecker.Callback() {
                            @Override
                            public void onChecked(boolean hasDraft, boolean hasFailedTask, String latestDraftPath) {
                                if (hasDraft) {
                                    DraftToast.show(latestDraftPath, 0, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Router.getInstance().with(view.getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/draft");
                                        }
                                    });
                                }
                                if (hasFailedTask) {
                                    tabController.showRedDot(TAB_PAGE_INDEX_INFO, true);
                                }
                            }
                        });
                    }
                }
            }, 1000);
        }
        // Posting to a Handler created on the main thread defers the launch tasks until after the
        // current callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LaunchTaskHelper.run(BBQActivity.this);
            }
        });
        // onStart, onStop and onActivityResult use this instance.
        pluginPlatform = new JPluginPlatformInterface(getApplicationContext());
        // Fetches user info to set the notification tab's red dot; does nothing when no access
        // token is stored.
        loadUserInfo();
    }

    private void registerRedDotReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(BBQActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(USER_CENTER_REDDOT_ACTION);
        intentFilter.addAction(USER_DRAFT_REDDOT_ACTION);
        redDotReceiver = new RedDotReceiver();
        broadcastManager.registerReceiver(redDotReceiver, intentFilter);
    }

    private void unregisterRedDotReceiver() {
        // Both fields are nulled after unregistering, so a second call does nothing.
        if (broadcastManager != null && redDotReceiver != null) {
            broadcastManager.unregisterReceiver(redDotReceiver);
            broadcastManager = null;
            redDotReceiver = null;
        }
    }

    /**
     * Receives the local red-dot broadcasts registered in registerRedDotReceiver and updates the
     * notification and space tabs.
     */
    private class RedDotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (USER_CENTER_REDDOT_ACTION.equals(action)) {
                // With refresh=1, the notification page refreshes in place if it is current
                // (currentTab 3); otherwise tab 3 gets a red dot. refresh=0 clears the dot, and a
                // missing extra (-1) changes nothing.
                int eventType = intent.getIntExtra("refresh", -1);
                if (eventType == 1) {
                    if (currentTab == TAB_PAGE_INDEX_FOLLOWNOTIFY) {
                        notificationFragment.refresh(false);
                    } else {
                        tabController.showRedDot(TAB_PAGE_INDEX_FOLLOWNOTIFY, true);
                    }
                } else if (eventType == 0) {
                    tabController.showRedDot(TAB_PAGE_INDEX_FOLLOWNOTIFY, false);
                }
            } else if (USER_DRAFT_REDDOT_ACTION.equals(action)) {
                // A status of -1 is also what a missing extra gives, and it shows the space page's
                // red dot. Status 1 reselects the space tab only when that tab is already
                // selected.
                int status = intent.getIntExtra("status", -1);
                if (status == -1) {
                    //显示红点
                    updateInfoRedDot(true);
                } else if (status == 1 && tabController.getSelected() == TAB_PAGE_INDEX_INFO) {
                    selectTab(TAB_PAGE_INDEX_INFO);
                }
            }
        }
    }


    protected ActivityConfig createConfig() {
        ActivityConfig config = new ActivityConfig();
        return config;
    }

    //生成Fragments
    private void initFragments() {

        // LinkedHashMap keeps insertion order, so tabSpec receives pages in the same order as the
        // five tabs built in bindViews, and onStop visits them in that order.
        fragmentMap = new LinkedHashMap<>();
        FragmentTabSpec tabSpec = new FragmentTabSpec();

        initRecommendFragment(false);
        // Looking up by tag reuses fragments the fragment manager has already restored after
        // recreation, instead of adding duplicates.
        if (getSupportFragmentManager().findFragmentByTag(TAB_PAGE_NEWS) == null) {
            followFragment = new FollowFragment();
        } else {
            followFragment = (FollowFragment) getSupportFragmentManager().findFragmentByTag(TAB_PAGE_NEWS);
        }
        if (getSupportFragmentManager().findFragmentByTag(TAB_PAGE_FOLLOWNOTIFY) == null) {
            notificationFragment = NotificationFragment.newInstance();
        } else {
            notificationFragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag(TAB_PAGE_FOLLOWNOTIFY);
        }
        if (getSupportFragmentManager().findFragmentByTag(TAB_PAGE_INFO) == null) {
            infoFragment = SpaceFragment.newInstance();
        } else {
            infoFragment = (SpaceFragment) getSupportFragmentManager().findFragmentByTag(TAB_PAGE_INFO);
        }

        fragmentMap.put(TAB_PAGE_HOME, recommendFragment);
        fragmentMap.put(TAB_PAGE_NEWS, followFragment);
        // The product slot always gets a new fragment from ProductFragmentFactory and is not
        // looked up by tag.
        fragmentMap.put(TAB_PAGE_PRODUCT, ProductFragmentFactory.create());
        fragmentMap.put(TAB_PAGE_FOLLOWNOTIFY, notificationFragment);
        fragmentMap.put(TAB_PAGE_INFO, infoFragment);


        for (Map.Entry<java.lang.String, PageFragment> entry : fragmentMap.entrySet()) {
            tabSpec.add(entry.getValue(), entry.getKey());
        }
        pagerAdapter = new PagerAdapter(
                 getSupportFragmentManager()
                , tabSpec
                , R.id.fragmentContain);
    }

    private void initRecommendFragment(boolean needRefresh) {
        // needRefresh forces a new feed instance even when one exists; refreshRecommendFragment
        // relies on this.
        if (recommendFragment == null || needRefresh) {
            //init recommend fragment
            InvokerRecomParam invokerRecomParam = new InvokerRecomParam(2);
            try {
                Intent intent = getIntent();
                InvokerRouterParam routerParam = intent.getParcelableExtra("currentVideoData");
                if (routerParam != null) {
                    // The extra is removed once it is read, so a later rebuild starts without that
                    // position and video id. If reading fails, the error is reported and the feed
                    // starts from default parameters.
                    intent.removeExtra("currentVideoData");
                    invokerRecomParam.startPosition = routerParam.position;
                    invokerRecomParam.videoId = routerParam.video.id;
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            if (getSupportFragmentManager().findFragmentByTag(TAB_PAGE_HOME) == null || needRefresh) {
                recommendFragment = VideoViewPageFragment.newInstance(invokerRecomParam);
            } else {
                recommendFragment = (VideoViewPageFragment) getSupportFragmentManager().findFragmentByTag(TAB_PAGE_HOME);
            }
            if (recommendFragment != null) {
                // Page changes come back through onPageSelected; onDestroy clears this listener.
                recommendFragment.setPageChangeListener(this);
            }
        }
    }

    private void refreshRecommendFragment() {
        // Does nothing until initFragments has built the adapter. Otherwise it swaps the home
        // entry in both fragmentMap and the adapter, so both hold the new feed.
        if (pagerAdapter == null) {
            return;
        }
        PageFragment oldFragment = fragmentMap.get(TAB_PAGE_HOME);
        if (oldFragment != null) {
            initRecommendFragment(true);
            fragmentMap.put(TAB_PAGE_HOME, recommendFragment);
            pagerAdapter.replace(TAB_PAGE_INDEX_HOME, recommendFragment, TAB_PAGE_HOME);
        }
    }

    private void initFeedback() {
        //fetch conversations from server.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int count) {
                FeedbackBadge.unreadCount = count;
                if (count > 0) {
                    FeedbackBadge.hasUnread = true;
                    FeedbackBadge.showRedDot = true;
                } else {
                    FeedbackBadge.showRedDot = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (FeedbackBadge.showRedDot) {
                            tabController.showRedDot(TAB_PAGE_INDEX_INFO, true);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, java.lang.String message) {
            }
        });
    }

    private void reportTabClick(int newIndex) {
        // Index 2 goes to the capture reporter. Indices 1, 3 and 4 have their own events; any
        // other index, including 0, reports the recommend event.
        if (newIndex == 2) {
            //拍摄入口 点击
            CaptureReporter.reportEntryClick();
        } else {
            java.lang.String eventName = "";
            switch (newIndex) {
                case TAB_PAGE_INDEX_NEWS:
                    eventName = "bbq.general.general.follow-enter.click";
                    break;
                case 3:
                    eventName = "bbq.general.general.message-enter.click";
                    break;
                case TAB_PAGE_INDEX_INFO:
                    eventName = "bbq.general.general.spaces-enter.click";
                    break;
                default:
                    eventName = "bbq.general.general.rcmd-enter.click";
                    break;
            }
            new ActionTrackBuilder()
                    .eventId(eventName)
                    .eventType(EventType.EVENT_TYPE_CLICK)
                    .build()
                    .report();

        }
    }

    //new tab
    private TabItem createTabItem(int drawableIconRes, int drawableIconRes2Select) {
        TabItemBuilder functionTabBuilder = new TabItemBuilder(this);
        functionTabBuilder.setIcons(drawableIconRes, drawableIconRes2Select);
        return functionTabBuilder;
    }

    private TabItem createTabItemWithType(int drawableIconRes, int drawableIconRes2Select, int iconType) {
        // iconType is passed to the badge builder: the follow tab uses 0 and the notification tab
        // uses 1.
        TabItemBadgeBuilder tabItemBadgeBuilder = new TabItemBadgeBuilder(this, iconType);
        tabItemBadgeBuilder.setIcons(drawableIconRes, drawableIconRes2Select);
        return tabItemBadgeBuilder;
    }

    private TabItem createTabItemIcon(int drawableIconRes, int drawableIconRes2Select) {
        // Used for the post tab, with the same icon for both states.
        TabItemIconBuilder tabItemIconBuilder = new TabItemIconBuilder(this);
        tabItemIconBuilder.setIcons(drawableIconRes, drawableIconRes2Select);
        return tabItemIconBuilder;
    }


    //初始化各个listener
    private void initListeners() {
        // Each slide-panel listener is added only when its panel view was found, and both panels
        // drive the same slideLayout.
        if (recommendBottom != null) {
            recommendBottom.setSlideControlListener(slideLayout);

            slideLayout.addListener(Gravity.BOTTOM, new SlideLayout.SlideListenerAdapter() {
                @Override
                public void onPrepare(Object arg) {
                    if (recommendBottom != null) {
                        // The prepare argument is the target tab when it is an Integer;
                        // showBottomPanel passes 1, and any other argument selects 0.
                        int position = (arg instanceof Integer) ? Integer.valueOf(arg.toString()) : 0;
                        recommendBottom.setTargetTab(position);
                    }
                }

                @Override
                public void onOpened() {
                    if (recommendBottom != null) {
                        VideoViewPageFragment fragment = recommendFragment;
                        recommendBottom.onPanelOpened();
                    }
                }

                @Override
                public void onClosed() {
                    // Closing the bottom panel resumes the controls of the video on screen.
                    if (recommendFragment != null) {
                        VideoFragment fragment = recommendFragment.getCurrentFragment();
                        if (fragment != null) {
                            fragment.resumeControl();
                        }
                    }
                    if (recommendBottom != null) {
                        VideoViewPageFragment pageFragment = recommendFragment;
                        recommendBottom.onPanelClosed();
                    }
                }
            });
        }
        if (recommendTop != null) {
            recommendTop.setSlideControlListener(slideLayout);
            // Opening the top panel pauses the recommend and follow players with argument 16;
            // closing it resumes them with the same argument.
            slideLayout.addListener(Gravity.TOP, new SlideLayout.OnSlideListener() {
                @Override
                public void onPrepare() {
                    if (recommendTop != null && recommendFragment != null) {
                        recommendTop.preparePanel();
                    }
                }

                @Override
                public void onOpened() {
                    if (recommendTop != null) {
                        if (recommendFragment != null) {
                            recommendFragment.pausePlayer(16);
                        }
                        if (followFragment != null) {
                            followFragment.pausePlayer(16);
                        }
                        recommendTop.onPanelOpened();
                    }
                }

                @Override
                public void onClosed() {
                    if (recommendTop != null) {
                        if (recommendFragment != null) {
                            recommendFragment.resumePlayer(16);
                        }
                        if (followFragment != null) {
                            followFragment.resumePlayer(16);
                        }
                        recommendTop.onPanelClosed();
                    }
                }
            });
        }

        // Each listener below is created and registered at most once, guarded by the null check,
        // and removed in onDestroy. Logging in reloads user info, and logging out clears the
        // notification dot.
        if (loginListener == null) {
            loginListener = new AccountService.AccountChangedListener() {
                @Override
                public void onAccountChanged(boolean isLogin) {
                    if (isLogin) {
                        loadUserInfo();
                    } else {
                        if (tabController != null) tabController.showRedDot(TAB_PAGE_INDEX_FOLLOWNOTIFY, false);
                    }
                }
            };
            AccountService.getInstance().addAccountChangedListener(loginListener);
        }

        if (submitListener == null) {
            // Puts the background and cover bitmaps on the animation views and keeps the cover
            // bounds for playPostAnimation.
            submitListener = new SubmitSnapshotManager.SnapshotListener() {
                @Override
                public void onSnapshot(android.graphics.Bitmap background, android.graphics.Bitmap cover, android.graphics.Rect rect) {
                    if (newPostScreenshot != null) {
                        newPostScreenshot.setBackground(new BitmapDrawable(background));
                    }
                    if (newPostCoverWrapper != null) {
                        newPostCoverWrapper.setBackground(new BitmapDrawable(cover));
                    }
                    screenshotRect = rect;
                }
            };
            SubmitSnapshotManager.register(submitListener);
        }

        if (uploadListener == null) {
            // Success and failure both set posting and resume the space page's animation; failure
            // also shows the space page's red dot.
            uploadListener = new UploadTaskListener() {
                @Override
                public void onSuccess(java.lang.String isCopyright) {
                    posting = true;
                    resumeInfoAnimation();
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSpeedChanged(TaskSpeed speed) {
                }

                @Override
                public void onFailed(int code, java.lang.String message) {
                    posting = true;
                    resumeInfoAnimation();
                    updateInfoRedDot(true);
                }

                @Override
                public void onPause() {
                }

            };
            UploadManager.getInstance(this).addListener(uploadListener);
        }
    }

    private void initAppData() {
        // Pauses TaskManager and starts the startup task with a continuation that resumes
        // TaskManager and finishes StartupHelper.
        TaskManager.getInstance().pause();
        AppStartupTask.start(this).a(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                TaskManager.getInstance().resume();
                StartupHelper.finish();
                return null;
            }
        }, Task.b);
    }


    @Override//call back if play other video in same fragment;
    public void onPageSelected(int index) {
        // Rebinds the bottom panel to the page bean at the new feed index.
        if (recommendBottom != null && recommendFragment != null) {
            recommendBottom.bindPageBean(recommendFragment.getPageBean(index));
        }
    }

    public void resetCurrentControl() {
        // Assumes recommendFragment is set; resets the control fragment of the video currently on
        // screen.
        VideoFragment fragment = recommendFragment.getCurrentFragment();
        if (fragment != null) {
            fragment.getControlFragment().reset();
        }
    }

    private void restoreVideoState(Bundle bundle) {
        // Acts only while the bottom panel is visible: it closes the panel and hands the routed
        // bundle to the recommend feed.
        if (slideLayout != null && recommendBottom != null && recommendBottom.isPanelVisible()) {
            slideLayout.close();
            if (recommendFragment != null) {
                recommendFragment.onVideoChanged(bundle);
            }
        }
    }

    private void loadUserInfo() {
        // The access token, held in a variable named userId, gates the request. On success the
        // notification dot follows unreadCount > 0 and a null result clears it; errors leave the
        // dot unchanged.
        java.lang.String userId = AccountService.getInstance().getAccessToken();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ServiceGenerator.createService(UserInfoApi.class)
                .getUserInfo(userId).enqueue(new BiliApiDataCallback() {

            @Override
            public void onDataSuccess(@Nullable Object data) {
                updateRedDot((UserCenterInfo) data);
            }

            @Override
            public void onError(Throwable t) {
            }

            private void updateRedDot(@Nullable UserCenterInfo data) {
                if (data != null && data.unreadCount > 0) {
                    tabController.showRedDot(TAB_PAGE_INDEX_FOLLOWNOTIFY, true);
                } else {
                    tabController.showRedDot(TAB_PAGE_INDEX_FOLLOWNOTIFY, false);
                }
            }
        });
    }


    @NonNull
    @Override
    public java.lang.String getPageId() {
        return null;
    }

    @NonNull
    @Override
    public java.lang.String getPageName() {
        return null;
    }

    @Override
    public boolean enablePageTracking() {
        return false;
    }

    @Override
    public java.lang.String[] getRequiredPermissions() {
        return new String[0];
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Uses the plugin instance created in onLoadData.
        pluginPlatform.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TaskManager resumes on every resume, but initAppData runs only on the first one.
        TaskManager.getInstance().resume();
        if (!initialized) {
            initialized = true;
            initAppData();
        }
        boolean isParental = ParentalControl.getInstance().isEnabled();
        // A parental-mode change since the last check rebuilds the recommend feed through
        // refreshRecommendFragment.
        if (isParental != parentalMode) {
            parentalMode = isParental;
            refreshRecommendFragment();
        }
        // The current page resumes together with the activity, except for the notification page.
        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment instanceof PageFragment) {
            if (currentFragment != notificationFragment) {
                ((PageFragment) currentFragment).onPageResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment instanceof PageFragment) {
            ((PageFragment) currentFragment).onPagePause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        pluginPlatform.onStop(this);
        // Pauses the current page, then sends onPageStop to every page in fragmentMap, including
        // pages that are not visible.
        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment != null) {
            ((PageFragment) currentFragment).onPagePause();
        }
        for (Map.Entry<java.lang.String, PageFragment> entry : fragmentMap.entrySet()) {
            entry.getValue().onPageStop();
        }
    }

    //back
    @Override
    public void onBackPressed() {
        // Checks run in order. A dismissable, visible bottom panel closes first. An expanded top
        // panel closes only when it has no content fragment, and otherwise the press does nothing.
        // Failing both, and unless isFusionPage is true, a second press within 2000 ms finishes.
        // Example: presses at 0 and 1500 ms exit; presses at 0 and 2500 ms only show the toast
        // again and restart the window.
        if (recommendBottom != null && recommendBottom.canDismiss() && recommendBottom.isPanelVisible()) {
            slideLayout.close();
        } else if (recommendTop != null && recommendTop.isExpanded()) {
            if (!recommendTop.hasContentFragment()) {
                slideLayout.close();
            }
        } else if (!isFusionPage()) {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                lastBackPressTime = now;
            } else {
                supportFinishAfterTransition();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10001 is forwarded to the plugin platform.
        if (requestCode == 10001) {
            pluginPlatform.onActivityResult(this, requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            // Codes 1, 3 and 4 match the login request started in onTabSelect, and on success that
            // tab is selected. Any non-OK result while still logged out (userId <= 0) returns to
            // home.
            if (requestCode == 1 || requestCode == 3 || requestCode == 4) {
                tabController.setSelect(requestCode);
            }
        } else if (AccountService.getInstance().getUserId() <= 0) {
            tabController.setSelect(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in bindViews to restore the default tab.
        outState.putInt(TAB_PAGE_INDEX, currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void applyScreenMode(boolean isLandscape) {
        super.applyScreenMode(isLandscape);
        // In landscape, the search and lottery views are pushed down by 20 dp (60 px at density
        // 3). The fullscreen flag is cleared afterwards in both orientations.
        if (isLandscape) {
            int displa = DensityUtils.dp2px(BBQActivity.this, 20.0F);
            ((RelativeLayout.LayoutParams) headerSearch.getLayoutParams()).topMargin += displa;
            if (lotteryView != null) {
                ((RelativeLayout.LayoutParams) lotteryView.getLayoutParams()).topMargin += displa;
            }
        }
        clearFullscreenFlag();
    }

    private void clearFullscreenFlag() {
        final Window window = getWindow();
        // FLAG_FULLSCREEN is cleared only on Lollipop and later.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    @Override
    public void onClick(View v) {
        int tab;
        // Dispatches on the view's integer tag. A view without one, where the cast fails or
        // unboxing null throws, is ignored. The search view carries its own id as its tag from
        // bindViews.
        try {
            tab = (int) v.getTag();
        } catch (Exception e) {
            return;
        }
        switch (tab) {
            case R.id.menu_item_home:
                openSpace();
                reportSpacesClick();
                break;
            case R.id.header_search:
                Intent intent = SearchActivity.createIntent(this, 2);
                startActivity(intent);
                reportSearchClick();
                break;
            default:
                break;
        }
    }

    private void reportSpacesClick() {
        new ActionTrackBuilder()
                .eventId("bbq.rcmd.entrance.spaces.click")
                .eventType(EventType.EVENT_TYPE_CLICK)
                .build()
                .report();
    }

    private void reportSearchClick() {
        new ActionTrackBuilder()
                .eventId("bbq.rcmd.entrance.search.click")
                .eventType(EventType.EVENT_TYPE_CLICK)
                .build()
                .report();
    }


    private void openSpace() {
        // The enter transition is set before routing to the space page.
        overridePendingTransition(R.anim.bbq_alpha_anim_in, 0);
        RouteUtils.open(this, "activity://bbq/space");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_bbq_main;
    }

    @Override
    public void onDestroy() {
        // Releases shared players, sessions, tasks and caches, and removes every listener this
        // activity registered, so the singletons keep no reference to the destroyed activity.
        super.onDestroy();
        ContextStateUtils.clear();
        unregisterRedDotReceiver();
        //recycler video players
        PlayerManager.releaseAll();
        SessionManager.getInstance().release();

        if (recommendFragment != null) {
            recommendFragment.setPageChangeListener(null);
        }
        LotteryManager.getInstance().setEntranceListener(null);
        if (loginListener != null) {
            AccountService.getInstance().removeAccountChangedListener(loginListener);
            loginListener = null;
        }
        if (submitListener != null) {
            SubmitSnapshotManager.unregister(submitListener);
            submitListener = null;
        }
        if (uploadListener != null) {
            UploadManager.getInstance(this).removeListener(uploadListener);
            uploadListener = null;
        }
        TaskManager.getInstance().release();
        ResourceManager.getInstance().release();
        DataCacheManager.getInstance().release();
        ListDataStore.getInstance().clear();
    }

    @Override
    public void showBottomPanel() {
        // Opens the bottom panel with target 1, which the bottom listener's onPrepare passes to
        // setTargetTab.
        slideLayout.showPanelWith(Gravity.BOTTOM, TAB_PAGE_INDEX_NEWS);
    }

    public void closeSlidePanel() {
        slideLayout.close();
    }

    public void selectTab(int index) {
        // Selection goes through tabController, so the tab listener's lock and login checks still
        // apply.
        if (index >= 0 && index <= fragmentMap.size()) {
            tabController.setSelect(index);
        }
    }

    private void playPostAnimation() {
        // Without all the overlay views and captured cover bounds, the animation is skipped and
        // only the space page's animation resumes.
        if (animContainer == null ||
                newPostMask == null ||
                screenshotContainer == null ||
                newPostScreenshot == null ||
                newPostCoverMask == null ||
                newPostCoverWrapper == null ||
                screenshotRect == null) {
            resumeInfoAnimation();
            return;
        }
        final View postMask = newPostMask;
        final View screenshotView = screenshotContainer;
        final RoundRectFrameLayout coverWrapper = newPostCoverWrapper;
        int deviceWidth = DensityUtils.getScreenWidth(this);
        int startY = DensityUtils.getStatusBarHeight(this);
        int deviceHeight = DensityUtils.getHeaderHeight(this);
        // The cover is centered horizontally and placed 6 dp below the header and status bar.
        // Example: a 1080 px screen and a 600 px cover give leftMargin (1080 - 600) / 2 = 240.
        int initLeftMargin = (deviceWidth - (screenshotRect.right - screenshotRect.left)) / 2;
        int initTopMargin = DensityUtils.dp2px(this, 6.0F) + DensityUtils.getHeaderHeight(this) + DensityUtils.getStatusBarHeight(this);
        newPostCoverMask.setBackgroundResource(R.color.bbq_color_bg_window);
        FrameLayout.LayoutParams coverMaskLayoutParams = (FrameLayout.LayoutParams) newPostCoverMask.getLayoutParams();
        coverMaskLayoutParams.leftMargin = initLeftMargin;
        coverMaskLayoutParams.topMargin = initTopMargin;
        newPostCoverMask.setLayoutParams(coverMaskLayoutParams);
        FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) newPostCoverWrapper.getLayoutParams();
        coverParams.leftMargin = initLeftMargin;
        coverParams.topMargin = initTopMargin;
        newPostCoverWrapper.setLayoutParams(coverParams);
        animContainer.setVisibility(View.VISIBLE);

        Rect destination = null;
        SpaceFragment fragment = (SpaceFragment) fragmentMap.get(TAB_PAGE_INFO);
        if (fragment != null) {
            destination = fragment.getAvatarRect();
        }

        // The target is the space page's avatar. When that rect is missing or its left edge is 0,
        // a 24 dp box is used instead, vertically centered in the header below the status bar and
        // 86 dp from the right edge.
        if (destination == null || destination.left == 0) {
            int avatarHeight = DensityUtils.dp2px(this, 24.0F);
            int top = (deviceHeight - avatarHeight) / 2 + startY;
            int left = deviceWidth - DensityUtils.dp2px(this, 86.0F);
            destination = new Rect(left, top, left + avatarHeight, top + avatarHeight);
        }

        int coverWidth = screenshotRect.right - screenshotRect.left;
        // Both axes scale by the width ratio: a 72 px avatar and a 600 px cover give 0.12. The
        // translations move the cover from its captured position toward the avatar, minus fixed dp
        // offsets.
        float scale = (destination.right - destination.left) * 1F / coverWidth;
        int translationX = destination.left - screenshotRect.left - DensityUtils.dp2px(this, 38.0F);
        int translationY = destination.top - screenshotRect.top - startY - DensityUtils.dp2px(this, 6.0F);
        final int initRadius = DensityUtils.dp2px(this, 12.0F);
        final int endRadius = DensityUtils.dp2px(this, 49.0F);
        final AnimatorSet animatorSet = new AnimatorSet();

        // These views are reused on each post, so their alpha, radius, scale and translation are
        // reset before animating.
        postMask.setAlpha(1F);
        screenshotView.setAlpha(1F);
        coverWrapper.setRadius(initRadius);
        coverWrapper.setScaleX(1F);
        coverWrapper.setScaleY(1F);
        coverWrapper.setTranslationX(0F);
        coverWrapper.setTranslationY(0F);
        coverWrapper.setAlpha(1F);

        // The screenshot fades out in 200 ms while the cover shrinks, moves and rounds its corners
        // from 12 dp to 49 dp over 500 ms.
        animatorSet.playTogether(
                AnimatorHelper.alpha(screenshotView, 1F, 0F, 200),
                AnimatorHelper.radius(this, coverWrapper, initRadius, endRadius, 500),
                AnimatorHelper.scaleX(coverWrapper, 1F, scale, 500),
                AnimatorHelper.scaleY(coverWrapper, 1F, scale, 500),
                AnimatorHelper.translationX(coverWrapper, 0F, translationX, 500),
                AnimatorHelper.translationY(coverWrapper, 0F, translationY, 500)
        );

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At start, posting is cleared and the space animation pauses; the mask fades over
                // 200 ms after a 200 ms delay.
                resetPosting();
                fadeOutView(postMask, 200, 200);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both fade the cover out and reach finishPostAnimation the same
                // way.
                animateViewThenFinish(coverWrapper, 300, 300);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animateViewThenFinish(coverWrapper, 300, 300);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void fadeOutView(final View view, final long duration, final long startDelay) {
        // Starts a fade to transparent after startDelay; a null view is ignored.
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorHelper.alpha(view, 1F, 0F, duration).start();
            }
        }, startDelay);
    }

    private void animateViewThenFinish(final View view, final long duration, final long startDelay) {
        // Fades the view over duration with no delay. startDelay is only passed on to
        // finishPostAnimation as the space page's fade delay. A null view skips straight to
        // finishing.
        if (view == null) {
            finishPostAnimation(startDelay);
            return;
        }
        ValueAnimator va = AnimatorHelper.alpha(view, 1F, 0F, duration);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishPostAnimation(startDelay);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finishPostAnimation(startDelay);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        va.start();
    }

    private void resetPosting() {
        // Pauses the space page's animation and clears the posting flag.
        pauseInfoAnimation();
        posting = false;
    }

    private void finishPostAnimation(long bounceDelay) {
        // Hides the overlay and drops the bitmap backgrounds set by submitListener, then lets the
        // space page fade after bounceDelay.
        if (animContainer != null) {
            animContainer.setVisibility(View.GONE);
        }
        if (newPostScreenshot != null) {
            newPostScreenshot.setBackgroundResource(0);
        }
        if (newPostCoverWrapper != null) {
            newPostCoverWrapper.setBackgroundResource(0);
        }
        fadeInfo(bounceDelay);
    }

    public boolean isPosting() {
        return posting;
    }

    /***************************************************************************************************************
     * BBQ space
     ***************************************************************************************************************/
    private UploadTaskListener uploadListener;


    private void updateInfoRedDot(boolean isShow) {
        // This and the three helpers below look up the space page by tag and do nothing if it is
        // absent.
        SpaceFragment fragment = (SpaceFragment) fragmentMap.get(TAB_PAGE_INFO);
        if (fragment != null) {
            fragment.showRedDot(isShow);
        }
    }


    private void pauseInfoAnimation() {
        SpaceFragment fragment = (SpaceFragment) fragmentMap.get(TAB_PAGE_INFO);
        if (fragment != null) {
            fragment.pauseAnimation();
        }
    }

    private void resumeInfoAnimation() {
        SpaceFragment fragment = (SpaceFragment) fragmentMap.get(TAB_PAGE_INFO);
        if (fragment != null) {
            fragment.resumeAnimation();
        }
    }


    private void fadeInfo(long fadeDelay) {
        SpaceFragment fragment = (SpaceFragment) fragmentMap.get(TAB_PAGE_INFO);
        if (fragment != null) {
            fragment.fade(fadeDelay);
        }
    }

    /**
     * Set by child pages through lockTabSwitch. While true, onTabSelect returns before reporting
     * or switching.
     */
    private boolean tabSwitchLocked = false;

    @Override//禁止切换Tab
    public void lockTabSwitch() {
        tabSwitchLocked = true;
    }

    @Override//允许切换Tab
    public void unlockTabSwitch() {
        tabSwitchLocked = false;
        // Unlocking also asks LotteryManager to refresh, which may call back into
        // onEntranceUpdate.
        LotteryManager.getInstance().refresh();
    }


    /**
     * Route handler that passes routed extras to a running activity. It ignores requests whose
     * context is not this activity and always returns null.
     */
    public static class RouterHandler implements RouteHandler {
        @Override
        public Object handle(RouteRequest routeRequest) {
            return routeToActivity(routeRequest);
        }

        public Void routeToActivity(RouteRequest request) {
            //处理Activity传递来的路由请求
            if (request != null && request.extras != null && request.context instanceof BBQActivity) {
                ((BBQActivity) request.context).restoreVideoState(request.extras);
            }
            return null;
        }
    }

    public void updateLotteryEntrance(final boolean visible, final int num, final VipLotteryBean.AnimationViewBean bean) {
        if (lotteryView == null) {
            return;
        }
        // The click listener captures visible, so the listener of a hidden entrance does nothing.
        // When shown, a show event is reported and the view hides itself again after
        // LotteryManager's show duration.
        lotteryView.setVisibility(visible ? View.VISIBLE : View.GONE);
        lotteryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (visible) {
                    LotteryWebActivity.start(BBQActivity.this);
                    new ActionTrackBuilder()
                            .eventId("bbq.rcmd.entrance.event.click")
                            .eventType(EventType.EVENT_TYPE_CLICK)
                            .extra("vip_lottery")
                            .build()
                            .report();
                }
            }
        });
        if (visible) {
            new ActionTrackBuilder()
                    .eventId("bbq.rcmd.entrance.event.show")
                    .eventType(EventType.EVENT_TYPE_SHOW)
                    .extra("vip_lottery")
                    .build()
                    .report();
            if (bean != null) {
                // Sizes above 10 dp in both dimensions resize the view, and the top margin moves
                // up by half the growth over 28 dp so the center stays put. Example: a height of
                // 40 dp lifts it by 6 dp.
                if (bean.width > 10 && bean.height > 10) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lotteryView.getLayoutParams();
                    layoutParams.width = DensityUtils.dp2px(this, bean.width);
                    layoutParams.height = DensityUtils.dp2px(this, bean.height);
                    layoutParams.topMargin -= (layoutParams.height - DensityUtils.dp2px(this, 28.0F)) / 2;
                }
                // The animation JSON and count are applied whenever a bean is given, even when the
                // size is left unchanged.
                lotteryView.setAnimationFromJson(bean.json);

                LotteryManager.getInstance().bindAnimation(lotteryView, num);
            }
            lotteryView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lotteryView != null) {
                        lotteryView.setVisibility(View.GONE);
                    }
                }
            }, LotteryManager.getInstance().getShowDuration());
        }
    }

}
