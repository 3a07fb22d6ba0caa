/*
 * Keeps a player and its render view inside a FrameLayout and drives them through a small state
 * machine held in state. The expected order is initAndPrepare, which creates both and wires the
 * listeners, then setDataSource, which posts an open, then start, pause, seekTo and stop, and
 * finally release. Player callbacks arrive through the listener fields and move state forward, to
 * PREPARED, COMPLETED or ERROR, and that state gates every public control. Subclasses supply the
 * player and view factories and handle extra messages, native info and seek values.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evsavo.player.core.codec.base.LStatus;
import com.evsavo.player.core.codec.base.MediaPlayerControl;
import com.evsavo.player.core.codec.base.TimedText2;
import com.evsavo.player.core.exception.CreateException;
import com.evsavo.player.core.exception.LException;
import com.evsavo.player.core.video.VideoController;
import com.evsavo.player.core.video.VideoViewWrap;

import tv.danmaku.android.log.BLog;

/**
 * 视图层维护内置播放器
 */
public abstract class BaseVideoView extends FrameLayout {

    protected static String TAG = "PlayerBaseView";
    protected VideoViewWrap videoView = null;
    /**
     * Null until initAndPrepare succeeds and again after release. Most controls check it together
     * with videoView through hasPlayerAndView.
     */
    protected SurfaceTextureWrap player;
    private LStatus state = LStatus.STATE_IDLE;

