/*
 * Plays one long video page inside a state layout: it requests the page from a remote endpoint by
 * avid and cid, builds a PagePlayerView for it and hosts a LongVideoControlFragment as its control
 * child. Arguments must hold longVideoParams with a page bean, otherwise the host activity is
 * finished. onViewReady and the retry button call loadVideo, which fetches on an IO thread and
 * applies the result on the main thread through onPageLoaded, setupPlayer and bindPage. Lifecycle
 * callbacks then play, pause, report playback stats and forward progress and visibility to the
 * control panel.
 */
package com.bilibili.bbq.jplayer.longvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.common.BitFlagStore;
import app.common.DensityUtils;
import app.common.ForegroundTracker;
import app.common.FreeDataAdapter;
import app.common.LongVideoControlFragment;
import app.common.MediaPlayerContext;
import app.common.NetworkStatus;
import app.common.PagePlayerAdapter;
import app.common.PagePlayerView;
import app.common.PlaybackStatsReporter;
import app.common.PlaybackOptions;
import app.common.ProgressAdapter;
import com.bilibili.qing.R;
import app.common.StateFragment;
import app.common.StatsAdapter;
import app.common.ToastUtils;
import app.common.VideoResourceUtils;
import app.common.WindowUtils;
import app.common.ZoomLevels;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.evsavo.player.core.video.AspectRatio;
import com.bilibili.bbq.commons.data.longvideo.DashBean;
import com.bilibili.bbq.freedata.FreeDataHelper;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.longvideo.bean.BiliPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerLongVideoParam;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.Response;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class LongVideoFragment extends StateFragment {
    /**
     * Page from the launch parameters; its originParam ids drive loadVideo.
     */
    private BBQPageBean pageBean;
    /**
     * Last page loaded from the endpoint, used for stats in reportPlayback.
     */
    private BiliPageBean biliPage;
    private InvokerLongVideoParam params;

    private LongVideoControlFragment controlPanel;
    /**
     * The same instance is handed to each MediaPlayerContext built by createPlayer.
     */
    private PlaybackOptions playerConfig = new PlaybackOptions();
    private PagePlayerView player;
    private ViewGroup videoContainer;
    /**
     * Back arrow that calls the activity's onBackPressed; it is made visible in the loading and
     * error states.
     */
    private View errorBackView;

    public static LongVideoFragment newInstance(Bundle args) {
        LongVideoFragment fragment = new LongVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_long_video_state;
    }

    @Override
    protected void initViews(View container, Bundle savedInstanceState) {
        super.initViews(container, savedInstanceState);
        errorBackView = container.findViewById(R.id.iv_error_back);
        if (errorBackView != null) {
            errorBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            });
        }
        // Retry reloads with stopPlayer true, so a successful load also builds and binds the
        // player.
        if (stateLayout != null) {
            stateLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVideo(true);
                }
            });
        }
    }

    @Override
    protected void onArgumentsRead(Bundle arguments) {
        super.onArgumentsRead(arguments);
        if (arguments.containsKey("longVideoParams")) {
            params = arguments.getParcelable("longVideoParams");
        }
        // Missing parameters or a missing page bean close the whole host activity, since nothing
        // could be loaded.
        if (params == null) {
            finishHost();
            return;
        }
        pageBean = params.pageBean;
        if (pageBean == null) {
            finishHost();
            return;
        }
    }


    /**
     * avid and cid identify the video, qn takes the requested quality, fnval takes the videoType
     * argument and query_id is passed through.
     */
    @BaseUrl("https://bbq.bilibili.com")
    public interface BiliPageService {

        /*
         * 获取剧集信息
         */
        @GET("/qing/video/bili/page")
        ApiCall<GeneralResponse<BiliPageBean>> requestPage(
                @Query("avid") long videoAid,
                @Query("cid") long cid,
                @Query("query_id") String queryId,
                @Query("qn") int videoQuality,
                @Query("fnval") int videoType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoContainer = (ViewGroup) view.findViewById(R.id.video_view);
        // The panel goes into the player_controller container under the tag controlPanel;
        // createControlPanel also stores it in the field every forwarding method reads.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.player_controller, createControlPanel(), "controlPanel")
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted so the margin is adjusted after the current layout pass, once the window can be
        // inspected.
        videoContainer.post(() -> adjustErrorViewMargin());
    }

    private void adjustErrorViewMargin() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        boolean hasNotch = WindowUtils.hasNotch(activity.getWindow());
        // On a notched window the back arrow moves 20dp lower; each call adds to the current top
        // margin rather than setting a fixed value.
        if (hasNotch) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) errorBackView.getLayoutParams();
            if (lp != null) {
                lp.topMargin = lp.topMargin + DensityUtils.dpToPx(activity, 20.0F);
                errorBackView.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onViewReady() {
        loadVideo(true);
    }

    private void setPageBean(BiliPageBean bean) {
        if (controlPanel != null) {
            controlPanel.setPageBean(bean);
        }
    }

    private void setupPlayer(BiliPageBean pageBean) {
        // A page without its page section is ignored, as is a call after the fragment has lost its
        // context.
        if (pageBean == null || pageBean.page == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The player is created only once; later calls just bind the new page to the existing
        // view.
        if (player == null) {
            player = createPlayer(context);
            player.setPlayerOuterListener(new PagePlayerAdapter() {
                @Override
                public void onPlayProgress(long currentPosition, int playerState, long totalTime, long bufferLength) {
                    forwardProgress(playerState, currentPosition, totalTime);
                }

                @Override
                public int getType() {
                    if (LongVideoFragment.this.params != null) {
                        // The type reported to the player is the sum of the parameter's type and
                        // fromType.
                        return LongVideoFragment.this.params.type + LongVideoFragment.this.params.fromType;
                    }
                    return 0;
                }

                @Override
                public boolean canHandle(Object o) {
                    return true;
                }

                @Override
                public void onVideoEnd(long currentTime) {
                }
            });
            if (videoContainer != null) {
                // An earlier PagePlayerView left in the container is destroyed before the
                // container is cleared, so only this fragment's player remains.
                if (videoContainer.getChildCount() > 0) {
                    View v = videoContainer.getChildAt(0);
                    if (v instanceof PagePlayerView) {
                        ((PagePlayerView) v).destroyPlayer();
                    }
                    videoContainer.removeAllViews();
                }
                videoContainer.addView(player);
            }
        }

        bindPage(context, player, pageBean);
    }

    private PagePlayerView createPlayer(Context context) {
        MediaPlayerContext mediaPlayerContext = new MediaPlayerContext(context, playerConfig,
                new FreeDataAdapter(), new StatsAdapter(), new ProgressAdapter());
        PagePlayerView player = new PagePlayerView(context, mediaPlayerContext);
        playerConfig.aspectRatio = AspectRatio.CENTER_INSIDE;
        player.setSupportInteractiveVideo(true);
        return player;
    }

    private void bindPage(Context context, PagePlayerView player, BiliPageBean pageBean) {
        if (player == null) {
            return;
        }
        // Flags kept in BitFlagStore for this media context are cleared before a new page is
        // bound.
        BitFlagStore.getInstance().clearFlag(player.getMediaContext());
        if (pageBean != null) {
            pageBean.videoParam.action.setActionType(1);
            pageBean.videoParam.action.setActionValue(1);
            player.setVideoBean(pageBean);
            // When the host is not the top activity the player shows its error and true comes
            // back, so the panel gets false for its play icon; otherwise it gets true.
            boolean hasStartPlay = resumeIfVisible(context, player);
            if (controlPanel != null) {
                controlPanel.setPlayIcon(!hasStartPlay);
            }
        }
        // Danmaku and its container are hidden on every bind, whatever the page.
        player.setDanmakuVisibility(View.GONE);
        player.setDanmakuContainerVisibility(View.GONE);
    }

    private boolean resumeIfVisible(Context context, PagePlayerView player) {
        // Only an Activity context is checked; any other context returns false.
        if (context instanceof Activity && !ForegroundTracker.isTopActivity((Activity) context)) {
            player.showPlayError();
            return true;
        }
        return false;
    }

    public void onPlayerStart(int state) {
        if (player != null) {
            player.play(state);
        }
    }

    public void onPlayerStop(int state) {
        if (player != null) {
            player.pause(state);
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Progress is reset to position 0 with total -1 before the panel hears about the
        // visibility change.
        forwardProgress(0, 0L, -1L);
        if (visible) {
            onShow();
        } else {
            onHide();
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (errorBackView != null) {
            errorBackView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError() {
        super.showError();
        if (errorBackView != null) {
            errorBackView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back view is hidden in the content and empty states. onPageLoaded calls showContent on
     * success, so the back view disappears once a page loads.
     */
    @Override
    public void showContent() {
        super.showContent();
        if (errorBackView != null) {
            errorBackView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        if (errorBackView != null) {
            errorBackView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // State 2 is the same value onPause passes to pause, pairing the resume and pause calls.
        onPlayerStart(2);
        // Network observation starts on each resume; onPause calls cancelSubscription.
        observeNetwork(getContext(), this::onNetworkChanged);
    }

    @Override
    public void onPause() {
        super.onPause();
        onPlayerStop(2);
        cancelSubscription();
        // Stats are reported on each pause, after playback has been paused.
        reportPlayback();
    }

    private void reportPlayback() {
        StatsAdapter statsAdapter = null;
        // Each step has its own try, so a missing player, media context or page only prints a
        // stack trace; if the first step fails the report is still attempted with a null adapter.
        try{
            statsAdapter = player.getMediaContext().getPlayer().getReportAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PlaybackStatsReporter.getInstance().reportParams(biliPage.videoParam, statsAdapter, params.type, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.destroyPlayer();
            // Clearing the field means a later setupPlayer would create a new player.
            player = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controlPanel != null) {
            controlPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isControlPanelShown() {
        // True only when a panel exists and its exitFullscreen call returns true.
        return controlPanel != null && controlPanel.exitFullscreen();
    }

    private void finishHost() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onShow() {
        if (controlPanel != null) {
            controlPanel.onShow();
        }
    }

    @Override
    protected void onHide() {
        if (controlPanel != null) {
            controlPanel.onHide();
        }
    }

    public void forwardProgress(int playerState, long currentPosition, long totalTime) {
        if (controlPanel != null) {
            controlPanel.onPlayProgress(playerState, currentPosition, totalTime);
        }
    }

    private LongVideoControlFragment createControlPanel() {
        // Copies this fragment's arguments, so the panel also receives longVideoParams.
        Bundle arguments = new Bundle(getArguments());
        controlPanel = new LongVideoControlFragment();
        // Arguments already present on the new panel are merged with the copy instead of being
        // replaced.
        if (controlPanel.getArguments() != null) {
            controlPanel.getArguments().putAll(arguments);
        } else {
            controlPanel.setArguments(arguments);
        }
        return controlPanel;
    }

    public PagePlayerView getPlayer() {
        return player;
    }

    @SuppressLint("CheckResult")
    public void loadVideo(boolean stopPlayer) {
        if (pageBean == null || pageBean.originParam == null) {
            showError();
            return;
        }
        // Requests the highest zoom level available, with a fixed videoType of 16.
        final int videoQuality = ZoomLevels.getInstance().getMaxLevel();
        final long videoAid = pageBean.originParam.mAvid;
        final long cid = pageBean.originParam.mCid;
        final String query = pageBean.originParam.queryId;
        final long svideoId = pageBean.originParam.mSvid;
        // At least one of avid and cid must be non-zero; when both are zero the error state shows
        // without a request.
        if (videoAid == 0 && cid == 0) {
            showError();
            return;
        }
        // subscribeOn runs fetchPage on the IO scheduler and observeOn delivers the page or error
        // to the main thread, where views are touched.
        Observable.create((ObservableOnSubscribe<BiliPageBean>) emitter ->
            fetchPage(videoAid, cid, query, videoQuality, 16, svideoId, emitter)
        ).observeOn(AndroidSchedulers.mainThread()
        ).subscribeOn(Schedulers.io()
        ).subscribe(page ->
            onPageLoaded(stopPlayer, page),
        error -> ignoreError(error)
        );
    }

    /**
     * Runs on the IO thread and emits the loaded page. A null body, data or page emits a
     * NullPointerException, which ends in showError.
     */
    private void fetchPage(long videoAid, long cid,
                           String queryId, int videoQuality, int videoType, long svideoId, ObservableEmitter<BiliPageBean> emitter) throws Exception {
        // execute is a blocking network call, which is why this runs on the IO thread.
        Response<GeneralResponse<BiliPageBean>> response = ApiServiceFactory.create(BiliPageService.class)
                .requestPage(videoAid, cid, queryId, videoQuality, videoType)
                .execute();
        if (response.body() != null) {
            BiliPageBean biliPage = response.body().data;
            if (biliPage == null || biliPage.page == null) {
                emitter.onError(new NullPointerException());
            } else {
                try {
                    // When the free-data card check passes, each dash video and audio URL is
                    // swapped; any exception here only prints a stack trace and the page keeps its
                    // original URLs.
                    if (FreeDataHelper.isUnicomCardOrder(getContext())) {
                        for (DashBean.VideoBean v : biliPage.page.playUrl.dash.videos) {
                            replaceFreeDataUrl(v);
                        }
                        for (DashBean.VideoBean v : biliPage.page.playUrl.dash.audios) {
                            replaceFreeDataUrl(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The short-video id comes from the launch page, not from the response.
                biliPage.svid = svideoId;
                // videoParam is derived here so onPageLoaded and reportPlayback can use it.
                biliPage.videoParam = VideoResourceUtils.toVideoParamsFromPage(biliPage);
            }
            // A detached fragment gets no emission at all.
            if (getContext() == null || isDetached()) {
                return;
            }
            emitter.onNext(biliPage);
        } else {
            emitter.onError(new NullPointerException());
        }
    }

    private void onPageLoaded(boolean stopPlayer, BiliPageBean page) throws Exception {
        // Late results for a detached fragment are dropped so no views are touched after it
        // leaves.
        if (getContext() == null || isDetached()) {
            return;
        }
        showContent();
        // Stores the emitted page in the biliPage field on the main thread and uses it.
        this.biliPage = page;
        setPageBean(page);
        // With stopPlayer false only the control panel receives the new page; the player is
        // neither built nor rebound.
        if (stopPlayer) {
            forwardProgress(0, 0L, -1L);
            setupPlayer(page);
        }
    }

    /**
     * Any error, including the NullPointerException from fetchPage, shows the error state unless
     * the fragment is detached.
     */
    private void ignoreError(Throwable error) throws Exception {
        if (getContext() == null || isDetached()) {
            return;
        }
        showError();
    }

    private void replaceFreeDataUrl(DashBean.VideoBean videoBean) {
        if (videoBean != null) {
            String newUrl = FreeDataHelper.fetchFreeDataUrl(getContext(), videoBean.baseUrl);
            // An empty or null replacement keeps the original base URL.
            if (!TextUtils.isEmpty(newUrl)) {
                videoBean.baseUrl = newUrl;
            }
        }
    }

    public void onNetworkChanged(NetworkStatus status) {
        // Any state other than CONNECTED, including CONNECTING, shows a short network toast.
        if (status.state != NetworkInfo.State.CONNECTED) {
            ToastUtils.showResource(getContext(), R.string.j_player_net_toast, Toast.LENGTH_SHORT);
        }
    }
}
