/*
 * Hosts a vertical video pager. It reads an invoker param from its arguments, picks a layout and
 * start position by the param's type, binds a VideoPagerAdapter to a BBQViewPager, and creates a
 * DefaultPlayerHolder once the adapter first reports data. Page selection drives the player, the
 * bottom interaction bar, and loading of earlier and later items near either end. Lifecycle, drag
 * and page-visibility callbacks pause or resume the player, and a PlayStatusManager chosen by page
 * type restores or clears cached play state. Type 2 ("rcmd") uses its own layout, has no bottom
 * bar, does not finish on failure and may show a slide guide during playback.
 */
package com.bilibili.bbq.jplayer.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import core.ActivityPageHost;
import core.DefaultPlayerHolder;
import app.common.ErrorLogger;
import core.ListDataStore;
import com.evsavo.player.leaf.res.MediaResource;
import core.MultipleStatusFragment;
import core.NetworkEvent;
import core.PageBeanConverter;
import core.PageFragment;
import core.PageListener;
import core.PageLoader;
import core.PageViewManager;
import core.PermissionHost;
import core.PlayRecorder;
import core.PlayStatusManager;
import core.PlayablePagerAdapter;
import core.PlayerCallback;
import com.bilibili.bbq.editor.capture.nvscontroller.PlayerController;
import core.PlayerHolder;
import com.bilibili.qing.R;
import core.SlideGuideWindow;
import core.TaskManager;
import app.common.ToastUtils;
import com.bilibili.bbq.jplayer.adapter.VideoPagerAdapter;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.jplayer.activity.PlayVideoActivity;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerBaseParam;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam;
import com.bilibili.bbq.jplayer.storage.InvokerViewPageParam;
import com.bilibili.bbq.jplayer.widget.DefaultBottomLayout;
import com.bilibili.bbq.jplayer.widget.PageScrollHelper;
import com.bilibili.bbq.jplayer.widget.SlideLayout;
import com.bilibili.bbq.jplayer.widget.TabPaddingView;
import com.bilibili.bbq.jplayer.widget.draggableView.DraggableLayout;
import com.bilibili.bbq.jplayer.widget.draggableView.DraggableListener;
import com.bilibili.bbq.jplayer.widget.viewpage.BBQViewPager;
import com.bilibili.bbq.jplayer.widget.viewpage.DoveViewPager;

import java.io.IOException;

import retrofit2.HttpException;

import tv.danmaku.android.log.BLog;

public class VideoViewPageFragment extends MultipleStatusFragment implements PlayerCallback, ActivityPageHost, PageFragment, DraggableListener {

    private static final String TAG = "VideoViewPageFragment";
    /**
     * Created in setupViewPager during onContentViewCreated. It is null before then, which is why
     * most methods check it.
     */
    protected VideoPagerAdapter pagerAdapter;
    /**
     * Created only from a runnable posted after the adapter's first data change, so it stays null
     * during initial loading and every player call checks it.
     */
    protected PlayerHolder player;

    protected Bundle arguments;
    protected InvokerParam invokerParam;
    protected BBQViewPager viewPager;
    private SlideLayout slideLayout;

    @Nullable
    private DefaultBottomLayout bottomLayout;
    private PageListener pageChangeListener;
    /**
     * {@link InvokerParam#type}
     */
    private int pageType;
    /**
     * 播放页面布局
     */
    private int layoutResId;

    private PlayStatusManager statusManager;

    /**
     * Each listener is stored as a field so the same instance can be passed in several places.
     */
    private PageLoader.OnLoadErrorListener pageLoadListener = e -> onLoadError(e);
    private BBQViewPager.NotificationListener notificationListener = () -> refreshNetworkToast();
    /**
     * Kept as a field so onDestroyView can remove the exact instance that setupViewPager added.
     */
    private PlayablePagerAdapter.ProgressListener progressListener = this::onProgressUpdate;
    /**
     * Bound to the looper of the thread that constructs the fragment; onDestroyView clears all of
     * its queued messages.
     */
    private Handler handler = new Handler();

