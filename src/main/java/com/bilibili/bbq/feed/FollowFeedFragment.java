/*
 * Shows the follow feed as a RecyclerView of story cards, or one of two alternative screens: a
 * login prompt when no user id is present, or a teen-mode notice when teen mode is on. initViews
 * picks the screen from live account and teen state, and onResume compares the cached flags
 * isLoggedOutMode and isYoungMode with live state to switch between screens. In normal mode, the
 * presenter's loadFeed results come back through showFeed, showNoMoreData, showEmpty and
 * showError, while AutoPlayScrollListener reports which card's video is in view and drives the
 * static FeedPlayerManager.playerController. A shared Handler delays first-page loads and the
 * import-friends hints, and onRetry and onLoadMore act as the show and hide hooks that toggle
 * isResumed.
 */
package com.bilibili.bbq.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AdapterEndlessScrollListener;
import app.common.AutoPlayScrollListener;
import app.common.BasePresenter;
import app.common.DensityUtils;
import app.common.DownloadHost;
import app.common.EndlessScrollListener;
import app.common.FollowFeedLoader;
import app.common.FragmentCallbacks;
import app.common.InteractiveManager;
import app.common.PageLoadTracker;
import app.common.PagePlayerView;
import app.common.PageStatsProvider;
import androidx.core.util.Pair;
import app.common.PlaybackStatsReporter;
import app.common.PresenterFragment;
import app.common.ResultCallback;
import app.common.StatsAdapter;
import app.common.Statistics;
import app.common.ToastUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.StateLayout;
import com.bilibili.bbq.baseui.widget.refreshview.RefreshLayout;
import com.bilibili.bbq.commonvideo.feed.FeedPlayerController;
import com.bilibili.bbq.commonvideo.feed.FeedPlayerManager;
import com.bilibili.bbq.feed.adapter.FeedCardAdapter;
import com.bilibili.bbq.feed.bean.story.EmptyStory;
import com.bilibili.bbq.feed.bean.story.StoryItem;
import com.bilibili.bbq.feed.bean.story.UpperListStory;
import com.bilibili.bbq.feed.bean.story.VideoListStory;
import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.main.home.HomeFirstTabFragment;
import com.bilibili.bbq.parental.TeensModeManager;
import com.bilibili.bbq.space.relation.ImportFriendsActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.searchv2.widget.SpeedyLinearLayoutManager;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.List;

/**
 * Implements the presenter's view contract plus page-stats, download-result and
 * fragment-visibility callbacks; the presenter is always cast to FollowFeedPresenter, so
 * createPresenter must keep returning that type.
 */
