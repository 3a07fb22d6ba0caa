/*
 * Video view bound to exactly one MediaPlayerContext. It passes player callbacks to that context's
 * adapter pipeline and drives its DanmakuController. Players come from the PlayerPool singleton
 * when the context is ready, and each pooled entry is keyed by the context. When the context has a
 * new source, or the pool evicted and reset this view's player, restartDeferred posts restartNow.
 * restartNow snapshots the context, releases it and rebinds it, then reuses or rebuilds the
 * player. Flag bit 2 marks an eviction and bit 4 marks a deliberate stop, and requestVideoLayout
 * reads both after each start.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsavo.player.core.codec.base.LStatus;
import com.evsavo.player.core.codec.base.MediaPlayerControl;
import com.evsavo.player.core.exception.CreateException;
import com.evsavo.player.core.video.VideoViewWrap;
import com.evsavo.player.leaf.res.MediaResource;
import com.evsavo.player.leaf.res.QMediaResource;
import com.evsavo.player.leaf.res.VideoParams;

public class PlayerView extends BaseVideoView {
    /**
     * Set once by attachContext and cleared by releaseContext or release.
     */
    protected MediaPlayerContext mediaContext;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 播放层中，一旦绑定就是唯一的
     *
     * @param context
     * @return 返回false mediaContext没有成功绑定
     */
    public boolean attachContext(MediaPlayerContext context) {
        // Rejects null and any second binding; the current context must be released before another
        // can be attached.
        if (context != null && this.mediaContext == null) {
            bindContext(context);
            return true;
        }
        Log.e(TAG, "context is null or already has context");
        return false;
    }

    private void bindContext(MediaPlayerContext context) {
        this.mediaContext = context;
    }

    public boolean releasePlayer() throws CreateException {
        // Throws when no context is attached. needReset is true when applyPending accepted a new
        // source. hasSnapshot is true when the player is already on the current params' normal
        // MRL. Either condition leads to a reload and a true return. Example: if the pending
        // source had the same URL and the player already plays that MRL, nothing restarts and the
        // method returns false.
        if (mediaContext == null) {
            throw new CreateException(1100, "MediaContext not attach...");
        }
        boolean needReset = mediaContext.applyPending(),
                hasSnapshot = !needReset &&
                        player != null &&
                        player.getPlayerSource() != null &&
                        mediaContext.getParams() != null &&
                        //使用normalMrl比较。
                        mediaContext.getParams().mediaResource.getNormalMrl().equals(player.getPlayerSource());
        if (needReset || !hasSnapshot) {
            // With a player and pipeline present, the restart is posted to run later. Otherwise
            // the player is set up now, and danmaku and renderer are attached straight away.
            if (hasPlayerAndView()) {
                restartDeferred(false);
            } else {
                initAndPrepare();
                updateDanmakuFrame();
                notifyRenderer();
            }
            return true;
        }
        return false;
    }


    protected void restartDeferred(final boolean force) {
        if (!hasPlayerAndView()) {
            return;
        }
        //隐藏视频画面
        if (videoView != null && videoView.getView() != null) {
            // The surface is hidden at once while the real restart runs later from the view's
            // message queue. force decides whether the earlier play or pause status is applied
            // again.
            videoView.getView().setVisibility(GONE);
        }
        final PlayerView view = PlayerView.this;
        post(() -> view.restartNow(force));
    }

    private void restartNow(final boolean force) {
        PlayerSnapshot snapshot = null;
        try {
            // false keeps the pending and current params, because the restart needs them.
            prepareStop(false);
            // Clearing bit 2 stops requestVideoLayout from scheduling another restart for the same
            // eviction.
            mediaContext.clearFlag(2);
            mediaContext.clearFlag(4);
            // Taken before any release, because releaseContext nulls mediaContext and release
            // clears the context's fields.
            snapshot = requestVideoLayoutOnMain();
            // A dead player is fully released, which also drops its pool entry. A live one is
            // kept, and only the danmaku and context are torn down.
            boolean hasPlayer = player.isAlive();
            if (!hasPlayer) {
                release();
            } else {
                detachDanmaku();
                releaseContext();
            }
            // Binds the same context again; restoreState works here because release has just
            // nulled its pipeline and listener.
            restoreSnapshot(snapshot);
            if (hasPlayer) {
                // A live player is reused, and the video view is recreated only when it has no
                // renderer.
                if (videoView != null && !videoView.hasRenderer()) {
                    try {
                        videoView = createVideoView();
                    } catch (CreateException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                initAndPrepare();
            }
            if (force) {
                applyStatus(snapshot);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //将当前播放器登记到播放器池
        if (mediaContext.isReady() && PlayerPool.getInstance().findKey(mediaContext) == null) {
            if (player != null) {
                PlayerPool.PoolKey key = new PlayerPool.PoolKey(mediaContext);
                PlayerPool.getInstance().putPlayer(key, player);
            }
        }
        updateDanmakuFrame();
        notifyRenderer();
        updateTag();
    }

    private void updateDanmakuFrame() {
        // attach does nothing if the container already holds a danmaku view.
        if (hasDanmaku()) {
            VideoParams params = mediaContext.getParams();
            if (params != null) {
                mediaContext.getDanmakuController().attach(params.mediaResource.getId(), params.startPosition);
            }
        }
    }


    private void prepareStop(boolean clearPending) {
        // Public stop passes true: it marks bit 4 so requestVideoLayout will not revive a
        // deliberately stopped player, and it drops the staged and current params.
        super.stop();
        if (hasPlayerAndView() && clearPending) {
            mediaContext.addFlags(4);
            mediaContext.clearPending();
        }
        if (hasDanmaku()) {
            mediaContext.getDanmakuController().rebuild();
        }
    }

    @Override
    public void stop() {
        prepareStop(true);
    }


    private void applyStatus(PlayerSnapshot snapshot) {
        // Only playing and paused are applied again; any other status leaves the player as
        // restored.
        if (snapshot.status == LStatus.STATE_PLAYING) {
            start();
        } else if (snapshot.status == LStatus.STATE_PAUSED) {
            pause();
        }
    }


    @Override
    public synchronized void setDataSource(MediaResolver manager, PlaybackOptions config) {
        // Pair URLs are written into the resource before the base class receives it.
        applyResources(manager);
        super.setDataSource(manager, config);
        if (hasDanmaku()) {
            mediaContext.getDanmakuController().reload();
        }
    }

    private void applyResources(MediaResolver manager) {
        try {
            // Runs only in test mode with a pair set.
            if (!hasPlayerAndView() || !mediaContext.hasParamsPair()) {
                return;
            }
            VideoParams[] params = mediaContext.getParamsPair();
            if (manager instanceof VideoParams) {
                // Each non-null pair entry's normal MRL goes into the resource's pair URL array at
                // the same index. A resource that is not a QMediaResource stops the loop, and any
                // exception, such as a short array, is printed and ignored.
                for (int i = 0; i < params.length; i++) {
                    VideoParams item = params[i];
                    if (item != null) {
                        MediaResource resource = ((VideoParams) manager).mediaResource;
                        if (!(resource instanceof QMediaResource)) {
                            return;
                        }
                        ((QMediaResource) resource).getPairUrls()[i] = item.mediaResource.getNormalMrl();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean pause() {
        boolean isPaused = super.pause();
        // Danmaku is stopped only when the pause succeeded, but the pipeline is told the result
        // either way.
        if (isPaused && hasDanmaku()) {
            mediaContext.getDanmakuController().stop();
        }
        if (hasPlayerAndView()) {
            mediaContext.getPlayer().onPause(isPaused);
        }
        return isPaused;
    }

    @Override
    public boolean start() {
        // Read before super.start changes the status. Starting again from completed reloads the
        // danmaku instead of resuming it.
        boolean isCompleted = getStatus() == LStatus.STATE_COMPLETED;
        boolean isStarted = super.start();
        if (isStarted) {
            if (hasDanmaku()) {
                if (isCompleted) {
                    mediaContext.getDanmakuController().reload();
                } else {
                    mediaContext.getDanmakuController().start();
                }
            }
        }
        if (hasPlayerAndView()) {
            mediaContext.getPlayer().onStart(isStarted);
        }
        // Runs after every start attempt, whether or not it succeeded.
        requestVideoLayout();
        return isStarted;
    }

    protected void requestVideoLayout() {
        // Restarts only when the pool evicted this player (bit 2), no deliberate stop happened
        // (bit 4 unset) and the player is dead. force is true, so the earlier status is applied
        // again.
        if (mediaContext != null &&
                mediaContext.hasFlag(2) &&
                !mediaContext.hasFlag(4) &&
                player != null && !player.isAlive()
        ) {
            restartDeferred(true);
        }
    }


    @Override
    public boolean seekTo(int msec) {
        // The position before the seek is captured so the pipeline gets both the start and the
        // target.
        long startPoint = getCurrentPosition();
        boolean result = super.seekTo(msec);
        if (hasPlayerAndView()) {
            mediaContext.getPlayer().onProgress(result, startPoint, msec);
        }
        return result;
    }

    @Override
    protected boolean handleMessage(int what, Bundle data) {
        if (hasPlayerAndView()) {
            PlaybackOptions config = mediaContext.getConfig();
            // The pipeline's answer decides whether the message was handled; without a pipeline
            // the result is false.
            return mediaContext.getPlayer().onNativeInvoke(config.playerType, what, data);
        }
        return false;
    }

    @Override
    protected boolean onNativeError(MediaPlayerControl mediaPlayer, int severity, int errorCode, long extra) {
        // Always reports the error as unhandled.
        return false;
    }


    @Override
    protected void seekInternal(long position) {
        if (hasPlayerAndView()) {
            mediaContext.getPlayer().onPlayerEvent(mediaContext.getConfig().playerType, position);
        }
    }

    protected ViewGroup getTextureContainer() {
        return this;
    }


    protected boolean hasDanmaku() {
        return mediaContext != null && mediaContext.getDanmakuController() != null;
    }

    @Override
    protected boolean hasPlayerAndView() {
        // Needs the base checks plus a bound context that still has a pipeline.
        return super.hasPlayerAndView() && mediaContext != null && mediaContext.getPlayer() != null;
    }

    private void notifyRenderer() {
        if (hasPlayerAndView()) {
            PlayerAdapter view = mediaContext.getOutput();
            if (view != null) {
                view.attachPlayer(appContext, this, mediaContext.getParams());
            }
        }
    }

    private void detachDanmaku() {
        if (hasDanmaku()) {
            mediaContext.getDanmakuController().destroy();
        }
    }

    private void releaseContext() {
        if (mediaContext != null) {
            mediaContext.release();
            mediaContext = null;
        }
    }

    private void updateTag() {
        try {
            if (mediaContext != null && mediaContext.getParams() != null) {
                TAG = mediaContext.getParams().getName();
                if (videoView != null) {
                    videoView.setWhichOne(TAG);
                }
                TAG = "PlayerView:" + TAG;
            } else {
                TAG = "PlayerView:";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Removing the pool entry calls entryRemoved, which sets bit 2 on the context and resets
        // the pooled player, before the base release runs. A null context finds no key.
        PlayerPool.getInstance().removeFor(mediaContext);
        super.release();
        detachDanmaku();
        releaseContext();
    }

    @Override
    protected SurfaceTextureWrap createPlayer() throws CreateException {
        if (mediaContext == null) {
            throw new CreateException(1100, "MediaContext not attach...");
        }

        SurfaceTextureWrap player = null;
        // getPlayer returns a cached player or builds one and stores it, trimming least recently
        // used entries past four. If that yields null or throws, a player is built here and put
        // under a new key.
        if (mediaContext.isReady()) {
            PlayerPool.PoolKey key = new PlayerPool.PoolKey(mediaContext);
            try {
                player = PlayerPool.getInstance().getPlayer(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (player == null) {
                player = new SurfaceTextureWrap(mediaContext.getContext(), mediaContext.getConfig(), mediaContext.getParams());
                PlayerPool.getInstance().putPlayer(new PlayerPool.PoolKey(mediaContext), player);
            }
        } else {
            // A context that is not ready gets a player outside the pool.
            player = new SurfaceTextureWrap(mediaContext.getContext(), mediaContext.getConfig(), mediaContext.getParams());
        }
        return player;
    }

    @Override
    public VideoViewWrap createVideoView() throws CreateException {
        // The view is bound to the current player. Both branches use MATCH_PARENT, and centre
        // gravity applies only when the container is a FrameLayout.
        videoView = new VideoViewWrap(getContext(),
                mediaContext.getConfig(),
                new SurfaceListener()
        );
        videoView.bindPlayer(player);
        ViewGroup container = getTextureContainer();
        FrameLayout.LayoutParams layoutParams = null;
        if (container instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        container.addView(videoView.getView(), layoutParams);
        videoView.start();
        return videoView;
    }

    @Override
    protected void onPrepared(MediaPlayerControl player) {
        super.onPrepared(player);
        if (hasPlayerAndView()) {
            mediaContext.getPlayer().onPrepared(player);
        }
    }


    @Override
    protected boolean onError(MediaPlayerControl mediaPlayer, int extra, int errorCode) {
        // The pipeline is notified first, and the base handler then decides the return value.
        if (hasPlayerAndView()) {
            mediaContext.getPlayer().onBufferingUpdate(mediaPlayer, extra, errorCode);
        }
        return super.onError(mediaPlayer, extra, errorCode);
    }

    @Override
    protected void onCompletion(MediaPlayerControl player) {
        // Base completion handling runs before the pipeline is notified.
        super.onCompletion(player);
        if (hasPlayerAndView()) {
            mediaContext.getPlayer().onError(mediaContext.getConfig().playerType, player);
        }
    }

    @Override
    protected void onSeekComplete(MediaPlayerControl player, boolean result) {
        super.onSeekComplete(player, result);
        if (hasPlayerAndView()) {
            mediaContext.getPlayer().onSeek(player, result);
        }
    }

    public MediaPlayerContext getMediaContext() {
        return mediaContext;
    }

    public boolean isCompleted() {
        return (getStatus() == LStatus.STATE_COMPLETED);
    }

    public boolean isPausedState() {
        return (getStatus() == LStatus.STATE_PAUSED);
    }

    public boolean isPlaying() {
        return (getStatus() == LStatus.STATE_PLAYING);
    }

    /**
     * Clock for the danmaku layer; start and current time both return this view's current
     * position.
     */
    public class PlaybackStateProvider implements PlaybackClock {
        @Override
        public long getStartTime() {
            return getCurrentPosition();
        }

        @Override
        public long getCurrentTime() {
            return getCurrentPosition();
        }

        @Override
        public boolean isPlaying() {
            return PlayerView.this.isPlaying();
        }
    }

    /**
     * Carries the saved state, the context object itself and the status, so restartNow can bind
     * the same context again after releasing it.
     */
    public static class PlayerSnapshot {
        MediaPlayerContext.MediaPlayerContextState state;
        MediaPlayerContext context;
        LStatus status;

        public PlayerSnapshot(MediaPlayerContext.MediaPlayerContextState mediaContextState, MediaPlayerContext mediaContext, LStatus status) {
            this.state = mediaContextState;
            this.context = mediaContext;
            this.status = status;
        }
    }


    protected PlayerSnapshot requestVideoLayoutOnMain() {
        // Must be called while a context is bound, before anything releases it.
        return new PlayerSnapshot(mediaContext.saveState(), mediaContext, getStatus());
    }

    protected void restoreSnapshot(PlayerSnapshot snapshot) {
        // An incomplete snapshot is ignored, and mediaContext stays as it was, possibly null.
        if (snapshot == null ||
                snapshot.context == null ||
                snapshot.state == null) {
            return;
        }
        mediaContext = snapshot.context;
        snapshot.context.restoreState(snapshot.state);
    }

}
