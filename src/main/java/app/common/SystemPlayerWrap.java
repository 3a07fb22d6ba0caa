/*
 * Adapts an Android MediaPlayer, held through MediaPlayerWrapper, to BasePlayer. The listener
 * fields forward MediaPlayer callbacks into BasePlayer's notify methods. Most control calls first
 * update the base class through super and then reach the wrapped player only while one is
 * attached. isPlaying here means attached, not playing, so every guard below tests attachment.
 * reset detaches and releases the player, after which all forwarding stops.
 */
package app.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evsavo.player.core.codec.base.BasePlayer;
import com.evsavo.player.core.codec.base.TimedText2;
import com.evsavo.player.core.exception.CreateException;

import java.io.IOException;
import java.util.Objects;

import tv.danmaku.android.log.BLog;

public class SystemPlayerWrap extends BasePlayer {

    private MediaPlayerWrapper mediaPlayer = null;
    /**
     * Guards setDisplay and setSurface so that the two output changes do not interleave on the
     * wrapped player.
     */
    private Object lock = new Object();

    public SystemPlayerWrap(MediaPlayerWrapper mediaPlayer) throws CreateException {
        attach(mediaPlayer);
    }

    /**
     * Field initializers run before the constructor body, so these lambdas already exist when the
     * constructor's attach registers them. Keeping them in fields means the same instances are
     * registered each time.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = iMediaPlayer -> onPrepared(iMediaPlayer);
    private MediaPlayer.OnCompletionListener onCompletionListener = iMediaPlayer -> onCompletion(iMediaPlayer);
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = (iMediaPlayer, i) -> onBufferingUpdate(iMediaPlayer, i);
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = iMediaPlayer -> onSeekComplete(iMediaPlayer);
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = (iMediaPlayer, width, height) -> onVideoSizeChanged(iMediaPlayer, width, height);
    private MediaPlayer.OnErrorListener onErrorListener = (iMediaPlayer, what, extra) -> onError(iMediaPlayer, what, extra);
    private MediaPlayer.OnInfoListener onInfoListener = (iMediaPlayer, what, extra) -> onInfo(iMediaPlayer, what, extra);
    private MediaPlayer.OnTimedTextListener onTimedTextListener = (mp, text) -> onTimedText(mp, text);

    private void setListeners(MediaPlayer.OnPreparedListener onPreparedListener,
                              MediaPlayer.OnCompletionListener onCompletionListener,
                              MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener,
                              MediaPlayer.OnSeekCompleteListener onSeekCompleteListener,
                              MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener,
                              MediaPlayer.OnErrorListener onErrorListener,
                              MediaPlayer.OnInfoListener onInfoListener,
                              MediaPlayer.OnTimedTextListener onTimedTextListener) {
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setOnTimedTextListener(onTimedTextListener);
    }

    public void attach(MediaPlayerWrapper mediaPlayer) throws CreateException {
        try {
            this.mediaPlayer = mediaPlayer;
            // A null wrapper is accepted. The object then stays detached, and forwarding calls
            // skip the wrapped player.
            if (Objects.isNull(this.mediaPlayer)) {
                return;
            }
            setListeners(onPreparedListener,
                    onCompletionListener,
                    onBufferingUpdateListener,
                    onSeekCompleteListener,
                    onVideoSizeChangedListener,
                    onErrorListener,
                    onInfoListener,
                    onTimedTextListener);
        } catch (Exception e) {
            // A failure while registering listeners becomes CreateException 1100, but by then
            // this.mediaPlayer has already been assigned.
            throw new CreateException(1100, "create MediaPlayer error !");
        }
    }

    private void onPrepared(MediaPlayer mp) {
        notifyPrepared();
    }

    private void onCompletion(MediaPlayer mp) {
        notifyCompletion();
    }

    private void onBufferingUpdate(MediaPlayer mp, int percent) {
        notifyBufferingUpdate(percent);
    }

    private void onSeekComplete(MediaPlayer mp) {
        notifySeekComplete(true);
    }

    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Passes width and height, with a fixed 1 and 1 for the remaining two arguments.
        notifyVideoSizeChanged(width, height, 1, 1);
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        // The boolean goes back to MediaPlayer. Returning false makes Android's MediaPlayer call
        // the completion listener as well.
        return notifyError(what, extra);
    }

    private boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info events carry a fixed 0L as the third argument.
        return notifyInfo(what, extra, 0L);
    }


    private void onTimedText(MediaPlayer mp, TimedText text) {
        // A null TimedText is forwarded as null. Otherwise its bounds and text are copied into a
        // TimedText2.
        if (text == null) {
            notifyTimedText(null);
        } else {
            TimedText2 tt = new TimedText2(text.getBounds(), text.getText());
            notifyTimedText(tt);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // The base class always gets the holder. The wrapped player and surfaceCallback get it
        // only while attached, and their failures are printed, not thrown.
        super.setDisplay(sh);
        synchronized (lock) {
            if (isPlaying()) {
                try {
                    mediaPlayer.setDisplay(sh);
                    if (sh != null)
                        sh.addCallback(surfaceCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        // Goes straight to the wrapped player without calling super, and is ignored when detached.
        if (!isPlaying()) return;
        mediaPlayer.setDataSource(context, uri);
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(path);
        if (!isPlaying()) return;
        mediaPlayer.setDataSource(path);
    }

    public void prepareAsync() throws IllegalStateException {
        super.prepareAsync();
        if (!isPlaying()) return;
        mediaPlayer.prepareAsync();
    }

    public void start() {
        super.start();
        if (!isPlaying()) return;
        mediaPlayer.start();
    }

    public void pause() {
        super.pause();
        if (!isPlaying()) return;
        mediaPlayer.pause();
    }

    @Override
    public void release() {
        // Only pauses the wrapped player; the player is released in reset.
        super.release();
        if (!isPlaying()) return;
        mediaPlayer.pause();
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        if (!isPlaying()) return;
        mediaPlayer.setLooping(looping);
    }

    public int getVideoWidth() {
        if (isPlaying()) {
            try {
                return mediaPlayer.getVideoWidth();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public int getVideoHeight() {
        if (isPlaying()) {
            try {
                return mediaPlayer.getVideoHeight();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public void seekTo(long msec) throws IllegalStateException {
        super.seekTo(msec);
        if (!isPlaying()) return;
        // The position is narrowed to int, so values past Integer.MAX_VALUE, about 24.8 days in
        // milliseconds, wrap around: 2147483648 becomes -2147483648.
        mediaPlayer.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        // The base value is discarded. The result is the wrapped player's int position widened to
        // long, or 0 when detached.
        super.getCurrentPosition();
        if (isPlaying()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        super.getDuration();
        if (isPlaying()) {
            try {
                return mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                BLog.w("AndroidPlayerWrap", "getDuration:" + e);
                return 0;
            }
        }
        return 0;
    }

    public void reset() {
        super.reset();
        if (isPlaying()) {
            try {
                // Listeners are cleared before release so that no callback reaches this wrapper
                // afterwards. mediaPlayer is nulled even if release throws, so later calls see a
                // detached wrapper and a second reset skips this block.
                setListeners(null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (!isPlaying()) return;
        try {
            // MediaPlayer.reset returns the player to its idle state, so it needs a new data
            // source and prepare before it can play again. Both Exception and Error are only
            // logged.
            mediaPlayer.reset();
        } catch (Exception e) {
            BLog.d("AndroidPlayerWrap", "reset:" + e.getMessage());
        } catch (Error e) {
            BLog.d("AndroidPlayerWrap", "reset:" + e.getMessage());
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        // Makes no super call and is ignored when detached.
        if (!isPlaying()) return;
        try {
            mediaPlayer.setAudioStreamType(streamtype);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        synchronized (lock) {
            if (isPlaying()) {
                try {
                    mediaPlayer.setSurface(surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return Objects.nonNull(mediaPlayer);
    }


    @Override
    public int getBufferPercent() {
        // Returns a fixed 1; the wrapped player is not asked.
        return 1;
    }

    @Override
    public int getAudioSessionId() {
        // Returns a fixed 1, not the wrapped player's session id.
        return 1;
    }
}