public class FollowFeedFragment extends PresenterFragment implements PageStatsProvider,
        DownloadHost.DownloadResultListener, FragmentCallbacks, FeedContract.FeedView {

    /**
     * Set only by showNormalState, so it stays null in the logged-out and teen screens;
     * setRefreshingAsync relies on that null check.
     */
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FeedCardAdapter feedAdapter;
    /**
     * Finds the video container currently in view for the three card layouts it is given, reports
     * it through onResult, and also supplies the current play position and header container.
     */
    private AutoPlayScrollListener exposureHelper;
    /**
     * Pages the feed; reset before every refresh, and markBusy after an error.
     */
    private EndlessScrollListener loadMoreListener;
    /**
     * Created in onCreate and used for every delayed load and hint; onDestroy removes all its
     * callbacks at once.
     */
    private Handler uiHandler;
    /* 标志页面是否可见 */
    private boolean isPageVisible = true;
    /**
     * Kept so the same instance can be removed later; registerListeners removes the old one before
     * adding a new one, so repeated mode switches never stack listeners.
     */
    private AccountService.AccountChangedListener accountListener;
    /**
     * Key under which the collect-action listener is registered in onCreate and unregistered in
     * onDestroy; built from the creation time in milliseconds.
     */
    private String collectKey;
    /**
     * Created lazily by getTracker and then reused for pause and stop calls.
     */
    private PageLoadTracker statsTracker;
    /**
     * Counts autoplay dispatches since the last refresh; showFeed reports it and then resets it to
     * zero when a refreshed list arrives.
     */
    private int exposedCount = 0;
    /* 是否处于未登录状态 */
    private boolean isLoggedOutMode = false;
    /* 是否处于青少年模式 */
    private boolean isYoungMode = false;
    /* 引导上传好友弹窗 */
    private View importFriendsView;
    /**
     * Lottie view for the import-friends hint; found only in showNormalState, so it is null while
     * the page is logged out or in teen mode.
     */
    private LottieAnimationView importTipView;
    /**
     * Created once on the first onRetry and reposted on every later onRetry; onLoadMore removes it
     * so a hidden page does not reveal the import entry.
     */
    private Runnable importTipRunnable;
    /**
     * Set to true only when playTipAnimation decides not to play; once true, onRetry no longer
     * schedules the hint.
     */
    private boolean tipShown = false;
    /**
     * Replaced on each onRetry that schedules the hint, so onLoadMore removes only the most recent
     * posting.
     */
    private Runnable tipRunnable;
    // 是否当前正展示于前端界面
    private boolean isResumed = false;
    /**
     * Kept from initViews so the switch methods can redraw the three screens from onResume.
     */
    private View rootView;

    /**
     * Takes no arguments, so the fragment needs no Bundle to start.
     */
    public static FollowFeedFragment newInstance() {
        return new FollowFeedFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_feed;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createFeedPresenter();
    }

    /**
     * Subclasses may return a derived presenter; every cast of presenter in this class depends on
     * the result being a FollowFeedPresenter.
     */
    protected FollowFeedPresenter createFeedPresenter() {
        return new FollowFeedPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the "follow" load tracker before any view exists; getTracker later resumes the
        // same name.
        PageLoadTracker.prepare("follow");
        this.uiHandler = new Handler();
        // The millisecond timestamp keeps this instance's registration apart from others made at a
        // different time.
        collectKey = "Feed_" + System.currentTimeMillis();
        // Keeps collect state in cached beans in line with collect actions made elsewhere, so a
        // rebound card shows the new state without a reload.
        InteractiveManager.getInstance()
                .registerActions(collectKey,
                        new InteractiveManager.NoOpInteractiveListener() {
                            @Override
                            public void onCollectChanged(long id, boolean collected) {
                                super.onCollectChanged(id, collected);
                                if (feedAdapter == null) {
                                    return;
                                }
                                int count = feedAdapter.getItemCount();
                                for (int i = 0; i < count; i++) {
                                    // Only content-list rows hold VideoListStory video lists; each
                                    // matching story stops at its first bean with the same svid,
                                    // but later stories are still scanned.
                                    if (feedAdapter.getItemViewType(i) == R.layout.bbq_item_feed_binding_contentlist) {
                                        StoryItem storyItem = feedAdapter.getItem(i);
                                        if (storyItem instanceof VideoListStory) {
                                            VideoListStory story = (VideoListStory) storyItem;
                                            for (BBQPageBean pageBean : story.getVideoList()) {
                                                if (pageBean == null || pageBean.originParam == null) {
                                                    continue;
                                                }
                                                if (pageBean.originParam.mSvid == id) {
                                                    pageBean.originParam.isCollect = collected;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }, "interactive.action.collect");

    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        this.rootView = rootView;
        importFriendsView = this.rootView.findViewById(R.id.to_import_friend);
        // Opens the friend import screen; the view is shown later by showImportTip.
        importFriendsView.setOnClickListener(view -> openImportFriends(view));
        if (isNotLoggedIn()) {
            isLoggedOutMode = true;
            isYoungMode = false;
            showNotLoginState(this.rootView);
        } else if (isYoungMode()) {
            isLoggedOutMode = false;
            isYoungMode = true;
            showYoungModeState(this.rootView);
        } else {
            isLoggedOutMode = false;
            isYoungMode = false;
            showNormalState(this.rootView);
            initVideoFeed();
        }
    }

    private void openImportFriends(View view) {
        Intent intent = ImportFriendsActivity.newIntent(getContext());
        startActivity(intent);
    }

    /**
     * Player and account listeners exist only in normal mode; the other screens get them later
     * through resetNormalViews when they switch to normal.
     */
    @Override
    protected void onViewReady() {
        if (isNormalMode()) {
            registerListeners();
        }
    }

    /**
     * Setting a ViewStub visible inflates it and removes the stub from the tree, so after the
     * first inflation the stub id returns null and the inflated view is looked up by its own id
     * instead.
     */
    private void showNotLoginState(View rootView) {
        rootView.findViewById(R.id.normal_mode_view).setVisibility(View.GONE);
        ViewStub young = (ViewStub) rootView.findViewById(R.id.young_mode_view);
        if (young == null) {
            rootView.findViewById(R.id.young_view).setVisibility(View.GONE);
        } else {
            young.setVisibility(View.GONE);
        }
        ViewStub notLogin = (ViewStub) rootView.findViewById(R.id.not_login_mode_view);
        if (notLogin == null) {
            rootView.findViewById(R.id.not_login_view).setVisibility(View.VISIBLE);
        } else {
            notLogin.setVisibility(View.VISIBLE);
        }
        // The button exists only once the not-login layout has been inflated, which the step above
        // guarantees.
        rootView.findViewById(R.id.tv_not_login_mode_button).setOnClickListener(v -> onLoginClick(v));
        // Lets the parent tab fragment recompute its input state for the new screen.
        refreshParentHome();
    }

    private void onLoginClick(View view) {
        Router.getGlobal().with(getContext()).open(Uri.parse("activity://bbq/login"));
    }

    /**
     * Mirrors showNotLoginState with the visibility of the two stub screens swapped.
     */
    private void showYoungModeState(View rootView) {
        rootView.findViewById(R.id.normal_mode_view).setVisibility(View.GONE);
        ViewStub young = (ViewStub) rootView.findViewById(R.id.young_mode_view);
        if (young == null) {
            rootView.findViewById(R.id.young_view).setVisibility(View.VISIBLE);
        } else {
            young.setVisibility(View.VISIBLE);
        }

        ViewStub notLogin = (ViewStub) rootView.findViewById(R.id.not_login_mode_view);
        if (notLogin == null) {
            rootView.findViewById(R.id.not_login_view).setVisibility(View.GONE);
        } else {
            notLogin.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.young_mode_exit).setOnClickListener(v -> onYoungModeExitClick(v));
        refreshParentHome();
    }

    private void onYoungModeExitClick(View view) {
        Router.getGlobal().with(getContext()).open(Uri.parse("action://disableParentalControl"));
    }

    /**
     * Builds the whole normal feed each time it runs, with a new adapter, scroll listeners and
     * refresh wiring, which is why switching back to normal calls it again.
     */
    private void showNormalState(View rootView) {
        rootView.findViewById(R.id.normal_mode_view).setVisibility(View.VISIBLE);
        ViewStub young = (ViewStub) rootView.findViewById(R.id.young_mode_view);
        if (young == null) {
            rootView.findViewById(R.id.young_view).setVisibility(View.GONE);
        } else {
            young.setVisibility(View.GONE);
        }
        ViewStub notLogin = (ViewStub) rootView.findViewById(R.id.not_login_mode_view);
        if (notLogin == null) {
            rootView.findViewById(R.id.not_login_view).setVisibility(View.GONE);
        } else {
            notLogin.setVisibility(View.GONE);
        }
        // Inherited state layout; showContent puts the refresh list in place before the refresh
        // layout and list are looked up inside it.
        stateLayout = (StateLayout) rootView.findViewById(R.id.status_view);
        stateLayout.showContent(R.layout.bbq_layout_basic_refresh_list);
        refreshLayout = (RefreshLayout) stateLayout.findViewById(R.id.refresh);
        recyclerView = (RecyclerView) stateLayout.findViewById(R.id.list);
        SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        exposureHelper = new AutoPlayScrollListener();
        exposureHelper.addPositions(new int[]{R.layout.bbq_item_feed_binding_content,
                R.layout.bbq_item_feed_binding_contentlist,
                R.layout.bbq_item_inner_content});
        // onResult always re-points the player at the found container, but plays only while the
        // page is resumed, visible, user-visible and attached; the video chosen is entry
        // result.position of the card at parentPosition.
        exposureHelper.setListener(new ResultCallback() {
            @Override
            public void onResult(int parentPosition, AutoPlayScrollListener.Target result, boolean forward) {
                if (FeedPlayerManager.playerController != null) {
                    FeedPlayerManager.playerController.setContainer(result.container);
                }
                if (isPageVisible && isVisible() && getUserVisibleHint() && isAdded()) {
                    if (feedAdapter != null) {
                        BBQFollowPageBean.CardBean bbqCardBean = (BBQFollowPageBean.CardBean) feedAdapter.getItem(parentPosition);
                        if (bbqCardBean != null && bbqCardBean.videoList != null && !bbqCardBean.videoList.isEmpty()) {
                            exposedCount++;
                            dispatchVideoBind(parentPosition, result.container, bbqCardBean.videoList.get(result.position), forward);
                        }
                    }
                }
            }

            // Reached when the scan finishes; it ends in setPlayerMode(0) through
            // onLoadMoreRequested and notifyPageChanged.
            @Override
            public void onComplete() {
                onLoadMoreRequested();
            }
        });
        recyclerView.addOnScrollListener(exposureHelper);
        feedAdapter = new FeedCardAdapter();
        // Loads the next page: the second loadFeed argument false marks it as not a refresh, so
        // the result is appended in showFeed.
        loadMoreListener = new AdapterEndlessScrollListener(feedAdapter, layoutManager) {
            @Override
            public void onLoadMore(int currentPage, RecyclerView view) {
                ((FollowFeedPresenter) presenter).loadFeed(getContext(), false, true);
            }
        };
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addOnScrollListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(this);
        stateLayout.setOnRetryClickListener(view -> onRetryClick(view));
        // Loading stays on until showFeed, showEmpty or showError replaces it.
        stateLayout.showLoading();

        importTipView = rootView.findViewById(R.id.import_friends_tip_view);

        // From KitKat on, the title bar is pushed down 25 dp; this needs RelativeLayout params and
        // is skipped when there are none.
        Context context = getContext();
        View statusBar = rootView.findViewById(R.id.title_bar);
        if (context != null
                && statusBar != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int offsetPaddingStatusBar = DensityUtils.dpToPx(context, 25);
            RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = offsetPaddingStatusBar;
                statusBar.setLayoutParams(marginLayoutParams);
            }
        }

        refreshParentHome();
    }

    /**
     * Retry on the error view runs the same path as pull-to-refresh.
     */
    private void onRetryClick(View view) {
        onRefresh();
    }

    /**
     * Maps player callbacks to list updates: page info scrolls to the story, overlay visibility
     * updates the follow payload, a cover bitmap updates the card cover, and the header container
     * comes from the scroll listener.
     */
    private void registerListeners() {
        FeedPlayerManager.setCallback(new FeedPlayerManager.FeedPlayerCallback() {
            @Override
            public void showPageInfo(BBQPageBean pageBean, int parentPosition, int position) {
                scrollToStory(parentPosition, position);
            }

            @Override
            public void setOverlayVisible(boolean visible, int parentPosition, int position) {
                notifyFollowState(parentPosition, position, visible);
            }

            @Override
            public void showCover(Bitmap bitmap, int parentPosition, int position) {
                updateCoverBitmap(parentPosition, position, bitmap);
            }

            @Override
            public ViewGroup getContainer() {
                return getHeaderContainer();
            }
        });
        if (accountListener != null) {
            AccountService.getInstance().removeAccountChangedListener(accountListener);
        }
        accountListener = loggedIn -> onLoginStateChanged(loggedIn);
        AccountService.getInstance().addAccountChangedListener(accountListener);
    }

    /**
     * Only logout clears the list here; login is handled in onResume by switching screens.
     */
    private void onLoginStateChanged(boolean loggedIn) {
        if (!loggedIn && feedAdapter != null) {
            feedAdapter.reset();
        }
    }

    /**
     * Undoes registerListeners; FeedPlayerManager loses its callback so it no longer reaches this
     * fragment's views.
     */
    private void unregisterListeners() {
        FeedPlayerManager.setCallback(null);
        if (accountListener != null) {
            AccountService.getInstance().removeAccountChangedListener(accountListener);
            accountListener = null;
        }
    }

    /**
     * Compares cached flags with live state. Example: cached logged-out, user now logged in with
     * teen mode off, so the tracker is prepared and switchToNormal runs; cached normal with teen
     * mode now on pauses the tracker and runs switchFromNormalToYoung.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPageVisible = true;

        if (isLoggedOutMode) {
            if (!isNotLoggedIn()) {
                if (isYoungMode()) {//登录青少年模式
                    getTracker().pause();
                    switchToYoungMode();
                } else {//登录成功
                    PageLoadTracker.prepare("follow");
                    switchToNormal();
                }
            }
        } else {
            if (!isNotLoggedIn()) {
                // The field is the cached state and isYoungMode() the live one; a switch happens
                // only when they differ.
                if (isYoungMode && isYoungMode != isYoungMode()) {//退出青少年模式 - 正常模式
                    PageLoadTracker.prepare("follow");
                    switchFromYoungToNormal();
                } else if (!isYoungMode && isYoungMode != isYoungMode()) {//进入青少年模式
                    getTracker().pause();
                    switchFromNormalToYoung();
                }
            } else { //退出登录
                getTracker().pause();
                if (isYoungMode) {//青少年模式中退出登录
                    switchToNotLoggedIn();
                } else {//正常模式中退出登录
                    switchFromNormalToNotLoggedIn();
                }
            }
        }

        //继续播放
        if (isNormalMode()) {
            // Pair is (row position, index inside the card); the row is rebound with a (index,
            // true) payload and the story's loadCount is set to the same index.
            Pair<Integer, Integer> pair = exposureHelper.getPlayPosition(recyclerView);
            if (pair != null) {
                notifyItemChanged(pair.first, pair.second);
                if (feedAdapter.getItem(pair.first) != null) {
                    ((VideoListStory) feedAdapter.getItem(pair.first)).loadCount = pair.second;
                }
            }
            // isResumed is true only between onRetry and onLoadMore, so autoplay is re-run only
            // when this tab is the one in front.
            if (isResumed) {
                //暂停后再继续，需要重新检测播放页卡说所处位置
                loadFeedDelayed(false);
            }
        }
    }

    /**
     * isPageVisible false blocks onResult from starting playback until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPageVisible = false;
        Router.getGlobal().with(getContext()).open("action://comment/main/recycle");
    }

    @Override
    public void showFeed(boolean isRefresh, List<StoryItem> list) {
        // The tracker is stopped on every result, including an empty list, which then returns with
        // no UI change.
        getTracker().stop();
        if (list == null || list.isEmpty()) {
            return;
        }
        // On refresh, the exposure count of the old list is reported and reset, the items are
        // replaced, autoplay runs if visible, then the list size and the user count of the first
        // UpperListStory, if any, are reported.
        if (isRefresh) {
            boolean hasData = feedAdapter.getItemCount() > 0;
            new TrackEvent.Builder()
                    .setEventId("bbq.follow.0.videoplay.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArg5(String.valueOf(exposedCount))
                    .withArg6(FollowFeedLoader.isEnabled() ? "1" : "2")
                    .build()
                    .send();
            exposedCount = 0;
            stateLayout.initContent();
            feedAdapter.setItems(list);
            if (isVisible()) {
                loadFeedDelayed(false);
            }
            new TrackEvent.Builder().setEventId("bbq.follow.0.video.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArg5(String.valueOf(list.size()))
                    .withArg6(FollowFeedLoader.isEnabled() ? "1" : "2")
                    .build()
                    .send();
            for (StoryItem storyItem : list) {
                if (storyItem instanceof UpperListStory) {
                    new TrackEvent.Builder().setEventId("bbq.follow.0.rcmdup.show")
                            .setType(EventType.EVENT_TYPE_SHOW)
                            .withArg5(String.valueOf(((UpperListStory) storyItem).getUsers().size()))
                            .withArg6((FollowFeedLoader.isEnabled()) ? "1" : "2")
                            .build()
                            .send();
                    break;
                }
            }
            // When the list already had data, it fades out over 150 ms and back in over 300 ms, so
            // the spinner stop is posted at 450 ms, exactly when the fade ends; a first fill stops
            // the spinner at once.
            if (hasData) {
                recyclerView.animate().alpha(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recyclerView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
                    }
                }).setInterpolator(new DecelerateInterpolator()).start();
                uiHandler.postDelayed(this::stopRefreshDelayed, 450);
            } else {
                setRefreshingAsync(false);
            }
        } else {
            setRefreshingAsync(false);
            feedAdapter.addItems(list);
        }
    }

    private void stopRefreshDelayed() {
        setRefreshingAsync(false);
    }

    /**
     * Adds one EmptyStory footer at the end, and a repeated call does not add a second one while
     * the last item is already an EmptyStory.
     */
    @Override
    public void showNoMoreData() {
        setRefreshingAsync(false);
        StoryItem storyItem = feedAdapter.getItem(feedAdapter.getItemCount() - 1);
        boolean isEmptyItem = storyItem instanceof EmptyStory;
        if (!isEmptyItem) {
            feedAdapter.addItem(new EmptyStory());
        }
    }

    /**
     * Clears the list, shows the empty view and releases the player so nothing keeps playing
     * behind it.
     */
    @Override
    public void showEmpty() {
        setRefreshingAsync(false);
        feedAdapter.reset();
        stateLayout.showEmpty();
        if (FeedPlayerManager.playerController != null) {
            FeedPlayerManager.playerController.release();
        }
    }

    /**
     * A refresh failure keeps the current list and only shows a toast when the message is
     * non-empty; a load-more failure switches to the full error view.
     */
    @Override
    public void showError(boolean isRefresh, String error) {
        setRefreshingAsync(false);
        loadMoreListener.markBusy();
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(getContext(), error, 0);
        }
        if (!isRefresh) {
            stateLayout.showError();
        }
    }

    /**
     * Players are released before the list changes; paging restarts, and the load waits 500 ms
     * after the spinner is shown.
     */
    @Override
    public void onRefresh() {
        FeedPlayerManager.releaseAll();
        setRefreshingAsync(true);
        loadMoreListener.reset();
        uiHandler.postDelayed(this::loadFirstPage, 500);
    }

    /**
     * The last argument tells the presenter whether items are already on screen.
     */
    private void loadFirstPage() {
        ((FollowFeedPresenter) presenter).loadFeed(FollowFeedFragment.this.getContext(), true, feedAdapter.getItemCount() > 0);
    }

    /**
     * Show hook for this tab: marks it resumed, resumes playback or loads, reports the page view,
     * schedules the Lottie hint after 3000 ms and reveals the import entry after 500 ms.
     */
    @Override
    public void onRetry() {
        isResumed = true;
        setUserVisibleHint(true);
        if (isNormalMode()) {
            resumeOrRefresh();
        }
        //上报统计
        Statistics.getInstance().onFragmentShow(this);

        //引导ip显示Lottie
        if (importTipView != null && !tipShown) {
            tipRunnable = () -> playTipAnimation();
            uiHandler.postDelayed(tipRunnable, 3000);
        }
        if (importFriendsView != null) {
            if (importTipRunnable == null) {
                importTipRunnable = () -> showImportTip();
            }
            uiHandler.postDelayed(importTipRunnable, 500);
        }
    }

    /**
     * Reveals the import entry only if it is not already visible.
     */
    private void showImportTip() {
        if (importFriendsView != null && importFriendsView.getVisibility() != View.VISIBLE) {
            importFriendsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs both the controller and the adapter; with no items it loads a first page as a fresh
     * refresh, with a visible player it sets player status 2, otherwise it re-runs autoplay.
     */
    private void resumeOrRefresh() {
        if (FeedPlayerManager.playerController != null && feedAdapter != null) {
            if (feedAdapter.getItemCount() <= 0) {
                ((FollowFeedPresenter) presenter).loadFeed(getContext(), true, false);
            } else if (FeedPlayerManager.playerController.isPlayerVisible()) {
                FeedPlayerManager.playerController.setPlayerStatus(2);
            } else {
                loadFeedDelayed(false);
            }
        }
    }

    /**
     * Hide hook, the reverse of onRetry: clears isResumed, sets player mode 2, reports playback
     * stats, reports the hide, stops the hint animation and drops pending hint callbacks.
     */
    @Override
    public void onLoadMore() {
        isResumed = false;
        setUserVisibleHint(false);
        if (FeedPlayerManager.playerController != null) {
            FeedPlayerManager.playerController.setPlayerMode(2);
        }
        stopMediaPlayback();

        //上报统计
        Statistics.getInstance().onFragmentHide(this);
        // 停止引导动画并隐藏
        if (importTipView != null && importTipView.isAnimating()) {
            importTipView.cancelAnimation();
            importTipView.setVisibility(View.GONE);
        }
        if (tipRunnable != null) {
            uiHandler.removeCallbacks(tipRunnable);
        }
        if (importTipRunnable != null) {
            uiHandler.removeCallbacks(importTipRunnable);
        }

    }

    /**
     * A null token removes every pending callback and message on the handler.
     */
    private void clearHandlerMessages() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reports the current player's params with its report adapter, player type and the value 3;
     * the adapter stays null if its lookup throws, and any exception is printed and swallowed so
     * hiding the page goes on.
     */
    private void stopMediaPlayback() {
        try {
            PagePlayerView currentPlayer = FeedPlayerManager.getCurrentPlayer();
            if (currentPlayer != null && currentPlayer.hasPlayerAndView()) {
                VideoParams params = currentPlayer.getMediaContext().getParams();
                StatsAdapter reportAdapter = null;
                try {
                    reportAdapter = currentPlayer.getMediaContext().getPlayer().getReportAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int mode = FeedPlayerManager.playerController.getType();
                PlaybackStatsReporter.getInstance().reportParams(params, reportAdapter, mode, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores player mode 0 only when the player is active.
     */
    @Override
    public void onPageShow() {
        if (FeedPlayerManager.playerController != null && FeedPlayerManager.playerController.isPlayerActive()) {
            FeedPlayerManager.playerController.setPlayerMode(0);
        }
    }

    /**
     * Hiding the page from outside starts a full reload from the top.
     */
    @Override
    public void onPageHide() {
        refreshFeed();
    }

    /**
     * For request code 2233, every content-list row is rebound with a new Object payload and every
     * list header gets the follow payload; for 2234, the uploader whose mid matches userId gets
     * the new follow state, while every header row is rebound either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2233 == requestCode && resultCode == Activity.RESULT_OK) {
            if (feedAdapter == null) {
                return;
            }
            for (int i = 0; i < feedAdapter.getItemCount(); i++) {
                if (feedAdapter.getItemViewType(i) == R.layout.bbq_item_feed_binding_contentlist) {
                    feedAdapter.notifyItemChanged(i, new Object());
                } else if (feedAdapter.getItemViewType(i) == R.layout.bbq_item_feed_binding_listheader) {
                    feedAdapter.notifyItemChanged(i, "ListheaderBindingModel.isFollow");
                }
            }
        } else if (2234 == requestCode && resultCode == Activity.RESULT_OK) {
            long id = data.getLongExtra("userId", -1);
            int followState = data.getIntExtra("followState", 0);
            for (int i = 0; i < feedAdapter.getItemCount(); i++) {
                if (feedAdapter.getItemViewType(i) == R.layout.bbq_item_feed_binding_listheader) {
                    StoryItem storyItem = feedAdapter.getItem(i);
                    if (storyItem instanceof VideoListStory) {
                        VideoListStory videoStory = (VideoListStory) storyItem;
                        if (videoStory.isVideoCard() && videoStory.getUploader() != null && videoStory.getUploader().mid == id) {
                            videoStory.getUploader().mFollowState = followState;
                        }
                    }
                    feedAdapter.notifyItemChanged(i, "ListheaderBindingModel.isFollow");
                }
            }

        }
    }

    /**
     * Writes the new counts into a VideoStory and, when the next row is its footer, rebinds that
     * footer with three separate payloads; other item types are ignored.
     */
    public void updateStoryCounts(int position, int commentCount, int danmakuCount, int favourCount, boolean isFavoured) {
        StoryItem item = feedAdapter.getItem(position);
        if (!(item instanceof VideoStory)) {
            return;
        }
        VideoStory story = (VideoStory) item;
        story.mCommentCount = commentCount;
        story.mFavourCount = favourCount;
        story.isFavour = isFavoured;
        if (feedAdapter.getItemViewType(position + 1) == R.layout.bbq_item_feed_binding_footer) {
            feedAdapter.notifyItemChanged(position + 1, "FooterBindingModel.isFavour");
            feedAdapter.notifyItemChanged(position + 1, "FooterBindingModel.favourCount");
            feedAdapter.notifyItemChanged(position + 1, "FooterBindingModel.commentCount");
        }
    }

    /**
     * Does nothing outside normal mode; otherwise it releases players, scrolls to the top, shows
     * the spinner, restarts paging and loads after 500 ms.
     */
    public void refreshFeed() {
        if (isNotLoggedIn() || isYoungMode()) {
            return;
        }
        FeedPlayerManager.releaseAll();
        if (recyclerView != null) {
            // 滚动到顶部
            recyclerView.scrollToPosition(0);
        }
        setRefreshingAsync(true);
        if (loadMoreListener != null) {
            loadMoreListener.reset();
        }
        if (presenter != null && feedAdapter != null) {
            if (uiHandler != null) {
                uiHandler.postDelayed(FollowFeedFragment.this::reloadFromTop, 500);
            }
        }
    }

    private void reloadFromTop() {
        ((FollowFeedPresenter) presenter).loadFeed(FollowFeedFragment.this.getContext(), true, feedAdapter.getItemCount() > 0);
    }

    /**
     * Posting to the refresh layout runs the change after the calls already queued on it, and does
     * nothing before showNormalState has created the layout.
     */
    public void setRefreshingAsync(final boolean refreshing) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.post(() -> setRefreshingState(refreshing));
    }

    private void setRefreshingState(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }


    public void onStoryAttached(final int parentPosition, ViewGroup container, final VideoStory story) {
        onStoryBound(parentPosition, container, story);
    }

    /**
     * Autoplay is skipped while the list is still moving, and otherwise runs 100 ms later so the
     * layout can settle; the flag is passed to the scroll listener's autoPlay.
     */
    public void loadFeedDelayed(final boolean autoLoadMore) {
        if (!isScrolling()) {
            recyclerView.postDelayed(() -> setFooterLoading(autoLoadMore), 100);
        }
    }

    private void setFooterLoading(boolean autoLoadMore) {
        exposureHelper.autoPlay(recyclerView, autoLoadMore);
    }


    /**
     * Must run before resumeOrRefresh, which does nothing without a player controller.
     */
    private void initVideoFeed() {
        FeedPlayerManager.init(getContext());
    }

    /**
     * Starts playback of the chosen bean in the found container; forward is passed through from
     * the scroll listener.
     */
    private void dispatchVideoBind(int parentPosition, ViewGroup container, BBQPageBean currentBean, boolean isForward) {
        if (FeedPlayerManager.playerController != null) {
            FeedPlayerManager.playerController.prepareAndPlay(container, currentBean, isForward);
        }
    }

    private void onStoryBound(final int parentPosition, ViewGroup container, VideoStory story) {
        FeedPlayerController playerController = FeedPlayerManager.playerController;
    }

    /**
     * Shows a bean in a container without the prepare step used by dispatchVideoBind.
     */
    public void dispatchVideoShown(int parentPosition, ViewGroup container, BBQPageBean currentBean) {
        if (FeedPlayerManager.playerController != null) {
            FeedPlayerManager.playerController.show(container, currentBean);
        }
    }

    private void onLoadMoreRequested() {
        notifyPageChanged(0);
    }

    /**
     * Forwards the mode to the controller when one exists.
     */
    public void notifyPageChanged(int mode) {
        if (FeedPlayerManager.playerController != null) {
            FeedPlayerManager.playerController.setPlayerMode(mode);
        }
    }

    /**
     * Pauses tracking and tears down the player manager with the views; onDestroy then drops the
     * remaining listeners.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getTracker().pause();
        FeedPlayerManager.destroy();
    }

    /**
     * Removes the account listener, all pending handler work and the collect-action registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountListener != null) {
            AccountService.getInstance().removeAccountChangedListener(accountListener);
        }
        clearHandlerMessages();
        if (!TextUtils.isEmpty(collectKey)) {
            InteractiveManager.getInstance().unregisterByKey(collectKey);
        }
    }

    /**
     * Page-view event reported by the statistics helper; getArgs adds a second argument of "1" or
     * "2" from FollowFeedLoader.
     */
    @Override
    public String getEventId() {
        return "bbq.follow.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "follow";
    }

    @Override
    public String[] getArgs() {
        return new String[]{"", FollowFeedLoader.isEnabled() ? "1" : "2"};
    }

    @Override
    public boolean isTrack() {
        return true;
    }

    /**
     * Offset 0 puts the row at the top of the list; negative positions and a missing layout
     * manager are ignored.
     */
    public void scrollToPosition(int position) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null && position >= 0) {
            ((SpeedyLinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * getGroupRange maps an item to its card group and first gives the card's top row; after
     * scrolling there, the row below it is rebound 100 ms later with the progress payload, and
     * autoplay re-runs.
     */
    public void scrollToStory(final int itemPosition, final int progress) {
        final Pair<Integer, Integer> range = feedAdapter.getGroupRange(itemPosition);
        if (range == null || range.first == null) {
            return;
        }
        final int parentPosition = range.first;
        scrollToPosition(parentPosition);
        if (recyclerView != null) {
            recyclerView.postDelayed(() -> insertPlayPosition(parentPosition, progress), 100);
        }
        loadFeedDelayed(false);
    }

    private void insertPlayPosition(int parentPosition, int progress) {
        feedAdapter.notifyItemChanged(parentPosition + 1, progress);
    }

    public ViewGroup getHeaderContainer() {
        return exposureHelper.getContainer(recyclerView);
    }

    public boolean isScrolling() {
        return recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * The follow overlay lives on the row after the group's first row, which receives a (progress,
     * isFollow) payload.
     */
    public void notifyFollowState(int itemPosition, int progress, boolean isFollow) {
        final Pair<Integer, Integer> range = feedAdapter.getGroupRange(itemPosition);
        if (range == null || range.first == null) {
            return;
        }
        final int parentPosition = range.first;
        feedAdapter.notifyItemChanged(parentPosition + 1, Pair.create(progress, isFollow));
    }

    /**
     * Unlike the group-based helpers, this rebinds the given row itself with a (progress, true)
     * payload.
     */
    private void notifyItemChanged(Integer parentPosition, Integer progress) {
        feedAdapter.notifyItemChanged(parentPosition, Pair.create(progress, true));
    }

    /**
     * A null bitmap is ignored; otherwise the row after the group start receives a (progress,
     * bitmap) payload.
     */
    public void updateCoverBitmap(int itemPosition, int progress, Bitmap coverBitmap) {
        if (coverBitmap == null) {
            return;
        }
        final Pair<Integer, Integer> range = feedAdapter.getGroupRange(itemPosition);
        if (range == null || range.first == null) {
            return;
        }
        final int parentPosition = range.first;
        feedAdapter.notifyItemChanged(parentPosition + 1, Pair.create(progress, coverBitmap));
    }

    public LinearLayoutManager getLinearLayoutManager() {
        if (recyclerView != null) {
            return (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        return null;
    }

    /**
     * Resumes the "follow" tracker on first use and returns the same instance after that.
     */
    public PageLoadTracker getTracker() {
        if (statsTracker == null) {
            statsTracker = PageLoadTracker.resume("follow");
        }
        return statsTracker;
    }

    /**
     * Only a HomeFirstTabFragment parent is updated; any other parent is left alone.
     */
    private void refreshParentHome() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HomeFirstTabFragment) {
            ((HomeFirstTabFragment) parentFragment).updateUserInputState();
        }
    }

    private static void ignoreError(Throwable throwable) {
    }

    /**
     * Reads live account and teen state, not the cached flags.
     */
    public boolean isNormalMode() {
        return !isNotLoggedIn() && !isYoungMode();
    }

    /**
     * Any user id of zero or below counts as logged out.
     */
    private boolean isNotLoggedIn() {
        return AccountService.getInstance().getUserId() <= 0L;
    }

    private boolean isYoungMode() {
        return TeensModeManager.getInstance().isTeensEnabled();
    }

    /**
     * 未登录 -> 登录青少年模式
     */
    private void switchToYoungMode() {
        isLoggedOutMode = false;
        isYoungMode = true;
        showYoungModeState(rootView);
    }

    /**
     * 青少年模式中 -> 退出登录
     */
    private void switchToNotLoggedIn() {
        isLoggedOutMode = true;
        isYoungMode = false;
        showNotLoginState(rootView);
    }

    /**
     * 未登录 -> 登录正常模式
     */
    private void switchToNormal() {
        isLoggedOutMode = false;
        isYoungMode = false;
        showNormalState(rootView);
        // Called after showNormalState, because it needs the newly built list and adapter.
        resetNormalViews();
    }

    /**
     * 正常模式中 -> 退出登录
     */
    private void switchFromNormalToNotLoggedIn() {
        isLoggedOutMode = true;
        isYoungMode = false;
        // Stops the list, listeners and player before the login prompt replaces the feed.
        releaseNormalViews();
        showNotLoginState(rootView);
    }

    /**
     * 青少年模式中 -> 退出青少年模式
     */
    private void switchFromYoungToNormal() {
        isLoggedOutMode = false;
        isYoungMode = false;
        showNormalState(rootView);
        // Same order as switchToNormal: views first, then player, load and listeners.
        resetNormalViews();
    }

    /**
     * 正常模式中 -> 进入青少年模式
     */
    private void switchFromNormalToYoung() {
        isLoggedOutMode = false;
        isYoungMode = true;
        // Releases the feed before the teen screen is shown, so playback and account callbacks
        // stop first.
        releaseNormalViews();
        showYoungModeState(rootView);
    }

    /**
     * Order matters: the player manager must exist before resumeOrRefresh checks the controller,
     * and listeners are registered last on the new views.
     */
    private void resetNormalViews() {
        initVideoFeed();
        resumeOrRefresh();
        registerListeners();
    }

    /**
     * Detaches the list from its parent, clears the adapter's data, removes listeners and destroys
     * the player manager.
     */
    private void releaseNormalViews() {
        if (recyclerView != null) {
            ViewParent parent = recyclerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(recyclerView);
            }
        }
        if (feedAdapter != null) {
            feedAdapter.clearData();
        }
        unregisterListeners();
        FeedPlayerManager.destroy();
    }

    /**
     * When the presenter allows the friend guide, it marks the guide shown and plays the appear
     * animation; at its end, all listeners are removed so the disappear animation
     * "tips_disappear.json" plays once without triggering itself again. Otherwise tipShown is set
     * so later onRetry calls skip scheduling.
     */
    private void playTipAnimation() {
        if (!tipShown && importTipView != null && ((FollowFeedPresenter) presenter).shouldShowFriendGuide()) {
            ((FollowFeedPresenter) presenter).markFriendGuideShown();
            importTipView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 播放结束后切换为消失动画
                    importTipView.removeAllAnimatorListeners();
                    importTipView.setAnimation("tips_disappear.json");
                    importTipView.playAnimation();
                }
            });
            // Lottie load failures are passed to a handler that does nothing with them.
            importTipView.setFailureListener(error -> ignoreError(error));
            importTipView.playAnimation();
        } else {
            tipShown = true;
        }
    }

    /**
     * Reports the isResumed flag, which is set by onRetry and cleared by onLoadMore.
     */
    public boolean isInForeground() {
        return isResumed;
    }
}
