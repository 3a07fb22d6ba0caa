/*
 * The constructor wires each MediaPlayer callback once, and each one forwards to whichever
 * listener field is set at that moment, with this object as the source, so listeners can be
 * swapped or cleared at any time.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player, not served by a registry).
 * It plays through Android's MediaPlayer: data sources, prepare/start/pause/seek/stop, the listener
 * callbacks and the "start-on-prepared" option behave as ijkplayer's do. Other options are kept
 * (getOption) but have no effect; ffconcat playlists given through setDataSourceBase64 are not
 * playable here and report an error on prepare.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    public interface OnRawDataWriteListener {
        int onRawDataWrite(IMediaPlayer mp, byte[] buff, int off, int len, int sampleRate, int channel, int format);
    }

    private final Map<String, Object> options = new HashMap<>();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean unsupportedSource;
    private int videoWidth, videoHeight;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnTimedTextListener onTimedText;
    private OnNativeInvokeListener onNativeInvoke;
    private OnMediaCodecSelectListener onMediaCodecSelect;
    private OnRawDataWriteListener onRawDataWrite;

    public IjkMediaPlayer(Context context) {
        this(null, context);
    }

    public IjkMediaPlayer(IjkLibLoader libLoader, Context context) {
        options.put(OPT_CATEGORY_PLAYER + ":start-on-prepared", 1L);
        mediaPlayer.setOnPreparedListener(mp -> {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (onPrepared != null) onPrepared.onPrepared(this);
            if (!Long.valueOf(0L).equals(getOption(OPT_CATEGORY_PLAYER, "start-on-prepared"))) start();
        });
        mediaPlayer.setOnCompletionListener(mp -> { if (onCompletion != null) onCompletion.onCompletion(this); });
        mediaPlayer.setOnBufferingUpdateListener((mp, p) -> { if (onBufferingUpdate != null) onBufferingUpdate.onBufferingUpdate(this, p); });
        mediaPlayer.setOnSeekCompleteListener(mp -> { if (onSeekComplete != null) onSeekComplete.onSeekComplete(this); });
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            videoWidth = w;
            videoHeight = h;
            // The sample aspect ratio passed here is always 1/1 in this stub, unlike ijkplayer,
            // which reports the stream's own ratio.
            if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(this, w, h, 1, 1);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onError != null && onError.onError(this, what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(this, what, extra));
        mediaPlayer.setOnTimedTextListener((mp, t) -> {
            if (onTimedText != null) onTimedText.onTimedText(this, t == null ? null : new IjkTimedText(t.getBounds(), t.getText()));
        });
    }

    /** Starts the player's local proxy server; this stand-in plays directly, so there is none. */
    public static void startIjkServer(IjkLibLoader libLoader, Context context) {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public Object getOption(int category, String name) {
        return options.get(category + ":" + name);
    }

    public void setLogEnabled(boolean enable) {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        unsupportedSource = false;
        mediaPlayer.setDataSource(context, uri);
    }

    public void setDataSource(String path) throws IOException {
        unsupportedSource = false;
        mediaPlayer.setDataSource(path);
    }

    /** An ffconcat playlist of native segments: MediaPlayer cannot open it. */
    public void setDataSourceBase64(String playlist) {
        unsupportedSource = true;
    }

    public void prepareAsync() {
        if (unsupportedSource) {
            if (onError != null) onError.onError(this, MEDIA_ERROR_UNSUPPORTED, 0);
            return;
        }
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void reset() {
        mediaPlayer.reset();
        videoWidth = videoHeight = 0;
    }

    public void release() {
        resetListeners();
        mediaPlayer.release();
    }

    public void nativeProfileEnd() {
    }

    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Fixed at 1 in this stub, as is getVideoSarDen; ijkplayer returns the sample aspect ratio
     * read from the decoded video stream.
     */
    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    public void resetListeners() {
        onPrepared = null;
        onCompletion = null;
        onBufferingUpdate = null;
        onSeekComplete = null;
        onVideoSizeChanged = null;
        onError = null;
        onInfo = null;
        onTimedText = null;
        onNativeInvoke = null;
        onMediaCodecSelect = null;
        onRawDataWrite = null;
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdate = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    public void setOnTimedTextListener(OnTimedTextListener l) { onTimedText = l; }
    public void setOnNativeInvokeListener(OnNativeInvokeListener l) { onNativeInvoke = l; }
    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener l) { onMediaCodecSelect = l; }
    public void setOnRawDataWriteListener(OnRawDataWriteListener l) { onRawDataWrite = l; }
}
