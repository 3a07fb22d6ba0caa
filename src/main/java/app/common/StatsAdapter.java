/*
 * Drives a DanmakuManager from player events. attach configures it with the media resource's URL,
 * id, local path, whether several qualities exist, length and DASH flag, and gives it a position
 * provider backed by PlayerAdapter. Prepare and error restart it, a start either restarts it after
 * a legal progress at position 0 or shows it, a seek toggles its overlay, and release hides it.
 * The first buffering update after attach calls reportSeek, which stops the manager and sets its
 * mode from the buffer percent.
 */
package app.common;

import android.content.Context;
import android.os.SystemClock;

import com.evsavo.player.core.codec.base.MediaPlayerControl;
import com.evsavo.player.leaf.res.VideoParams;

public class StatsAdapter extends BaseAdapter<VideoParams> {
    DanmakuManager reporter;
    VideoParams videoParams;
    boolean bufferReported;
    /**
     * Milliseconds from elapsedRealtime; 0 means no report yet.
     */
    long lastReportTime = 0L;
    /**
     * Set by a legal progress at position 0 and consumed by the next start.
     */
    boolean ready;

    private DanmakuOverlay.PositionProvider timeSource = new DanmakuOverlay.PositionProvider() {
        @Override
        public long getPosition() {
            // -1 when no PlayerAdapter follows this adapter.
            if (getPlayerAdapter() == null) return -1;
            return getPlayerAdapter().getPlaybackPosition();
        }

        @Override
        public boolean isSeeking() {
            if (getPlayerAdapter() == null) return false;
            return getPlayerAdapter().isPlaying();
        }
    };

    static {
        DanmakuManager.VERSION = "0.8.39.3-fix-memleak2";
    }

    @Override
    protected void attach(Context context, VideoParams params) {
        super.attach(context, params);
        // VERSION is a static field, so mode three changes it for every manager instance.
        if (getPlayerAdapter().getConfig().isModeThree())
            DanmakuManager.VERSION = "bplayer";
        videoParams = params;
        bufferReported = false;
        lastReportTime = 0L;
        ready = false;
        try {
            // The manager is created only once and reused across attaches.
            if (reporter == null) {
                reporter = new DanmakuManager();
            }
            // If configure throws, setRenderCallback is skipped for this attach.
            reporter.configure(params.mediaResource.getNormalMrl(), params.mediaResource.getId(), params.localPath,
                    params.mediaResource.getSupportQuality().size() > 1,
                    params.mediaResource.getTimeLength(), params.mediaResource.isDash());

            reporter.setRenderCallback(timeSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(boolean isLegal) {
        super.onStart(isLegal);
        if (reporter != null) {
            // After a legal progress at position 0 the manager is seeked to the media id and
            // restarted; otherwise it is only shown.
            if (ready) {
                ready = false;
                reporter.seek(videoParams.mediaResource.getId());
                reporter.start();
            } else {
                reporter.show();
            }
        }
    }

    @Override
    public void onProgress(boolean isLegal, long duration, long position) {
        super.onProgress(isLegal, duration, position);
        if (isLegal && position == 0)
            ready = true;
        if (reporter != null) {
            reporter.setTimes(duration, position);
        }
    }

    @Override
    public void onSeek(MediaPlayerControl mp, boolean isLegal) {
        super.onSeek(mp, isLegal);
        if (reporter != null) {
            reporter.setOverlayEnabled(isLegal);
        }
    }

    @Override
    public void onError(int where, MediaPlayerControl mp) {
        super.onError(where, mp);
        try {
            if (reporter != null) {
                reporter.seek(videoParams.mediaResource.getId());
                reporter.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayerControl mp) {
        super.onPrepared(mp);
        try {
            if (reporter != null) {
                reporter.reset();
                reporter.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportPeriodically() {
        try {
            long current = SystemClock.elapsedRealtime();
            // Throttle: with the last report at 10000 and now 13000 the call is skipped, while at
            // 15000 the manager is paused and the time recorded.
            if (lastReportTime != 0 && (current - lastReportTime) < 5000) {
                return;
            }
            if (reporter != null) {
                reporter.pause();
            }
            lastReportTime = current;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportBufferPercent(int percent) {
        try {
            if (reporter != null) {
                reporter.setSpeed(videoParams.mediaResource.getLastPosition(), percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportSeek(int bufferPercent, long id) {
        try {
            if (reporter != null) {
                // Acts only for the current media id, but bufferReported is set either way.
                if (id == videoParams.mediaResource.getId()) {
                    reporter.stop();
                    reporter.setMode(bufferPercent);
                }
            }
            bufferReported = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayerControl mp, int percent, int second) {
        super.onBufferingUpdate(mp, percent, second);
        // Only the first buffering update after attach reaches reportSeek.
        if (bufferReported)
            return;
        reportSeek(percent, videoParams.mediaResource.getId());
    }

    @Override
    public void release() {
        super.release();
        // Flags reset for the next attach, while the manager itself is kept for reuse.
        bufferReported = false;
        lastReportTime = 0L;
        ready = false;
        if (reporter != null) {
            reporter.hide();
        }
    }
}
