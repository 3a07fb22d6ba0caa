/*
 * Holds the state of one playback session for a player view: an adapter pipeline, options, a
 * listener, current and pending VideoParams, an optional pair of params, a danmaku controller and
 * a bitmask of flags. A new source is staged with setPendingParams and becomes current only when
 * applyPending accepts it. release frees the pipeline and controller and clears the rest.
 * saveState and restoreState let a view keep these references across that release and bind them
 * again.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import com.evsavo.player.leaf.res.VideoParams;

public class MediaPlayerContext implements PlayerHost {
    /**
     * Static, so all instances share one tag and the last updateTag call wins.
     */
    private static String stateTag;
    private BaseAdapter playerPipeline;
    private PlaybackOptions config;
    private PlaybackCallback listener;
    private VideoParams currentParams, pendingParams;
    private VideoParams[] paramsPair;
    private DanmakuController danmakuController;
    private Context appContext;
    /**
     * Starts as true, and no method in this class changes it.
     */
    private boolean ready = true;

    private boolean testMode = false;

    /**
     * Bit flags; PlayerView uses 2 (player evicted from the pool) and 4 (stopped on purpose).
     */
    int flags = 0;


    public MediaPlayerContext(Context context, PlaybackOptions config, BaseAdapter... playerView) {
        // Keeps the application context rather than the one passed in, so this object does not
        // hold a reference to an Activity.
        appContext = context.getApplicationContext();
        playerPipeline = buildPipeline(playerView);
        this.config = config;
        if (this.config == null) {
            this.config = new PlaybackOptions();
        }

        // Player type 3 turns on testMode, which hasParamsPair needs. The subtitle URL becomes
        // loopback only on the uat or pre channel. If reading the channel throws, the error is
        // printed and subtitleUrl keeps whatever the options held.
        if (this.config.playerType == 3) {
            testMode = true;
            try {
                String appChannel = AppInfo.instance.getChannel();
                if ("uat".equals(appChannel) || "pre".equals(appChannel)) {
                    this.config.subtitleUrl = "127.0.0.1";
                } else {
                    this.config.subtitleUrl = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.config.subtitleUrl = null;
        }
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }


    public void setDanmakuController(DanmakuController controller) {
        this.danmakuController = controller;
    }

    public DanmakuController getDanmakuController() {
        return danmakuController;
    }

    @Override
    public BaseAdapter getPlayer() {
        return playerPipeline;
    }

    public PlayerAdapter getOutput() {
        if (getPlayer() != null) {
            return getPlayer().getPlayerAdapter();
        }
        return null;
    }

    public PlaybackCallback getListener() {
        return listener;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public VideoParams getParams() {
        return currentParams;
    }

    public void setPendingParams(VideoParams params) {
        // A null is ignored, so a staged value can only be dropped by applyPending or
        // clearPending.
        if (params == null) {
            return;
        }
        this.pendingParams = params;
    }

    public void setParamsPair(VideoParams mainParams, VideoParams slaveParams) {
        if (paramsPair == null) {
            // Allocated on first use, then reused and overwritten by later calls.
            paramsPair = new VideoParams[2];
        }
        this.paramsPair[0] = mainParams;
        this.paramsPair[1] = slaveParams;
    }

    public boolean hasParamsPair() {
        // True only in test mode when a non-empty pair array is present, whether from
        // setParamsPair or restoreState.
        return testMode && paramsPair != null && paramsPair.length > 0;
    }

    public VideoParams[] getParamsPair() {
        return paramsPair;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 是否设置了不同的播放源
     */
    boolean applyPending() {
        VideoParams apply = pendingParams;
        // The staged value is consumed even when it is rejected below.
        pendingParams = null;
        if (apply != null) {
            MediaLocation pendingMl = apply.resolve(config);
            MediaLocation currentMl = currentParams == null ? null : currentParams.resolve(config);
            // The source is accepted only if it resolves to a non-empty URL that differs from the
            // current one, or if there is no current one. Example: when pending and current both
            // resolve to the same URL, the method returns false, current stays as it was and the
            // pending value is lost.
            if (pendingMl != null && !TextUtils.isEmpty(pendingMl.getUrl()) &&
                    (currentMl == null ||
                            !pendingMl.getUrl().equals(currentMl.getUrl()))) {
                currentParams = apply;
                if (danmakuController != null) {
                    // The controller's id follows the newly accepted resource.
                    danmakuController.setDanmakuId(currentParams.mediaResource.getId());
                }
                updateTag();
                return true;
            }
        }
        return false;
    }

    protected void clearPending() {
        pendingParams = null;
        // Current is cleared as well, so the next applyPending treats any non-empty URL as a new
        // source.
        currentParams = null;
    }

    public boolean hasFlag(int value) {
        // True if any bit of value is set.
        return (value & flags) != 0;
    }

    public void clearFlag(int value) {
        flags &= ~value;
    }

    @Override
    public void addFlags(int flag) {
        this.flags |= flag;
    }

    @Override
    public PlaybackOptions getConfig() {
        return config;
    }

    /**
     * config, appContext and pendingParams survive this call. Nulling the pipeline and listener is
     * what later lets restoreState apply.
     */
    public void release() {
        if (playerPipeline != null) {
            playerPipeline.release();
            playerPipeline = null;
        }
        if (danmakuController != null) {
            danmakuController.destroy();
            danmakuController = null;
        }
        currentParams = null;
        paramsPair = null;
        flags = 0;
        listener = null;
    }


    public static class MediaPlayerContextState {
        public PlaybackCallback listener;
        public BaseAdapter pipeline;
        DanmakuController.DanmakuState danmakuState = null;
        DanmakuController danmakuController = null;
        VideoParams currentParams = null;
        VideoParams[] paramsPair = null;

        public MediaPlayerContextState(PlaybackCallback listener,
                                       BaseAdapter pipeline,
                                       DanmakuController.DanmakuState danmakuState,
                                       DanmakuController danmakuController,
                                       VideoParams current,
                                       VideoParams[] pair) {
            this.listener = listener;
            this.pipeline = pipeline;
            this.danmakuState = danmakuState;
            this.danmakuController = danmakuController;
            this.currentParams = current;
            this.paramsPair = pair;
        }
    }

    public MediaPlayerContextState saveState() {
        // The state holds the same objects, not copies: the same controller, params and pair
        // array.
        MediaPlayerContextState state = new MediaPlayerContextState(listener, playerPipeline,
                danmakuController != null ? danmakuController.saveState() : null,
                danmakuController,currentParams,paramsPair);
        return state;
    }

    public void restoreState(MediaPlayerContextState state) {
        // Only takes effect on a context whose pipeline and listener are both null, as after
        // release; otherwise the call is silently ignored.
        if (playerPipeline == null && listener == null) {
            this.playerPipeline = state.pipeline;
            this.listener = state.listener;
            this.danmakuController = state.danmakuController;
            if (danmakuController != null) {
                // state.danmakuState is non-null here whenever saveState saw a controller.
                danmakuController.restoreState(state.danmakuState);
            }
            this.currentParams = state.currentParams;
            this.paramsPair = state.paramsPair;
        }
    }

    private BaseAdapter buildPipeline(BaseAdapter[] playerViewArray) {

        // Adapter order: AudioFocusAdapter first, then the caller's adapters in the order given,
        // then PlayerAdapter last.
        AdapterChainBuilder builder = new AdapterChainBuilder().addAdapter(AudioFocusAdapter.class);
        if (playerViewArray != null) {
            for (BaseAdapter item : playerViewArray) {
                builder.append(item);
            }
        }
        builder.addAdapter(PlayerAdapter.class);
        return builder.build();
    }


    private void updateTag() {
        try {
            if (currentParams != null) {
                stateTag = currentParams.getName();
                stateTag = "MediaPlayerContext:" + stateTag;
            } else {
                stateTag = "MediaPlayerContext:";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