    /**
     * When true, finishHostIfNoData closes the activity. loadArguments sets it to false for type
     * 2, but the missing-data checks that run earlier in loadArguments still see true.
     */
    public boolean finishOnFailure = true;

    /**
     * The page the pager opens on. resolveInitPosition sets it, and setupViewPager reads it.
     */
    protected int initPosition = 0;

    // 当前网络状态
    private NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
    // 列表是否可见
    private boolean active = true;

    /**
     * Becomes true once the guide is queued or known to be unneeded, so the permission check in
     * onPlayProgress stops after that.
     */
    private boolean slideGuideShown = false;
    private PageScrollHelper pageScrollHelper = new PageScrollHelper();

    public static VideoViewPageFragment newInstanceFromBundle(@Nullable Bundle arguments) {
        VideoViewPageFragment instance = new VideoViewPageFragment();
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * 指定初始化播放位置的视频Fragment
     *
     * @param data 播放参数
     * @return
     */
    public static VideoViewPageFragment newInstance(@Nullable InvokerParam data) {
        // Stores the param under "currentVideoData", the same key that loadArguments and each
        // VideoFragment read.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("currentVideoData", data);
        return VideoViewPageFragment.newInstanceFromBundle(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        // getStatusManager is first called here, after loadArguments sets pageType. The manager
        // picked then is kept for the fragment's lifetime.
        boolean hasCache = PlayStatusManager.hasCache(getActivity() == null ? null : getActivity().getIntent().getExtras());
        // 没有缓存
        if (!hasCache) {
            // When the launching intent carries no cache, the manager is cleared before the data
            // observer later calls restore.
            getStatusManager().clear();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bbq_fragment_multiple_status;
    }

    @Override
    protected void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);
        // Retry requests both earlier and later data; failures from loadMore come back through
        // onLoadError.
        statusView.setOnRetryClickListener(v -> {
            if (pagerAdapter != null) {
                pagerAdapter.loadPrevious();
                pagerAdapter.loadMore(pageLoadListener);
            }
        });
        statusView.setContentViewResId(layoutResId);
        statusView.showContent();
        // Loading stays on screen until the adapter's first data change, whose observer switches
        // back to content.
        statusView.showLoading();

        slideLayout = contentView.findViewById(R.id.slide_layout);

        // Only pages that are not type 2 get the bottom bar. For type 2, bottomLayout stays null,
        // and every bottom-bar method checks for that.
        if (2 != pageType) {
            bottomLayout = contentView.findViewById(R.id.attention_bottom);
            bottomLayout.setSlideControlListener(slideLayout);
            // While the bottom panel is open, activity dragging is disabled. On hide, the current
            // page's controls resume and dragging is enabled again.
            slideLayout.setSlideListener(Gravity.BOTTOM, new SlideLayout.OnSlideListener() {
                @Override
                public void onShow() {
                    if (null != bottomLayout) {
                        bottomLayout.onSlideShow();
                        if (getActivity() instanceof PlayVideoActivity) {
                            ((PlayVideoActivity) getActivity()).setDragEnabled(false);
                        }
                    }
                }

                @Override
                public void onDragStart() {
                    if (null != bottomLayout) {
                        bottomLayout.onSlideDragStart();
                    }

                }

                @Override
                public void onHide() {
                    if (null != pagerAdapter) {
                        if (null != pagerAdapter.getCurrentFragment()) {
                            VideoFragment videoFragment = pagerAdapter.getCurrentFragment();
                            videoFragment.resumeControl();
                        }
                    }
                    if (null != bottomLayout) {
                        bottomLayout.onSlideHide();
                    }
                    if (getActivity() instanceof PlayVideoActivity) {
                        ((PlayVideoActivity) getActivity()).setDragEnabled(true);
                    }
                }
            });
        } else {
            // 替换为填充布局
            TabPaddingView paddingView = contentView.findViewById(R.id.tab_padding_view);
            paddingView.setType(6);
        }

        setupViewPager(contentView);
        // Runs after setupViewPager because it needs both bottomLayout and viewPager to be set.
        applyRouterComment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView clears the manager as well, so this covers a fragment destroyed without
        // its view being torn down first.
        getStatusManager().clear();
    }

    /**
     * When the arguments or the param are missing, the activity is finished (finishOnFailure is
     * still true at that point), and pageType and layoutResId keep their default of 0.
     */
    private void loadArguments() {
        arguments = getArguments();
        if (arguments == null) {
            finishHostIfNoData();
            return;
        }
        invokerParam = arguments.getParcelable("currentVideoData");
        if (invokerParam == null) {
            finishHostIfNoData();
            return;
        }
        pageType = invokerParam.type;

        // Type 2 gets the recommend layout and stays open on failure; type 1 and every other type
        // get the default layout.
        switch (pageType) {
            case 2: {
                finishOnFailure = false;
                layoutResId = R.layout.bbq_j_fragment_video_full_recomm;
                break;
            }
            case 1:
            default: {
                layoutResId = R.layout.bbq_j_fragment_video_full_default;
                break;
            }
        }

        resolveInitPosition();
    }

    /**
     * A base param with a previous entry starts at position 1, and without one at 0. A view-page
     * param uses its own initPos, and any other param starts at 0. The method is protected, so
     * subclasses can change the rule.
     */
    protected void resolveInitPosition() {
        if (invokerParam instanceof InvokerBaseParam) {
            final InvokerBaseParam param = (InvokerBaseParam) invokerParam;
            initPosition = param.previous != null ? 1 : 0;
        } else if (invokerParam instanceof InvokerViewPageParam) {
            final InvokerViewPageParam param = (InvokerViewPageParam) invokerParam;
            initPosition = param.initPos;
        } else {
            initPosition = 0;
        }
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getCurrentPosition() {
        return pagerAdapter != null ? pagerAdapter.getCurrentPosition() : 0;
    }

    /**
     * 更新评论互动栏数据
     *
     * @param position 当前fragment位置
     */
    private void updateBottomInfo(int position) {
        // A missing link anywhere in the bean chain lands in the catch. uid and cid then stay 0,
        // and the video id falls back to the router param's svid, or stays 0 for other params.
        if (this.bottomLayout != null) {
            long position_ = 0;
            long uid = 0;
            long csvid = 0;
            try {
                final BBQPageBean bean = pagerAdapter.getPageBean(position);
                position_ = bean.originParam.mSvid;
                uid = bean.originParam.userInfo.mid;
                csvid = bean.videoParam.videoData.cid;
            } catch (Exception e) {
                // 数据不完整时使用路由参数中的视频id
                if (invokerParam instanceof InvokerRouterParam) {
                    position_ = ((InvokerRouterParam) invokerParam).svid;
                }
            }

            this.bottomLayout.setVideoInfo(position_, uid, csvid);
        }
    }

    private void applyRouterComment() {
        // Only a router param whose route is a comment route opens the comment panel. Without a
        // bottom bar (type 2) it does nothing.
        if (invokerParam instanceof InvokerRouterParam) {
            final InvokerRouterParam routerParam = (InvokerRouterParam) invokerParam;
            if (routerParam.route instanceof InvokerRouterParam.RouterComment) {
                final InvokerRouterParam.RouterComment comment = (InvokerRouterParam.RouterComment) routerParam.route;
                if (bottomLayout == null || viewPager == null) {
                    return;
                }
                bottomLayout.showComment(comment.commentId, comment.replyId);
            }
        }
    }

    private void setupViewPager(@NonNull View contentView) {
        viewPager = contentView.findViewById(R.id.view_pager);
        pagerAdapter = createAdapter();
        pagerAdapter.addProgressListener(progressListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new DoveViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrollHelper.onPageScrolled(viewPager, pagerAdapter, position);
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page informs the player, then the external listener, then refreshes
                // the bottom bar, and finally checks both ends for paging.
                if (player != null) {
                    player.onPageSelected(position);
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
                updateBottomInfo(position);
                // Positions 0 to 2 also request earlier data. For example, with 10 items,
                // selecting position 7 or later triggers loadMore because 7 >= 10 - 3.
                if (position <= 2) {
                    pagerAdapter.loadPrevious();
                }
                if (isNearEnd(position)) {
                    // 滑到倒数第3个分页时，触发拉取更多数据
                    pagerAdapter.loadMore(pageLoadListener);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setNotificationListener(notificationListener);
        // One-shot observer: after the first data change it removes itself, so restore,
        // showContent and player creation each happen once.
        pagerAdapter.addDataObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // 尝试使用缓存数据恢复播放进度
                getStatusManager().restore();
                if (pagerAdapter != null) {
                    if (statusView.getViewStatus() != 0) {
                        statusView.showContent();
                    }
                    pagerAdapter.removeDataObserver(this);
                }
                if (viewPager != null) {
                    // Posted to run after the current message. The context check skips player
                    // creation if the fragment has been detached by then.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() == null) {
                                return;
                            }
                            //创建播放器
                            createPlayer();
                            updateBottomInfo(pagerAdapter.getCurrentPosition());
                            // 路由参数，折叠评论面板
                            if (invokerParam instanceof InvokerRouterParam
                                    && ((InvokerRouterParam) invokerParam).route instanceof InvokerRouterParam.RouterComment) {
                                collapseSlide();
                            }
                            // 重置数据
                            if (pageChangeListener != null) {
                                // Always reports position 0, even when initPosition is not 0.
                                pageChangeListener.onPageSelected(0);
                            }
                        }
                    });
                }
            }
        });

        // Loads data, moves the pager to initPosition, then requests earlier items. loadMore runs
        // at once when the start position is within three of the end.
        pagerAdapter.loadData();
        viewPager.setCurrentItem(initPosition);
        pagerAdapter.loadPrevious();

        if (isNearEnd(initPosition)) {
            // initPosition接近末尾时，触发拉取更多数据
            pagerAdapter.loadMore(pageLoadListener);
        }
    }

    /**
     * Protected factory hook. The adapter gets the child fragment manager, so each page's
     * getParentFragment is this fragment, as VideoFragment.getParentPage expects.
     */
    protected VideoPagerAdapter createAdapter() {
        return new VideoPagerAdapter(getChildFragmentManager(), arguments, invokerParam);
    }

    protected void createPlayer() {
        // The holder reads the adapter back from the pager and receives this fragment, which
        // implements PlayerCallback.
        player = new DefaultPlayerHolder(getActivity(), arguments, invokerParam, (PlayablePagerAdapter) viewPager.getAdapter(), this);
    }

    /**
     * Every failure is recorded in the status manager. The error screen appears only for HTTP, I/O
     * or API exceptions while the adapter holds no items, so failures with items already loaded
     * leave the pager in place.
     */
    private void onLoadError(Throwable e) {
        getStatusManager().onLoadError();

        if ((e instanceof HttpException
                || e instanceof IOException
                || e instanceof BiliApiException)
                && pagerAdapter != null
                && pagerAdapter.getDataCount() <= 0) {
            statusView.showError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either code equal to 111 reloads both ends; loadMore gets no error listener here.
        if ((requestCode == 111 || resultCode == 111) && pagerAdapter != null) {
            pagerAdapter.loadPrevious();
            pagerAdapter.loadMore(null);
        }
    }

    public void setPageChangeListener(PageListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public BBQPageBean getPageBean(int position) {
        if (pagerAdapter != null) {
            return pagerAdapter.getPageBean(position);
        }
        return null;
    }

    // 视频播放/暂停
    @Override
    public void onPageVisible() {
        // Marks the page active so that onResume also resumes the player, then calls stop on every
        // page's control panel.
        active = true;
        resumePlayer(2);
        stopAllFragments();
    }

    @Override
    public void onPageInvisible() {
        active = false;
        pausePlayer(2);
    }

    /**
     * The value is passed straight to the holder; every call in this class uses 2.
     */
    public void resumePlayer(int delayMillis) {
        if (player != null) {
            player.resume(delayMillis);
        }
    }

    public void pausePlayer(int delayMillis) {
        if (player != null) {
            player.pause(delayMillis);
        }
    }

    // 没有页面数据时，关闭详情页
    private void finishHostIfNoData() {
        // Reads the current finishOnFailure, so once loadArguments has cleared it for type 2, the
        // activity stays open.
        if (getActivity() != null && finishOnFailure) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if the page was not made inactive by onPageInvisible or a drag. The
        // registration steps below run either way.
        if (active) {
            resumePlayer(2);
        }
        PageViewManager.getInstance().register(this);
        // Network events reach onNetworkChanged only while resumed; onPause unregisters the
        // listener.
        registerNetworkListener(getContext(), this::onNetworkChanged);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer(2);
        PageViewManager.getInstance().unregister(this);
        unregisterNetworkListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records the current bean and its media resource (null if that lookup throws) in
        // PlayRecorder with pageType. Any other exception in this step is logged rather than
        // thrown out of onStop.
        try {
            if (pagerAdapter != null) {
                BBQPageBean pageBean = pagerAdapter.getCurrentBean();
                PlayerController mediaPlayer = player.getPlayerController();
                if (pageBean != null && mediaPlayer != null) {
                    MediaResource mediaResource;
                    try {
                        mediaResource = mediaPlayer.getMediaContext().getPlayerParams().getMediaResource();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        mediaResource = null;
                    }
                    PlayRecorder.getInstance().record(pageBean, mediaResource, pageType, 3);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the status manager and the handler's queue, then releases the adapter and the
        // player, all before super tears down the view.
        getStatusManager().clear();

        handler.removeCallbacksAndMessages(null);
        pagerAdapter.removeProgressListener(progressListener);
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        if (player != null) {
            player.release();
        }
        super.onDestroyView();
    }

    @Nullable
    public PlayerController getMediaPlayer() {
        return player != null ? player.getPlayerController() : null;
    }

    public void collapseSlide() {
        if (slideLayout != null) {
            slideLayout.slide(Gravity.BOTTOM);
        }
    }

    public VideoFragment getCurrentFragment() {
        return pagerAdapter != null ? pagerAdapter.getCurrentFragment() : null;
    }

    public PlayerHolder getPlayer() {
        return player;
    }


    @Override
    public void setToNextItem() {
        BLog.e(TAG, "setToNextItem=");
        if (viewPager != null && pagerAdapter != null) {
            // Moves one item past the current position with a smooth scroll.
            viewPager.setSmoothCurrentItem(pagerAdapter.getCurrentPosition() + 1);
        }
    }

    /**
     * 播放进度回调，按需显示滑动引导
     *
     * @param progress 播放进度
     * @param duration 播放总长度
     */
    @Override
    public void onPlayProgress(long progress, int duration) {
        // The guide is shown only when the permission host asks for it, playback has started, this
        // fragment is visible and the type is 2. If the host does not ask, the activity is told
        // the guide is dismissed and checking stops. If the host asks but another condition fails,
        // the check repeats on later progress.
        if (!slideGuideShown) {
            // This local shadows the field named active; here it holds the guide flag.
            boolean active = PermissionHost.getInstance().needShowGuide();
            if (active && progress > 0 && isVisible() && invokerParam.type == 2) {
                // 播放过程中，显示滑动引导
                SlideGuideWindow window = new SlideGuideWindow(getActivity());
                if (getActivity() instanceof PermissionHost.GuideHost) {
                    ((PermissionHost.GuideHost) getActivity()).onGuideShow();
                }
                window.setOnDismissListener(() -> {
                    if (getActivity() instanceof PermissionHost.GuideHost) {
                        ((PermissionHost.GuideHost) getActivity()).onGuideDismiss();
                    }
                });

                // The window is queued in TaskManager rather than shown directly.
                TaskManager.getInstance().enqueue(window);
                slideGuideShown = true;

                // 标记已经显示过滑动引导
                if (getCurrentFragment() != null
                        && getCurrentFragment().pageBean != null
                        && getCurrentFragment().pageBean.originParam != null) {
                    getCurrentFragment().pageBean.originParam.hasShowSlideGuide = true;
                }
            }

            if (!active) {
                if (getActivity() instanceof PermissionHost.GuideHost) {
                    ((PermissionHost.GuideHost) getActivity()).onGuideDismiss();
                }
                slideGuideShown = true;
            }
        }
    }

    /**
     * 视频数据更新
     *
     * @param data
     */
    public void onVideoChanged(Bundle data) {
        // Replaces the current page's bean with one converted from the "currentVideoData"
        // parcelable. It then posts playCurrent and a page-selected notice so they run after the
        // swap.
        if (data != null && player != null && pagerAdapter != null) {
            final BBQVideoUrlBean.VideoData videoData = data.getParcelable("currentVideoData");
            final BBQPageBean bean = PageBeanConverter.convert(videoData);
            final int currentPos = pagerAdapter.getCurrentPosition();
            pagerAdapter.replacePageBean(currentPos, bean);

            viewPager.post(() -> {
                // Without a page listener, the new video is not started either.
                if (player != null && pageChangeListener != null && pagerAdapter != null) {
                    player.playCurrent();
                    pageChangeListener.onPageSelected(pagerAdapter.getCurrentPosition());
                }
            });
        }
    }

    public void setDanmakuVisible(boolean visible) {
        // Each call also updates VideoFragment's static danmaku default, so later pages inherit
        // the value.
        for (VideoFragment videoFragment : pagerAdapter.getFragments()) {
            videoFragment.setShowDanmaku(visible);
        }
    }

    public void stopAllFragments() {
        if (pagerAdapter != null) {
            for (VideoFragment videoFragment : pagerAdapter.getFragments()) {
                videoFragment.stopControl();
            }
        }
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onPlayResumed() {

    }

    /**
     * 网络状态变化
     *
     * @param event 网络状态
     */
    public void onNetworkChanged(NetworkEvent event) {
        // The state is stored for showNetworkToast. On reconnect, both ends reload only while the
        // status view reports status 3; any other state shows the network toast.
        networkState = event.state;
        if (event.state == NetworkInfo.State.CONNECTED) {
            if (statusView != null && statusView.getViewStatus() == 3 && pagerAdapter != null) {
                pagerAdapter.loadPrevious();
                pagerAdapter.loadMore(pageLoadListener);
            }
        } else {
            ToastUtils.showToast(getContext(), R.string.j_player_net_toast, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 播放进度更新
     *
     * @param progress 进度
     * @param duration 总长度
     */
    void onProgressUpdate(int progress, int duration) {
        // Forwards progress to the player, refreshes header and footer loading without a toast,
        // and stores the duration under the data-list key when one is set.
        if (player != null) {
            player.onProgressUpdate(progress, duration);
        }

        showNetworkToast(false);

        // 记录到缓存
        if (invokerParam instanceof InvokerDataListParam) {
            String key = ((InvokerDataListParam) invokerParam).dataKey;
            if (!TextUtils.isEmpty(key)) {
                ListDataStore.getInstance().put(key, duration);
            }
        }

    }

    /**
     * 显示网络状态Toast
     */
    private void refreshNetworkToast() {
        showNetworkToast(true);
    }

    /**
     * Decides loading from the current bean. Earlier data is requested only for non-type-2 pages
     * the adapter flags, and later data whenever the adapter flags it. A toast appears only when
     * addLoading is true and a load started: the network message if not connected, the data
     * message otherwise.
     */
    private void showNetworkToast(boolean addLoading) {
        if (pagerAdapter == null || viewPager == null) {
            return;
        }

        final BBQPageBean currentBean = pagerAdapter.getCurrentBean();
        boolean shouldShow = false;

        boolean isMasterCache = pagerAdapter.shouldLoadPrevious(currentBean);
        if (pageType != 2 && isMasterCache) {
            viewPager.setHeaderLoading(true);
            pagerAdapter.loadPrevious();
            shouldShow = true;
        } else {
            viewPager.setHeaderLoading(false);
        }

        if (pagerAdapter.shouldLoadMore(currentBean)) {
            viewPager.setFooterLoading(true);
            pagerAdapter.loadMore(pageLoadListener);
            shouldShow = true;
        } else {
            viewPager.setFooterLoading(false);
        }

        if (addLoading && shouldShow) {
            if (networkState != NetworkInfo.State.CONNECTED) {
                // 网络异常提示
                ToastUtils.showToast(getContext(), R.string.j_player_net_toast, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToast(getContext(), R.string.j_player_data_toast, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Back is consumed, returning true, only when the bottom bar is expanded with comments shown.
     */
    public boolean handleBackPressed() {
        // 评论布局隐藏
        if (bottomLayout != null
                && bottomLayout.isExpanded()
                && bottomLayout.isCommentShown()) {
            slideLayout.hide();
            return true;
        }
        return false;
    }

    /**
     * Scrolls to the next item before removing the finished one at its old index. A posted check
     * then plays the new current bean, or finishes the host when none is left.
     */
    public void onPlayCompleted(long duration) {
        if (pagerAdapter != null) {
            int currentPos = pagerAdapter.getCurrentPosition();
            //滑动到下一页
            setToNextItem();
            // 删除已经看完的视频
            pagerAdapter.removePageBean(currentPos);
            moveToNextOrFinish();
        }
    }

    private void moveToNextOrFinish() {
        // 拿不到下一个数据，finished
        viewPager.post(
                () -> {
                    if (pagerAdapter.getCurrentBean() != null) {
                        // 播放下一个
                        player.playCurrent();
                    } else {
                        finishHostIfNoData();
                    }
                }
        );
    }

    @Override
    public void onDragStarted() {
        // Dragging pauses the page as if it had become invisible, and finishing the drag resumes
        // it.
        onPageInvisible();
    }

    @Override
    public void onDragFinished() {
        onPageVisible();
    }

    /**
     * 拖动当前VideoFragment时，直接设置透明度。
     *
     * @param fraction
     */
    @Override
    public void onDragProgress(float fraction) {
        if (getCurrentFragment() != null && getCurrentFragment().getPlayerController() != null) {
            // Fades the controller as the drag grows; for example, a fraction of 0.25 gives alpha
            // 0.75, and 0 leaves it opaque.
            getCurrentFragment().getPlayerController().setAlpha(1 - fraction);
        }
    }

    @Override
    public void onViewSwitched(DraggableLayout layout, View view,int preViewHeight,int nextViewHeight) {

    }
    @Override
    public boolean shouldReport() {
        return true;
    }

    @NonNull
    @Override
    public String getPageId() {
        return null;
    }

    @NonNull
    @Override
    public String getPageName() {
        if (pageType == 2) {
            return "rcmd";
        }
        return "general-player";
    }

    @Override
    public String[] getPageExtras() {
        return new String[0];
    }

    /**
     * Lazily picks the "rcmd" manager for type 2 and the null-keyed one otherwise. The first call
     * fixes the choice, so it must come after loadArguments has set pageType.
     */
    public PlayStatusManager getStatusManager() {
        if (statusManager == null) {
            statusManager = PlayStatusManager.get(pageType == 2 ? "rcmd" : null);
        }
        return statusManager;
    }

    //接近尾部
    private boolean isNearEnd(int current) {
        if (pagerAdapter == null) {
            return false;
        }

        // Near the end means within the last three positions. With 10 items, positions 7, 8 and 9
        // qualify; with 0 items, every non-negative position does.
        return current >= pagerAdapter.getDataCount() - 3;
    }
}
