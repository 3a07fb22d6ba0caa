/*
 * Hosts one video player page inside a view: it inflates the player layout, finds the seek bar,
 * loading spinner, pause icon, danmaku and texture containers, and reacts to network changes,
 * progress reports and player lifecycle callbacks. Pausing works through BitFlagStore per
 * mediaContext: pause(flag) adds a flag, and play(flag) removes it and starts only when hasFlag no
 * longer reports one, so the mobile data prompt (flag 0) and other pauses can overlap; flag 4 also
 * shows the pause icon. Progress reports feed a stall detector that toggles the loading spinner,
 * and a 10,000-unit progress bucket that calls onVideoProgress. Player events go to the
 * PlayerEventListener set through setPlayerOuterListener, and destroyPlayer tears down the loader,
 * listener, flags and network subscription.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evsavo.player.core.codec.base.LStatus;
import com.evsavo.player.core.exception.CreateException;
import com.evsavo.player.leaf.res.MediaResource;
import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.jplayer.widget.player.PlayerSeekBar;
import com.bilibili.bbq.utils.misc.ViewAnimations;

public abstract class AbstractPagePlayerView extends PlayerView implements PlaybackCallback {

    /**
     * Last progress bucket reported, as position / 10000; reset to 0 on release and on stop so the
     * next video reports again from its first bucket.
     */
    private long progressSecond;
    /**
     * Connection type captured at the first disconnect, -1 until then; a reconnect restarts
     * playback only on this type or on Wi-Fi.
     */
    private int lastNetworkType = -1;
    /**
     * Window of the last three playing positions used to detect a stall; -1 marks an empty slot,
     * so a window that is not yet full never matches.
     */
    private long[] recentPositions = new long[]{-1, -1, -1};
    /**
     * Created lazily by the first onCommand and reused for every later command.
     */
    MediaPlayerBase resourceLoader;
    /**
     * Set on the first DISCONNECTED report and cleared only when handleNetworkChange restarts
     * playback, so further disconnects before that keep the type from the first one.
     */
    private boolean networkDisconnected = false;
    protected PlayerEventListener playerListener;
    protected ProgressBar loadingBar;
    protected ViewGroup seekBarContainer;
    protected PlayerSeekBar seekBar;
    protected ImageView pauseView;
    protected ViewGroup danmakuContainer;
    protected ViewGroup textureContainer;
    /**
     * Starts as UNKNOWN, so onCommand does not autoplay until a CONNECTED report has arrived.
     */
    protected NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
    protected LayoutInflater inflater;
    /**
     * Running hide animation of the pause icon, or null when none is running.
     */
    private AnimatorSet pauseAnimator;

    static {
        // Runs once when the class loads and fills the shared default title and subtitle from
        // EnvConfig.provider only where they are still empty, so values set earlier are kept.
        if (TextUtils.isEmpty(PlaybackOptions.defaultTitle)) {
            PlaybackOptions.defaultTitle = EnvConfig.provider.getTitle();
        }
        if (TextUtils.isEmpty(PlaybackOptions.defaultSubtitle)) {
            PlaybackOptions.defaultSubtitle = EnvConfig.provider.getSubtitle();
        }
    }

    public AbstractPagePlayerView(Context context) {
        this(context, null);
    }

    public AbstractPagePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPagePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflater = LayoutInflater.from(context);
        // Inflates into this view itself; initViews depends on this having happened first, since
        // it finds every child by id.
        this.inflater.inflate(R.layout.bbq_view_player_layout, this);
        bindActivity(context);
        initViews();
    }

    private void bindActivity(Context context) {
        // Only a NetworkActivity delivers network updates; under any other context networkState
        // stays UNKNOWN.
        if (context instanceof NetworkActivity) {
            ((NetworkActivity) context).observeNetwork(context, this::onNetworkStateChanged);
        }
    }

    private void initViews() {
        this.seekBarContainer = (ViewGroup) findViewById(R.id.seek_bar_controller);
        this.textureContainer = (ViewGroup) findViewById(R.id.texture_view);
        // The seek bar is looked up inside its container; the container starts hidden, as does the
        // pause icon below.
        this.seekBar = (PlayerSeekBar) this.seekBarContainer.findViewById(R.id.seek_bar);
        this.seekBarContainer.setVisibility(View.GONE);
        this.loadingBar = (ProgressBar) findViewById(R.id.player_status_loading);
        this.danmakuContainer = (ViewGroup) findViewById(R.id.danmaku_view);
        this.pauseView = (ImageView) findViewById(R.id.pause_view);
        this.pauseView.setVisibility(View.GONE);
    }

    public void setPlayerOuterListener(PlayerEventListener listener) {
        this.playerListener = listener;
    }

    @Override
    protected ViewGroup getTextureContainer() {
        return this.textureContainer;
    }

    public void onNetworkStateChanged(NetworkStatus netStatus) {
        // Only the first disconnect is recorded; later disconnects before a restart don't
        // overwrite lastNetworkType.
        if (!this.networkDisconnected && netStatus.state == NetworkInfo.State.DISCONNECTED) {
            this.networkDisconnected = true;
            this.lastNetworkType = netStatus.type;
        }

        // Stored before the posted reaction, so onCommand sees the newest state even when that
        // reaction is skipped.
        this.networkState = netStatus.state;

        // The reaction is posted to this view's queue, and only when updateTag() holds and
        // ForegroundTracker reports the app as not in the background.
        if (updateTag() && !ForegroundTracker.isInBackground()) {
            post(() -> {
                handleNetworkChange(netStatus);
            });
        }
    }

    private void handleNetworkChange(NetworkStatus netStatus) {
        // Asks MobileDataGuard whether to show the mobile data prompt; its NetworkPlaybackCallback
        // later either continues playback or shows the paused icon.
        boolean promptShown = MobileDataGuard.tryShowMobilePrompt(getCurrentContext(),
                new NetworkPlaybackCallback());
        // Pauses with flag 0 while the mobile data prompt is shown. onContinuePlay clears that flag
        // again.
        if (promptShown) {
            pause(0);
        }

        // Without a prompt, a paused player resumes by clearing flag 0, which starts it only if no
        // other pause flag remains.
        if (!promptShown && updateTag()) {
            LStatus status = getStatus();

            if (status == LStatus.STATE_PAUSED) {
                play(0);
            } else if ((status == LStatus.STATE_PREPARING || status == LStatus.STATE_ERROR)
                    && networkDisconnected && ForegroundTracker.getTopActivity() == getCurrentContext()
                    && (netStatus.type == lastNetworkType || netStatus.type == ConnectivityManager.TYPE_WIFI)) {
                // A restart applies to a player stuck preparing or in error after a disconnect,
                // when this view's context is the top activity and the network is back on the type
                // recorded at the disconnect or on Wi-Fi. Example: disconnected on mobile data,
                // back on Wi-Fi, restarts; back on another non-Wi-Fi type, does not. Clearing the
                // flag lets the next disconnect be recorded again.
                networkDisconnected = false;
                restartDeferred(false);
            }
        }
    }

    public Context getCurrentContext() {
        return getContext();
    }

    public void play(int flag) {
        // The flag is removed first; start() runs only when hasFlag(mediaContext) is false
        // afterwards, otherwise the player and the pause icon stay as they are.
        BitFlagStore.getInstance().removeFlag(mediaContext, flag);
        Log.d("AbstractPagePlayerView", "play, isNeedPause:" + BitFlagStore.getInstance().hasFlag(mediaContext));
        if (!BitFlagStore.getInstance().hasFlag(mediaContext)) {
            setPauseViewState(false);
            start();
        }
    }

    public void pause(int flag) {
        // Only flag 4 shows the pause icon; other flags, such as 0 from the mobile data prompt,
        // pause without it.
        if (flag == 4) {
            setPauseViewState(true);
        }
        // Recorded before pausing, so resuming needs a play call with this same flag.
        BitFlagStore.getInstance().addFlag(mediaContext, flag);
        super.pause();
    }

    @Override
    public boolean releasePlayer() {
        boolean res = false;
        try {
            // A CreateException counts as a failed release: the icon and the position window are
            // then left as they are, but progressSecond is still reset.
            res = super.releasePlayer();
        } catch (CreateException e) {
            e.printStackTrace();
        }
        if (res) {
            setPauseViewState(false);
            this.recentPositions = new long[]{-1, -1, -1};
        }
        this.progressSecond = 0;
        return res;
    }

    public void setPauseViewState(boolean isPaused) {
        setPauseViewAnimated(isPaused, true);
    }

    public void setPauseViewAnimated(boolean isPaused, boolean showAnimation) {
        if (this.pauseView != null) {
            if (this.pauseAnimator != null) {
                // Cancelling ends the running hide animation, and its end listener hides the icon
                // and restores alpha and scale before the new state is applied.
                this.pauseAnimator.cancel();
            }
            if (isPaused) {
                this.pauseView.setVisibility(View.VISIBLE);
            } else if (showAnimation) {
                // The animated hide fades the icon out while scaling it to 1.5x; the end listener
                // then hides it and puts alpha and scale back to 1 so the next show starts from
                // the normal look.
                this.pauseAnimator = new AnimatorSet();
                this.pauseAnimator.play(ViewAnimations.fade(this.pauseView, 1.0f, 0.0f,
                        200, 0)).with(ViewAnimations.scaleX(this.pauseView,
                        1.0f, 1.5f, 200, 0)).with(
                        ViewAnimations.scaleY(this.pauseView,
                                1.0f, 1.5f, 200, 0));
                this.pauseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AbstractPagePlayerView.this.pauseView.setVisibility(View.GONE);
                        AbstractPagePlayerView.this.pauseView.setAlpha(1.0f);
                        AbstractPagePlayerView.this.pauseView.setScaleX(1.0f);
                        AbstractPagePlayerView.this.pauseView.setScaleY(1.0f);
                        AbstractPagePlayerView.this.pauseAnimator = null;
                    }
                });
                this.pauseAnimator.start();
            } else {
                this.pauseView.setVisibility(View.GONE);
            }
        }
    }

    public void setDanmakuVisibility(int vis) {
        // Each danmaku call does nothing when hasDanmaku() is false.
        if (hasDanmaku()) {
            mediaContext.getDanmakuController().setDanmakuVisibility(vis);
        }
    }

    public void setDanmakuContainerVisibility(int vis) {
        if (hasDanmaku()) {
            mediaContext.getDanmakuController().setContainerVisibility(vis);
        }
    }

    public void notifyRenderer() {
        if (hasDanmaku()) {
            mediaContext.getDanmakuController().resume();
        }
    }

    public void updateDanmakuFrame() {
        if (hasDanmaku()) {
            mediaContext.getDanmakuController().pause();
        }
    }

    public DanmakuView getDanmuView() {
        // Null when there is no media context or danmaku controller, or when the controller's view
        // is not a DanmakuView.
        if (this.mediaContext == null || this.mediaContext.getDanmakuController() == null) {
            return null;
        }
        DanmakuControl danmaku = this.mediaContext.getDanmakuController().getDanmakuView();
        return danmaku instanceof DanmakuView ? (DanmakuView) danmaku : null;
    }

    public void detachDanmaku() {
        if (!updateTag()) {
            return;
        }
        // Runs on the view queue and acts only if the spinner is not yet visible, so
        // reportPeriodically fires once per stall, not once per stalled progress report.
        post(new Runnable() {
            @Override
            public void run() {
                if (AbstractPagePlayerView.this.loadingBar != null && AbstractPagePlayerView.this.loadingBar.getVisibility() != View.VISIBLE) {
                    AbstractPagePlayerView.this.loadingBar.setVisibility(View.VISIBLE);
                    try {
                        StatsAdapter reportAdapter = AbstractPagePlayerView.this.getMediaContext().getPlayer().getReportAdapter();
                        if (reportAdapter != null) {
                            reportAdapter.reportPeriodically();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void releaseContext() {
        // Runs on the view queue; the position window is reset only when the spinner was showing,
        // so after a stall three fresh identical reports are needed before it shows again.
        post(new Runnable() {
            @Override
            public void run() {
                if (AbstractPagePlayerView.this.loadingBar != null && AbstractPagePlayerView.this.loadingBar.getVisibility() != View.GONE) {
                    AbstractPagePlayerView.this.loadingBar.setVisibility(View.GONE);
                    AbstractPagePlayerView.this.recentPositions = new long[]{-1, -1, -1};
                }
            }
        });
    }

    /**
     * Stall detection: while playing past position 200, the newest position goes into the last
     * slot, the window is compared, then shifted left. Three reports of 5000 give [-1,-1,5000],
     * shifted to [-1,5000,5000], then [5000,5000,5000] after the shift, and the third report
     * writes 5000 into slot 2 and matches, which shows the spinner; any other window hides it.
     */
    private void updateLoadingState(long curPositoin, int second) {
        if (!updateTag()) {
            this.recentPositions = new long[]{-1, -1, -1};
        } else if (getStatus() != LStatus.STATE_PLAYING || curPositoin <= 200) {
            releaseContext();
        } else {
            this.recentPositions[this.recentPositions.length - 1] = curPositoin;
            if (this.recentPositions[0] == this.recentPositions[1] && this.recentPositions[0] == this.recentPositions[2] && this.recentPositions[0] != -1) {
                detachDanmaku();
            } else {
                releaseContext();
            }
            // Moves slots 1 and 2 down to 0 and 1; slot 2 keeps its value until the next report
            // overwrites it.
            System.arraycopy(this.recentPositions, 1, this.recentPositions, 0, this.recentPositions.length - 1);
        }
    }

    /**
     * Empty hook for subclasses; called with event 1 on each new progress bucket and with 4 on
     * stop.
     */
    public void onVideoProgress(VideoParams videoParams, int event) {
    }

    private void updateProgressReport(long position, int secondaryPosition) {
        try {
            if (position > 0 && updateTag()) {
                VideoParams params = this.mediaContext.getParams();
                if (params != null) {
                    // Every positive report is stored on the resource as its last position.
                    params.mediaResource.setLastPosition(position);
                }
                // Fires once per 10,000 units: at 25000 the bucket is 2, so if progressSecond was
                // 1 it becomes 2 and onVideoProgress runs, while 29999 in the same bucket does not
                // fire again.
                if (position / 10000 > this.progressSecond) {
                    this.progressSecond = position / 10000;
                    onVideoProgress(params, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressReport(long currentPosition, int secondaryPosition, long duration, long lastSavedPosition, boolean formIncome) {
        try {
            // The listener gets progress first, then the stall check and the progress bucket run;
            // the catch keeps any failure inside this callback.
            if (updateTag() && this.playerListener != null) {
                this.playerListener.onPlayProgress(currentPosition, secondaryPosition, duration, lastSavedPosition);
            }
            updateLoadingState(currentPosition, secondaryPosition);
            updateProgressReport(currentPosition, secondaryPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopped() {
        try {
            long videoId = 0;
            this.progressSecond = 0;
            if (this.playerListener != null && updateTag()) {
                try {
                    // Falls back to id 0 when the media context, params or resource is missing.
                    videoId = getMediaContext().getParams().mediaResource.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.playerListener.onVideoEnd(videoId);
            }
            // Runs with event 4 even when there is no listener.
            onVideoProgress(this.mediaContext.getParams(), 4);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onCompletion() {
        if (this.playerListener != null && updateTag()) {
            this.playerListener.notifyPageEnd();
        }
    }

    @Override
    public boolean onCommand(int commandID, Bundle arg) {
        // The loader type is fixed by the first command: ID 2 gives a SecurityUrlHandler, any
        // other ID a VideoUrlResolver; later commands reuse it whatever their ID.
        if (this.resourceLoader == null) {
            if (commandID == 2) {
                this.resourceLoader = new SecurityUrlHandler();
            } else {
                this.resourceLoader = new VideoUrlResolver();
            }
        }
        int key = 0;
        // native_key_1 is read only for a VideoUrlResolver and stays 0 otherwise; the final copy
        // is the value the prepared callback reports.
        if ((this.resourceLoader instanceof VideoUrlResolver) && arg != null) {
            try {
                key = arg.getInt("native_key_1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final int finalKey = key;
        // Each command replaces the listener, so only the latest command's callbacks reach this
        // view.
        this.resourceLoader.setListener(new MediaPlayerBase.MediaListener() {

            @Override
            public void onPrepared(MediaResource mediaResource) {
                StatsAdapter reportAdapter = AbstractPagePlayerView.this.getMediaContext().getPlayer().getReportAdapter();
                if (reportAdapter != null) {
                    reportAdapter.reportSeek(finalKey, mediaResource.getId());
                }
                if (AbstractPagePlayerView.this.updateTag()) {
                    AbstractPagePlayerView.this.post(this::showError);
                }
            }

            private void showError() {
                ToastUtils.show(AbstractPagePlayerView.this.getContext(), "播放错误！", 0);
            }

            @Override
            public void onError(MediaResource mediaResource) {
                try {
                    // Acts only when the resource is the one currently in the media context,
                    // releasing the player on the view queue; lookups that throw are ignored.
                    if (mediaResource.getId() == AbstractPagePlayerView.this.getMediaContext().getParams().mediaResource.getId()) {
                        AbstractPagePlayerView.this.post(AbstractPagePlayerView.this::releasePlayer);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRelease(MediaResource mediaResource) {
                try {
                    if (mediaResource.getId() == AbstractPagePlayerView.this.getMediaContext().getParams().mediaResource.getId()) {
                        AbstractPagePlayerView.this.post(AbstractPagePlayerView.this::releasePlayer);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Autoplay only on CONNECTED; UNKNOWN, before any network report, counts as not connected.
        boolean autoPlay = NetworkInfo.State.CONNECTED == this.networkState;
        return this.resourceLoader.play(getMediaContext().getParams(), autoPlay, arg);
    }

    @Override
    public void onBuffering() {
        post(this::showPlayError);
        try {
            CrashLogDumper.dumpCrashLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPlayError() {
        ToastUtils.show(getContext(), "播放错误！", 0);
    }

    /**
     * Always true here, so every guard built on it passes unless a subclass overrides it; isReady
     * works the same way.
     */
    public boolean updateTag() {
        return true;
    }

    public boolean isReady() {
        return true;
    }

    @Override
    public void onResume() {
        // On resume, a shown mobile data prompt pauses with flag 0, which the prompt callback's
        // play(0) clears later.
        boolean needPause = MobileDataGuard.checkMobilePrompt(getCurrentContext(),
                new NetworkPlaybackCallback());
        if (needPause) {
            pause(0);
        }
        if (this.playerListener != null) {
            long videoId = 0;
            try {
                videoId = getMediaContext().getParams().mediaResource.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.playerListener.onVideoStart(videoId);
        }
    }

    @Override
    public void onPlayStarted() {
        if (this.playerListener != null) {
            long videoId = 0;
            try {
                videoId = getMediaContext().getParams().mediaResource.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.playerListener.onVideoPause(videoId);
        }
    }

    @Override
    public void onPauseRequested() {
        if (this.playerListener != null) {
            long videoId = 0;
            try {
                videoId = getMediaContext().getParams().mediaResource.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.playerListener.onVideoStop(videoId);
        }
    }

    @Override
    public void setPaused(boolean paused) {

    }

    public void destroyPlayer() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // The loader's listener is cleared before release so its callbacks no longer reach this
        // view during teardown.
        if (this.resourceLoader != null) {
            this.resourceLoader.setListener(null);
            this.resourceLoader = null;
        }
        this.playerListener = null;
        release();
        // Drops every pause flag recorded for this media context.
        BitFlagStore.getInstance().clearFlag(getMediaContext());
        Context context = getContext();
        if (context instanceof NetworkActivity) {
            ((NetworkActivity) context).cancelSubscription();
        }
    }

    /**
     * Receives MobileDataGuard's prompt result: onPausePlay shows the icon without animation, and
     * only when the player is already paused; onContinuePlay clears the flag 0 set when the prompt
     * was shown.
     */
    public class NetworkPlaybackCallback implements MobileDataGuard.PromptListener {

        @Override
        public void onPausePlay() {
            if (AbstractPagePlayerView.this.isPausedState()) {
                AbstractPagePlayerView.this.setPauseViewAnimated(true, false);
            }
        }

        @Override
        public void onContinuePlay() {
            AbstractPagePlayerView.this.play(0);
        }
    }

}
