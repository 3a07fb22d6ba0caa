/*
 * Keeps a playback session's state without decoding anything. start hands the listener a new
 * SurfaceTexture on texture name 0, and setSource reads duration and video size with
 * MediaMetadataRetriever. The position comes from a clock: the stored position plus the uptime
 * since resumedAt, scaled by speed, where a resumedAt of -1 means paused. pause, seekTo, setSpeed
 * and flush fold this clock into position or restart it, so each change applies only from that
 * moment on. The public methods lock on the instance, except prepare, which calls its listener
 * outside the lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLContext;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays a video source into an external texture on its own GL session and reports frames, the
 * texture and PCM to a PlaybackListener. A plain stand-in: the host has no decoder, so it keeps
 * the source, the clock (position follows speed while started), volume and loop, and calls the
 * listeners at the points a player would.
 */
public final class GlRenderer2 {

    /** Callbacks of a playback session; each does nothing unless overridden. */
    public static class PlaybackListener {
        public void onStarted(int rotation) {
        }

        public void onSurfaceTexture(SurfaceTexture surfaceTexture, int rotation) {
        }

        public void onExternalTexture(int textureId) {
        }

        public void onFrameAvailable(SurfaceTexture surfaceTexture, int textureId) {
        }

        /**
         * By default this hands back the sample rate it was given, unchanged.
         */
        public int onPcmData(byte[] buffer, int channels, int sampleRate, int bitDepth, int bytesPerChannelPerSample, int size) {
            return sampleRate;
        }
    }

    private PlaybackListener listener;
    private SurfaceTexture previewTarget;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private String source;
    private long startOffset;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private long position;
    /**
     * Uptime in milliseconds at which the clock last started or was restarted, or -1 while paused;
     * start() checks it so that a second call does not restart the clock.
     */
    private long resumedAt = -1;
    private float speed = 1.0f;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private boolean loop;
    private boolean prepared;
    private SessionOptions options;

    /**
     * The listener is called directly, so it must not be null. It hears texture 0, then the
     * surface texture, then onStarted, each with rotation 0.
     */
    public synchronized void start(EGLContext context, SessionOptions options, PlaybackListener listener) {
        this.options = options;
        this.listener = listener;
        previewTarget = new SurfaceTexture(0);
        listener.onExternalTexture(0);
        listener.onSurfaceTexture(previewTarget, 0);
        listener.onStarted(0);
    }

    public synchronized SurfaceTexture getPreviewTarget() {
        return previewTarget;
    }

    public synchronized void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public synchronized void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public synchronized void setSource(String path, int start) {
        source = path;
        startOffset = start;
        position = start;
        prepared = false;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path.startsWith("file://") ? path.substring(7) : path);
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            tv.danmaku.android.log.BLog.w("GlRenderer2", "source unreadable: " + path);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Missing or non-numeric metadata reads as 0, which getCurrentPosition and seekTo treat as an
     * unknown duration, with no clamping and no end.
     */
    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Prepares the current source; the prepared listener hears it once a source is set. */
    public void prepare(Context context) {
        IMediaPlayer.OnPreparedListener callback;
        // The listener is read under the lock and called after the lock is released, so the
        // callback does not run while this object's lock is held. With no source, this returns
        // before anything is called.
        synchronized (this) {
            if (source == null) {
                return;
            }
            prepared = true;
            callback = preparedListener;
        }
        if (callback != null) {
            callback.onPrepared(null);
        }
    }

    /** Prepares and starts playing. */
    public void start(Context context) {
        prepare(context);
        start();
    }

    /**
     * Only the first call after a pause stamps the time; while the clock runs, further calls
     * change nothing.
     */
    public synchronized void start() {
        if (resumedAt < 0) {
            resumedAt = SystemClock.uptimeMillis();
        }
    }

    public synchronized void pause() {
        // The elapsed time is folded into position before the clock stops. This read may itself
        // pass the end and fire completion.
        position = getCurrentPosition();
        resumedAt = -1;
    }

    public synchronized void stop() {
        pause();
        listener = null;
    }

    /**
     * Goes back to the start offset given to setSource. While playing, the clock is restarted as
     * well, so the time already elapsed is not added on top.
     */
    public synchronized void flush() {
        position = startOffset;
        if (resumedAt >= 0) {
            resumedAt = SystemClock.uptimeMillis();
        }
    }

    public synchronized void release() {
        stop();
        source = null;
        prepared = false;
        if (previewTarget != null) {
            previewTarget.release();
            previewTarget = null;
        }
    }

    public synchronized void seekTo(long millisecond) {
        // Clamped to [0, duration] when the duration is known, else only to values of at least 0.
        // Example: with duration 10000, seekTo(12000) gives 10000 and seekTo(-5) gives 0.
        position = Math.max(0, duration > 0 ? Math.min(millisecond, duration) : millisecond);
        if (resumedAt >= 0) {
            resumedAt = SystemClock.uptimeMillis();
        }
    }

    /** Playing position in milliseconds; at the end it wraps when looping, else stops there. */
    public synchronized long getCurrentPosition() {
        long now = position;
        if (resumedAt >= 0) {
            // Example: position 2000, resumed 1500 ms ago at speed 2.0, gives 2000 + 3000 = 5000.
            now += (long) ((SystemClock.uptimeMillis() - resumedAt) * speed);
        }
        if (duration > 0 && now >= duration) {
            if (loop) {
                // Example: 12500 with duration 10000 returns 2500. position and resumedAt are left
                // as they are, so the wrap is worked out again on each call.
                return now % duration;
            }
            // Only the first read past the end while the clock runs stops it, pins position at
            // duration and fires completion, still under the lock. Later reads find resumedAt at
            // -1 and just return duration.
            if (resumedAt >= 0) {
                resumedAt = -1;
                position = duration;
                if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
            }
            return duration;
        }
        return now;
    }

    public long getPosition() {
        return getCurrentPosition();
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized void setSpeed(float speed) {
        // The position so far is fixed at the old speed before the new one takes over. Example:
        // 1000 ms after starting from 0 at speed 1, setSpeed(2) stores 1000, and 500 ms later the
        // position reads 2000.
        position = getCurrentPosition();
        if (resumedAt >= 0) {
            resumedAt = SystemClock.uptimeMillis();
        }
        this.speed = speed;
    }

    public synchronized float getSpeed() {
        return speed;
    }

    public synchronized void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public synchronized void setLoop(boolean loop) {
        this.loop = loop;
    }

    public synchronized Point getVideoSize() {
        return new Point(videoWidth, videoHeight);
    }

    public synchronized Point getSize() {
        return getVideoSize();
    }

    /** The size frames are rendered at: the session's, else the video's. */
    public synchronized Point getViewSize() {
        // Before start the options are null, so the video size is used, which is 0x0 when the
        // source could not be read.
        if (options != null) {
            return new Point(options.width, options.height);
        }
        return getVideoSize();
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }
}