    public Context appContext;
    /**
     * Updated only by buffering callbacks and reset to 0 on each new open.
     */
    private int bufferPercentage;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context.getApplicationContext();

    }

    protected abstract SurfaceTextureWrap createPlayer() throws CreateException;

    public abstract VideoViewWrap createVideoView() throws CreateException;

    /**
     * Runs only from IDLE with no player, so calling it twice returns false the second time. The
     * player is created first because bindListeners does nothing while player is null. A
     * CreateException from either factory returns false.
     */
    protected boolean initAndPrepare() {
        if (state != LStatus.STATE_IDLE || player != null) {
            return false;
        }
        try {
            player = createPlayer();
            videoView = createVideoView();
            bindListeners(preparedListener, completionListener, errorListener, seekListener, videoSizeListener, infoListener, timedTextListener, sizeChangedListener, eventListener);
            return true;
        } catch (CreateException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void setDataSource(final MediaResolver params, final PlaybackOptions config) {
        // Only an IDLE view with both parts present accepts a source. Any other call is dropped
        // without notice.
        if (hasPlayerAndView() && state == LStatus.STATE_IDLE) {
            // The hash identifies the player that exists now. If release and initAndPrepare run
            // before the posted open executes, the hash changes and the stale open is skipped.
            final int hashcode = player.hashCode();
            post(() -> postOpen(params, config, hashcode));
        }
    }

    private void postOpen(MediaResolver params, PlaybackOptions config, int hashcode) {
        openSource(params, config, hashcode);
    }

    private void openSource(final MediaResolver params, final PlaybackOptions config, final int hashcode) {
        // A hashcode of 0 disables the guard. The guard also has no effect when the player or view
        // is gone, but the later check then blocks the open anyway.
        if (hasPlayerAndView() && hashcode != 0 && hashcode != player.hashCode()) {
            return;
        }
        boolean changeDatasource = false;
        try {
            // True only when the player already has a source and the newly resolved URL differs
            // from it. Any exception while resolving is printed and leaves this false.
            changeDatasource = player != null && player.getPlayerSource() != null && params != null
                    && !player.getPlayerSource().equals(params.resolve(config).getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new open is allowed from IDLE, or from any state when the URL changed. state becomes
        // PREPARING only if prepare does not throw.
        if (hasPlayerAndView() && (state == LStatus.STATE_IDLE || changeDatasource)) {
            bufferPercentage = 0;
            try {
                player.prepare(config, params);
                state = (LStatus.STATE_PREPARING);
            } catch (LException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean pause() {
        // Only PLAYING can pause. state changes before the player call.
        if (hasPlayerAndView() && state == LStatus.STATE_PLAYING) {
            state = (LStatus.STATE_PAUSED);
            player.pause();
            return true;
        }
        return false;
    }

    public boolean start() {
        if (hasPlayerAndView()) {
            // PREPARING, IDLE and ERROR are refused. An ERROR view needs stop or release to get
            // back to IDLE before it can open again.
            if (state == LStatus.STATE_PREPARED || state == LStatus.STATE_PAUSED
                    || state == LStatus.STATE_COMPLETED) {
                // With the mode-three option, replay after completion starts again from position
                // 0.
                if (state == LStatus.STATE_COMPLETED && player.getOptions().isModeThree()) {
                    player.seekTo(0L);
                }
                state = (LStatus.STATE_PLAYING);
                player.start();
                return true;
            }
        }
        return false;
    }

    public Bitmap getLowBitmap() {
        if (isPlayable()) {
            // Returns null until the view has reached a state at or past PREPARED.
            return videoView.captureBitmap(3);
        }
        return null;
    }

    public LStatus getStatus() {
        return state;
    }

    public int getBufferPercentage() {
        if (hasPlayerAndView()) {
            return bufferPercentage;
        }
        return 0;
    }

    public ImageView.ScaleType getScaleType() {
        if (videoView != null) {
            return videoView.getScaleType();
        }
        // CENTER_CROP is reported when there is no view yet.
        return ImageView.ScaleType.CENTER_CROP;
    }

    public long getDuration() {
        if (isPlayable()) {
            return player.getDuration();
        }
        // -1 means not yet playable. seekTo relies on this, because its duration check then fails.
        return -1;
    }

    public long getCurrentPosition() {
        if (isPlayable()) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public boolean seekTo(int position) {
        // Seeking needs a positive duration, so it is refused before preparation and for streams
        // that report 0. A negative position, or an exception from the player, returns false.
        if (hasPlayerAndView() && position >= 0 && getDuration() > 0L) {
            try {
                player.seekTo(position);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //----------------------------------------- 事件监听器------------------------------------------------------------

    private MediaPlayerControl.PreparedListener preparedListener = this::onPrepared;
    /**
     * Each field is wired by its listener type. Buffering goes to onBufferingUpdate, errors to
     * onError, info to onNativeError, timed text to onInfo, and extras to handleMessage and
     * seekInternal.
     */
    private MediaPlayerControl.CompletionListener completionListener = this::onCompletion;
    private MediaPlayerControl.BufferingListener errorListener = this::onBufferingUpdate;
    private MediaPlayerControl.VideoSizeListener videoSizeListener = (mPlayer, width, height, sar_num, sar_den) -> onVideoSizeChanged(mPlayer, width, height, sar_num, sar_den);
    private MediaPlayerControl.ErrorListener infoListener = this::onError;
    private MediaPlayerControl.SeekCompleteListener seekListener = this::onSeekComplete;
    private MediaPlayerControl.InfoListener timedTextListener = this::onNativeError;
    private MediaPlayerControl.TimedTextListener sizeChangedListener = (mp, text) -> onInfo(mp, text);
    /**
     * Extra messages return whatever the subclass's handleMessage returns. Extra long values are
     * passed to seekInternal.
     */
    private MediaPlayerControl.ExtraListener eventListener = new MediaPlayerControl.ExtraListener() {
        @Override
        public boolean onExtra(int what, Bundle extra) {
            return BaseVideoView.this.handleMessage(what, extra);
        }

        @Override
        public void onExtraValue(long info) {
            seekInternal(info);
        }
    };

    protected abstract boolean handleMessage(int what, Bundle extra);

    protected abstract void seekInternal(long info);

    /**
     * 初始化监听器
     */
    private void bindListeners(MediaPlayerControl.PreparedListener prepared,
                               MediaPlayerControl.CompletionListener completion, MediaPlayerControl.BufferingListener bufferingUpdate,
                               MediaPlayerControl.SeekCompleteListener seekComplete, MediaPlayerControl.VideoSizeListener videoSizeChanged,
                               MediaPlayerControl.ErrorListener error, MediaPlayerControl.InfoListener info,
                               MediaPlayerControl.TimedTextListener timedTextListener, MediaPlayerControl.ExtraListener extraListener) {
        // Passing all nulls, as release does, detaches every callback. This only works while
        // player is still set.
        if (player == null) {
            return;
        }
        player.setOnPreparedListener(prepared);
        player.setOnCompletionListener(completion);
        player.setOnBufferingUpdateListener(bufferingUpdate);
        player.setOnSeekCompleteListener(seekComplete);
        player.setOnVideoSizeChangedListener(videoSizeChanged);
        player.setOnErrorListener(error);
        player.setOnInfoListener(info);
        player.setOnTimedTextListener(timedTextListener);
        player.setOnExtraListener(extraListener);
    }

    public void stop() {
        // Returns the view to IDLE so that setDataSource can open again. Without a player or view
        // it does nothing, and state stays as it was.
        if (hasPlayerAndView()) {
            state = LStatus.STATE_IDLE;
            player.stop();
            videoView.stop();
        }
    }

    public void release() {
        // This must run before releasePlayer, since bindListeners returns early once player is
        // null. Detaching first keeps late player callbacks from changing this view's state.
        bindListeners(null, null, null, null, null, null, null, null, null);
        releasePlayer();
        releaseVideoView();
        // Resetting to IDLE lets initAndPrepare build a new player afterwards.
        state = LStatus.STATE_IDLE;
    }

    private void releasePlayer() {
        if (player != null) {
            player.reset();
        }
        player = null;
    }

    /**
     * Turns keep-screen-on off, removes the render view from its parent if it has one, stops it,
     * and drops the reference.
     */
    protected void releaseVideoView() {
        if (videoView != null) {
            videoView.applyKeepScreenOn(false);
        }
        if (null != videoView && null != videoView.getView()) {
            ViewGroup viewGroup = (ViewGroup) videoView.getView().getParent();
            if (null != viewGroup) viewGroup.removeView(videoView.getView());
        }
        if (videoView != null) {
            videoView.stop();
        }
        videoView = null;
    }

    protected void onPrepared(MediaPlayerControl player) {
        if (hasPlayerAndView()) {
            int videoWidth = this.player.getVideoWidth();
            int videoHeight = this.player.getVideoHeight();
            // These values are passed on every prepare, even when the dimensions are 0.
            this.videoView.setVideoSizeAndSar(videoWidth, videoHeight, this.player.getBufferPercent(), this.player.getAudioSessionId());
            // Layout is only requested for a real frame size. An audio-only source, with size 0,
            // still reaches PREPARED.
            if (videoWidth > 0 && videoHeight > 0) {
                this.videoView.setVideoSize(videoWidth, videoHeight);
                if (this.videoView.getView() != null)
                    this.videoView.getView().post(BaseVideoView.this::requestVideoLayout);
            }
            state = LStatus.STATE_PREPARED;
        }
    }

    private void requestVideoLayout() {
        if (videoView != null && videoView.getView() != null) {
            videoView.getView().requestLayout();
        }
    }

    private void onVideoSizeChanged(MediaPlayerControl mPlayer, int width, int height, int sar_num, int sar_den) {
        // The callback's width and height are ignored, and the values are read back from the
        // player instead.
        width = mPlayer.getVideoWidth();
        height = mPlayer.getVideoHeight();
        int videoSarNum = mPlayer.getBufferPercent();
        int videoSarDen = mPlayer.getAudioSessionId();
        BLog.ifmt(TAG, "onVideoSizeChanged(%dx%d, [SAR %d:%d]", width, height, videoSarNum, videoSarDen);
        if (videoView != null) {
            // A zero dimension leaves the view untouched.
            if (width != 0 && height != 0) {
                videoView.setVideoSizeAndSar(width, height, videoSarNum, videoSarDen);
                videoView.setDisplaySize(width, height);
                if (videoView.getView() != null) {
                    // Android view layout must be requested on the main thread. Off-main callbacks
                    // therefore post the request to the view instead of calling it directly.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        videoView.getView().requestLayout();
                    } else {
                        videoView.getView().post(BaseVideoView.this::requestVideoLayoutOnMain);
                    }
                }
            }
        }
    }

    private void requestVideoLayoutOnMain() {
        if (videoView != null && videoView.getView() != null) {
            videoView.getView().requestLayout();
        }
    }

    protected boolean onError(MediaPlayerControl mPlayer, int what, int extra) {
        if (hasPlayerAndView()) {
            // With the mode-two option the player is stopped on error. In both branches false is
            // returned, and state becomes ERROR only when a player and view exist.
            if (player.getOptions().isModeTwo()) {
                player.stop();
            }
            state = LStatus.STATE_ERROR;
            return false;
        } else {
            return false;
        }
    }

    protected void onCompletion(MediaPlayerControl mPlayer) {
        if (hasPlayerAndView()) {
            // COMPLETED lets start() replay, from 0 when mode three is set.
            state = LStatus.STATE_COMPLETED;
        }
    }

    protected void onBufferingUpdate(MediaPlayerControl mPlayer, int percent) {
        this.bufferPercentage = percent;
    }

    protected abstract boolean onNativeError(MediaPlayerControl mp, int what, int extra, long info);

    protected void onSeekComplete(MediaPlayerControl mPlayer, boolean success) {

    }

    private void onInfo(MediaPlayerControl mp, TimedText2 text) {

    }

    protected boolean isPlayable() {
        // Compares enum values, so any state whose value is at least PREPARED's counts as
        // playable.
        return player != null && state.value() >= LStatus.STATE_PREPARED.value();
    }

    protected boolean hasPlayerAndView() {
        return player != null && videoView != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When the view is re-attached to a window, a texture-rendered view gets the existing
        // player bound again.
        if (player != null && videoView != null && videoView.isTextureRender()) {
            videoView.bindPlayer(player);
        }
    }

    /**
     * Render callbacks that bind the player once a surface exists and unbind its display when the
     * surface goes away.
     */
    public class SurfaceListener implements VideoController.VideoCallback {
        @Override
        public void onSurfaceUpdated(int sourceType, Object surfaceContext) {

        }

        @Override
        public void onRendererReady() {

        }

        @Override
        public void onSurfaceAttached(int sourceType, Object surfaceContext) {
            try {
                // Binding errors are printed and swallowed, so a failed bind does not break the
                // surface callback.
                if (videoView != null) videoView.bindPlayer(player);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMeasured(int width, int height, Rect padding) {
            BLog.d(TAG, "onMeasure(): width:" + (padding.right - padding.left) + "  height:" + (padding.bottom - padding.top));
            try {
                if (videoView != null && videoView.isSurfaceRender()) {
                    // The size comes from the padding rectangle, not from the width and height
                    // arguments. For example, left 0 and right 1080 give a width of 1080. Only
                    // surface-rendered views are resized.
                    videoView.setVideoSize(padding.right - padding.left, padding.bottom - padding.top);
                }
            } catch (IllegalStateException e) {
                BLog.e(TAG, "video view onMeasure error :" + e.getMessage());
            }
        }

        @Override
        public void onSurfaceSizeChanged(int sourceType, Object surfaceContext, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed(int sourceType, Object surfaceContext) {
            // Clears the display so the player does not draw into a destroyed surface.
            if (player != null) player.setDisplay((SurfaceHolder) null);
        }

    }
}
