/*
 * Shows one video, or an interactive video made of several pages, in a fragment with a stateful
 * loading, error and content layout. The params read from the arguments set the mode, the video id
 * and any pages passed in, and onViewReady then either shows the first page, fetches interactive
 * info for a video id, or shows the error state. A single PagePlayerView is created lazily, placed
 * in the video container and rebound for each page shown, while a child
 * InteractiveControlPanelFragment gets progress, pages and lifecycle updates. Resume and pause
 * play or pause the player and start or stop watching the network.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.interactive.bean.InteractiveInfoBean;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.storage.InvokerSinglePlayerParam;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.lib.image.ImageLoader;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.StaticImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 播放单视频数据, 支持交互视频
 */
public class SinglePlayerFragment extends StateFragment {

    private ViewGroup videoContainer;
    private StaticImageView coverView;
    // 播放器相关
    private PagePlayerView playerView;
    /**
     * Handed to every PagePlayerView this fragment creates.
     */
    private PlaybackOptions playerState = new PlaybackOptions();

    /**
     * Copied from the params' videoType; onViewReady and the retry click branch on it.
     */
    private int mode;
    private long svid; // 视频id, 0表示未设置
    /**
     * The page at index 0 is always treated as the current page.
     */
    private List<BBQPageBean> pages = new ArrayList<>();

    private InvokerSinglePlayerParam playerParams; // 记录传入的数据

