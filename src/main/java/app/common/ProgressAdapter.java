/*
 * Reports playback position, percentage and accumulated played time to the PlaybackCallback.
 * Played time grows by the difference between consecutive player-event timestamps, and
 * lastPosition is also moved to each progress position so that jump is not counted. Reports come
 * from each progress event, each native event 3 and, when the config's mode two is on, a
 * main-thread ticker every 500 ms started on prepare. Collaborators are looked up once at attach
 * and cached until release.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evsavo.player.core.codec.base.MediaPlayerControl;
import com.evsavo.player.leaf.res.VideoParams;

/**
 * 统计播放时长，进度.
 * 播放时长使用播放事件同步来完成
 * 配合{@link PlaybackCallback#onProgressReport(long, int, long, long, boolean)}
 */
public class ProgressAdapter extends BaseAdapter<VideoParams> {
    private PlayerAdapter playerAdapter;
    private PlaybackCallback callback;
    private StatsAdapter reportAdapter;
    /**
     * Both counters reset on prepare, error and release.
     */
    private Long lastPosition = 0l;
    private Long playedTime = 0l;
    private Handler handler;

    protected Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                // Reschedules itself before reporting, so ticks continue every 500 ms until
                // release removes the callback.
                handler.postDelayed(this, 500);
            }
            onTick();
        }
    };

    private void onTick() {
        reportProgress();
    }

    @Override
    protected void attach(Context context, VideoParams params) {
        super.attach(context, params);
        ensurePlayerAdapter();
        ensureCallback();
        ensureReportAdapter();
    }

    @Override
    public void onPrepared(MediaPlayerControl mp) {
        super.onPrepared(mp);
        if (playerAdapter != null && playerAdapter.getConfig().isModeTwo()) {
            Handler h = getHandler();
            if (h != null) {
                // Removing any pending tick first keeps a repeated prepare from running two
                // tickers.
                h.removeCallbacks(progressTicker);
                h.postDelayed(progressTicker, 500);
            }
        }
        resetPlayedTime();
    }

    @Override
    public void onPlayerEvent(int nativeEvent, long pts) {
        super.onPlayerEvent(nativeEvent, pts);
        // Example: lastPosition 1000 and pts 1500 add 500 to playedTime; a pts below lastPosition
        // gives a negative step and lowers playedTime.
        long keep = (pts - lastPosition);
        playedTime += keep;
        lastPosition = pts;
        if (nativeEvent == 3) {
            onTick();
        }
    }

    private void reportProgress() {
        if (playerAdapter != null) {
            dispatchProgress(playerAdapter.getPlaybackPosition(), playerAdapter.getMediaDuration(), false);
        }
    }

    @Override
    public void onSeek(MediaPlayerControl mp, boolean isLegal) {
        super.onSeek(mp, isLegal);
    }

    @Override
    public void onProgress(boolean isLegal, long duration, long position) {
        super.onProgress(isLegal, duration, position);
        // The next player-event step starts from this position, so a jump reported here is not
        // added to played time.
        lastPosition = position;
        if (playerAdapter != null) {
            dispatchProgress(position, playerAdapter.getMediaDuration(), true);
        }
    }

    public void dispatchProgress(long time, long total, boolean formIncome) {
        // Negative values, such as -1 from PlayerAdapter with no player, drop the report.
        if (time >= 0 && total >= 0) {
            int percentage = 0;
            // Clamped so that, for example, time 12000 of total 10000 reports 10000 at 100
            // percent.
            if (time > total) {
                time = total;
            }
            if (total != 0) {
                // Example: 2500 of 10000 gives 25; a total of 0 keeps the percentage at 0 and
                // avoids dividing by zero.
                percentage = (int) ((time / (float) total) * 100);
            }
            if (this.callback != null) {
                this.callback.onProgressReport(time, percentage, total, playedTime, formIncome);
            }
        }
    }

    private Handler getHandler() {
        try {
            if (handler == null) {
                // Created once, lazily, on the main looper, so ticks run on the main thread.
                return handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called in attach after super.attach; PlayerAdapter and StatsAdapter are found only if they
     * sit later in the chain.
     */
    private PlayerAdapter ensurePlayerAdapter() {
        if (playerAdapter == null) {
            playerAdapter = this.getPlayerAdapter();
        }
        return playerAdapter;
    }

    private PlaybackCallback ensureCallback() {
        if (callback == null)
            callback = this.getCallback();
        return callback;
    }

    private StatsAdapter ensureReportAdapter() {
        if (reportAdapter == null)
            reportAdapter = this.getReportAdapter();
        return reportAdapter;
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            // Stops the ticker; a later prepare creates a new handler.
            handler.removeCallbacks(progressTicker);
            handler = null;
        }
        callback = null;
        playerAdapter = null;
        reportAdapter = null;
        resetPlayedTime();
    }

    private void resetPlayedTime() {
        playedTime = 0l;
        lastPosition = 0l;
    }

    @Override
    public void onError(int where, MediaPlayerControl mp) {
        super.onError(where, mp);
        resetPlayedTime();
    }
}