    public static SinglePlayerFragment newInstance(Bundle args) {
        SinglePlayerFragment fragment = new SinglePlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SinglePlayerFragment newInstanceFromParam(InvokerParam param) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("singlePlayerParams", param);
        return SinglePlayerFragment.newInstance(bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_single_player;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (stateLayout != null) {
            stateLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry only reloads in mode 1, and only when a video id can be resolved.
                    if (1 != mode) {
                        return;
                    }
                    long currentSvid = currentSvid();
                    if (currentSvid > 0) {
                        loadInteractiveInfo(currentSvid, true);
                    }
                }
            });
        }
    }

    @Override
    protected void onArgumentsRead(Bundle arguments) {
        super.onArgumentsRead(arguments);
        // Without this key, or with a null value, playerParams stays null and the hosting activity
        // is finished.
        if (arguments.containsKey("singlePlayerParams")) {
            this.playerParams = arguments.getParcelable("singlePlayerParams");
        }

        if (this.playerParams == null) {
            finishActivity();
        } else {
            mode = this.playerParams.videoType;
            svid = this.playerParams.svid;
            // The passed list replaces any existing pages; a null list leaves pages empty.
            if (this.playerParams.videoList != null) {
                pages.clear();
                pages.addAll(this.playerParams.videoList);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        coverView = (StaticImageView) view.findViewById(R.id.video_cover);
        videoContainer = (ViewGroup) view.findViewById(R.id.video_view);

        // 构造控制器
        getChildFragmentManager().beginTransaction()
                .replace(R.id.player_controller, createControlPanel(), "controlPanel")
                .commit();
    }

    @Override
    protected void onViewReady() {
        BBQPageBean currentPage = currentPage();
        // In mode 0 or 11 only a page passed in can be shown, with no request. Other modes show a
        // passed page at once and fetch interactive info without autoplay, or else fetch by svid
        // with autoplay. For example, mode 1 with no pages and svid 42 calls
        // loadInteractiveInfo(42, true), and with svid 0 it shows the error state.
        if (0 == mode || 11 == mode) {
            if (currentPage != null && currentPage.originParam != null) {
                // 单页模式
                showPage(currentPage);
            } else {
                // 出错
                showError();
            }
        } else if (currentPage != null && currentPage.originParam != null) {
            showPage(currentPage);
            loadInteractiveInfo(currentPage.originParam.mSvid, false);
        } else if (svid > 0) {
            loadInteractiveInfo(svid, true);
        } else {
            showError();
        }
    }

    // 返回列表中的第一个视频, 没有则返回null
    public BBQPageBean currentPage() {
        return pages != null && pages.size() > 0 ? pages.get(0) : null;
    }

    /**
     * A positive svid from the params takes priority over the first page's id; with neither, this
     * returns 0, which callers treat as no video.
     */
    public long currentSvid() {
        if (svid > 0) {
            return svid;
        }
        BBQPageBean page = currentPage();
        if (page != null && page.originParam != null) {
            return page.originParam.mSvid;
        }
        return 0;
    }

    public void showPage(BBQPageBean bbqPageBean) {
        // Progress is reset before the new page is bound, so the panel doesn't show the old page's
        // position.
        updateProgress(0, 0);
        updateCover(bbqPageBean);
        bindPlayer(bbqPageBean);
    }

    private void updateCover(BBQPageBean bbqPageBean) {
        if (bbqPageBean == null || bbqPageBean.originParam == null) {
            return;
        }

        float coverRatio = 0.0f;
        try {
            // Width is turned into a float so the ratio is not truncated by integer division.
            coverRatio = bbqPageBean.originParam.coverWidth * 1.0f / bbqPageBean.originParam.coverHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers wider than 9:14 (about 0.643) are fitted whole and narrower ones are cropped to
        // fill. For example, 1080x1080 gives 1.0 and FIT_CENTER, while 720x1280 gives 0.5625 and
        // CENTER_CROP. A ratio of 0, from a zero width, also crops.
        if (0 != coverRatio && coverRatio > (9f / 14f)) {
            coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        } else {
            coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }
        // 占位图
        if (!TextUtils.isEmpty(bbqPageBean.originParam.coverUrl)) {
            // Dimensions are added to the URL only when both are positive; otherwise the raw URL
            // is loaded.
            String coverUrl = bbqPageBean.originParam.coverWidth > 0 && bbqPageBean.originParam.coverHeight > 0 ?
                    CoordinateFormatter.formatCoordinate(bbqPageBean.originParam.coverWidth,
                            bbqPageBean.originParam.coverHeight, bbqPageBean.originParam.coverUrl) :
                    bbqPageBean.originParam.coverUrl;
            ImageLoader.getInstance().loadWithPlaceholder(coverUrl, coverView, R.drawable.bbq_default_recommend_cover_bg);
        }
    }

    private void bindPlayer(BBQPageBean bbqPageBean) {
        // 创建播放器
        if (bbqPageBean == null || bbqPageBean.originParam == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The player view is built once and then reused; later pages only go through
        // configurePlayer.
        if (playerView == null) {
            playerView = createPlayerView(context);
            playerView.setPlayerOuterListener(new PagePlayerAdapter() {
                @Override
                public void onPlayProgress(long currentPos, int tag, long duration, long bufferPos) {
                    updateProgress(tag, currentPos);
                }

                @Override
                public void onVideoEnd(long resumePos) {
                    // When the video ends, a panel with options shows its option layout and mask,
                    // and without options the player shows its pause view instead.
                    if (controlPanel != null) {
                        if (controlPanel.hasOptions()) {
                            controlPanel.setOptionLayoutVisible(true, true);
                            controlPanel.setMaskVisible(true, true);
                        } else if (playerView != null) {
                            playerView.setPauseViewAnimated(true, false);
                        }
                    }
                }

                @Override
                public int getType() {
                    // Adds type and fromType from the params, or returns 0 when there are none.
                    if (playerParams != null) {
                        return playerParams.type + playerParams.fromType;
                    }
                    return 0;
                }

                @Override
                public boolean canHandle(Object object) {
                    return true;
                }
            });

            // Any player already in the container is destroyed before the container is emptied, so
            // only the new view stays attached.
            if (videoContainer != null && videoContainer.getChildCount() > 0) {
                View view = videoContainer.getChildAt(0);
                if (view instanceof PagePlayerView) {
                    PagePlayerView playerView = (PagePlayerView) view;
                    playerView.destroyPlayer();
                }
                videoContainer.removeAllViews();
            }
            videoContainer.addView(playerView);
        }
        configurePlayer(context, playerView, bbqPageBean);
    }

    private PagePlayerView createPlayerView(Context context) {
        PagePlayerView playerView = new PagePlayerView(context, playerState);
        playerView.setSupportInteractiveVideo(true);
        return playerView;
    }

    private void configurePlayer(Context context, PagePlayerView playerView, BBQPageBean bbqPageBean) {
        if (playerView == null) {
            return;
        }
        // The flag for this media context is cleared before the new bean is bound.
        BitFlagStore.getInstance().clearFlag(playerView.getMediaContext());
        // 非暂停状态
        playerView.setPauseViewState(false);
        // 配置数据
        if (bbqPageBean != null) {
            // Play mode and start index are set on the bean before setVideoBean reads it.
            bbqPageBean.videoParam.action.setActionType(1);
            bbqPageBean.videoParam.action.setActionValue(0);
            playerView.setVideoBean(bbqPageBean);
            startPlayerIfVisible(context, playerView);
        }
        // Danmaku and its container are hidden after every bind, even when the bean is null.
        playerView.setDanmakuVisibility(View.GONE);
        playerView.setDanmakuContainerVisibility(View.GONE);
    }

    private void startPlayerIfVisible(Context context, PagePlayerView playerView) {
        // When the context is an activity that is not on top, the player shows its play error
        // state.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!ForegroundTracker.isTopActivity(activity)) {
                playerView.showPlayError();
                return;
            }
        }
    }

    public void setPlayerVisibility(int tag) {
        if (playerView != null) {
            playerView.play(tag);
        }
    }

    /**
     * 设置播放器的暂停播放
     */
    public void setPlayerState(int action) {
        if (playerView != null) {
            playerView.pause(action);
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Progress is reset on every visibility change, before the show or hide handling.
        updateProgress(0, 0);
        if (visible) {
            onShow();
        } else {
            onHide();
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void showError() {
        super.showError();
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
    }



    @Override
    public void onResume() {
        super.onResume();
        notifyControlPanelResume();
        // Playback resumes with tag 2 unless the panel's option layout is on screen, which keeps
        // the player from running behind the options.
        if (controlPanel == null || !controlPanel.isOptionLayoutVisible()) {
            setPlayerVisibility(2);
        }
        // Network changes go to onNetworkChanged while resumed; onPause cancels the subscription.
        observeNetwork(getContext(), this::onNetworkChanged);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses with the same tag 2 that onResume plays with.
        setPlayerState(2);
        cancelSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is destroyed and the field cleared, so a later bindPlayer would build a new
        // view.
        if (playerView != null) {
            playerView.destroyPlayer();
            playerView = null;
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private InteractiveControlPanelFragment controlPanel;

    @Override
    public void onShow() {
        notifyControlPanelResume();
    }

    @Override
    protected void onHide() {
        if (controlPanel != null) {
            controlPanel.onHide();
        }
    }

    private void notifyControlPanelResume() {
        if (controlPanel != null) {
            controlPanel.refreshInteractiveInfo();
        }
    }

    public void updateProgress(int type, long progress) {
        if (controlPanel != null) {
            controlPanel.setProgress(type, progress);
        }
    }

    private InteractiveControlPanelFragment createControlPanel() {
        // The panel gets a copy of this fragment's arguments, including the player params. The
        // panel is stored in the field before it is returned.
        Bundle args = new Bundle(getArguments());
        controlPanel = new InteractiveControlPanelFragment();
        if (controlPanel.getArguments() != null) {
            controlPanel.getArguments().putAll(args);
        } else {
            controlPanel.setArguments(args);
        }
        return controlPanel;
    }

    public PagePlayerView getPlayerView() {
        return playerView;
    }

    /**
     * 根据视频的query_id查询交互视频信息
     */
    public void loadInteractiveInfo(long svid, boolean autoPlay) {
        BBQPageBean page = currentPage();
        // The query id comes from the current page when there is one; otherwise an empty string is
        // sent.
        String queryId = "";
        if (page != null && page.originParam != null) {
            queryId = page.originParam.queryId;
        }
        ApiServiceFactory
                .create(InteractiveInfoApi.class)
                .getInteractiveInfo(svid, queryId)
                .enqueue(new ApiCallback<InteractiveInfoBean>() {
                    @Override
                    public void onDataSuccess(InteractiveInfoBean data) {
                        handleInteractiveInfo(data);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors reach the screen only with autoPlay, since without it the page
                        // passed in is already showing.
                        if (autoPlay) {
                            showError();
                        }
                    }

                    public void handleInteractiveInfo(InteractiveInfoBean data) {
                        // A non-null result replaces all pages and is pushed to the panel, which
                        // binds the new first page. Playback switches to that page only when
                        // autoPlay is set.
                        List<BBQPageBean> allPage = VideoResourceUtils.toSortedPages(data);
                        if (allPage != null) {
                            pages.clear();
                            pages.addAll(allPage);
                            if (controlPanel != null) {
                                controlPanel.setPages(pages);
                                BBQPageBean page = currentPage();
                                controlPanel.bindPage(page);
                            }
                        }
                        if (pages != null && pages.size() > 0 && autoPlay) {
                            BBQPageBean page = pages.get(0);
                            if (page != null) {
                                showPage(page);
                            }
                        }
                    }
                });
    }

    @BaseUrl("https://shortvideo.example")
    public interface InteractiveInfoApi {
        @GET("/qing/video/info/ivplayinfo")
        ApiCall<GeneralResponse<InteractiveInfoBean>> getInteractiveInfo(@Query("svid") long svid, @Query("query_id") String queryId);
    }

    /**
     * 网络状态发生变化
     */
    public void onNetworkChanged(NetworkStatus networkStatus) {
        // A toast is shown for any state other than CONNECTED.
        if (networkStatus.state != NetworkInfo.State.CONNECTED) {
            ToastUtils.show(getContext(), R.string.j_player_net_toast, Toast.LENGTH_SHORT);
        }
    }

    public boolean isInteractiveMode() {
        return false;
    }
}
