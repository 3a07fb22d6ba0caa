/*
 * Reports playback progress for one video at a time to a collect endpoint, choosing the live or
 * non-live API by the isLive flag. start fills a reused TrackerState and begins a heartbeat with a
 * 10000 delay. The heartbeat and the seek callbacks both lead into reportBehavior, which computes
 * realTime as the distance the position moved since the last report and hands the state to
 * sendReport. The stored position and seek markers in TrackerState are shared by every path and
 * are advanced only after a report is sent, so each report covers the span from the previous
 * stored position. Nothing is reported unless start has run and reset has not been called since.
 */
package app.common;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class DanmakuOverlay extends DebugFlags {

    /**
     * Position seen by the previous reportBehavior call, kept across calls; -1 until the first
     * one. A CLICK whose current position equals it is treated as no playback and reports realTime
     * 0.
     */
    private long prePosition = -1;

    /**
     * Values go out as the data_type query parameter; reportBehavior times START, CLICK, CONTINUE
     * and END the same way and handles SEEK separately.
     */
    @interface DataType {
        int START = 1;
        int END = 4;
        int CLICK = 2;
        int CONTINUE = 3;
        int SEEK = 5;
    }

    /**
     * Source of the player's current position and seek state; when none is set, positions read as
     * -1.
     */
    public interface PositionProvider {
        long getPosition();

        boolean isSeeking();
    }

    /**
     * Mutable record for the current video, reused across start calls. position is the playback
     * position at the last report, realTime the span to send next, and seekStart/seekEnd a pending
     * seek, with -1 meaning none.
     */
    static class TrackerState {
        public String uuid;
        public String url;
        public long svid;
        public String resolution;
        public String bitRate;
        public String player;
        public long startTime;
        public long duration;
        public String queryId;
        public boolean isLive;
        private long position;
        private long realTime;
        private long seekStart = -1;
        private long seekEnd = -1;

        public TrackerState(String uuid, String url, long svid, String resolution, String bitRate, String player, long startTime, long duration, String queryId, boolean isLive) {
            this.uuid = uuid;
            this.url = url;
            this.svid = svid;
            this.resolution = resolution;
            this.bitRate = bitRate;
            this.player = player;
            this.startTime = startTime;
            this.duration = duration;
            this.queryId = queryId;
            this.isLive = isLive;
        }

        /**
         * Used instead of a new object when start runs again; besides copying the arguments it
         * zeroes position and realTime and clears the seek markers, so a new video counts from 0.
         */
        public void update(String uuid, String url, long svid, String resolution, String bitRate, String player, long startTime, long duration, String queryId, boolean isLive) {
            this.uuid = uuid;
            this.url = url;
            this.svid = svid;
            this.resolution = resolution;
            this.bitRate = bitRate;
            this.player = player;
            this.startTime = startTime;
            this.duration = duration;
            this.queryId = queryId;
            this.isLive = isLive;
            position = 0;
            realTime = 0;
            seekStart = -1;
            seekEnd = -1;
        }
    }

    private TrackerState state;
    private PositionProvider positionProvider;
    private boolean playing = false;

    /**
     * Runs every 10000 while active. It reposts itself before checking, so the cycle continues
     * even when nothing is sent; a START report is made only if the position moved since the last
     * report, e.g. stored 20000 and current 20000 sends nothing.
     */
    Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (!isActive()) {
                return;
            }

            ForegroundTracker.postDelayed(heartbeatTask, 10000);
            if (state.position == getPosition()) {
                return;
            }
            reportBehavior(DataType.START);
        }
    };

    /**
     * Live and non-live endpoints take identical parameters; sendReport picks one by
     * TrackerState.isLive.
     */
    @BaseUrl("https://api.example")
    interface LvCollectApi {
        @GET("/qing/video/play/lv_new_collect")
        ApiCall<GeneralResponse<Void>> collectLvPlay(@Query("query_id") String queryId, @Query("svid") long svid, @Query("data_type") int click, @Query("total_duration") long duration, @Query("uuid") String uuid, @Query("real_duration") long realTime, @Query("start_play_time") long startTime);
    }

    @BaseUrl("https://api.example")
    interface SvCollectApi {
        @GET("/qing/video/play/sv_new_collect")
        ApiCall<GeneralResponse<Void>> collectSvPlay(@Query("query_id") String queryId, @Query("svid") long svid, @Query("data_type") int click, @Query("total_duration") long duration, @Query("uuid") String uuid, @Query("real_duration") long realTime, @Query("start_play_time") long startTime);
    }

    LvCollectApi lvApi;
    SvCollectApi svApi;

    /**
     * Both service clients are built once here and reused for every report.
     */
    public DanmakuOverlay() {
        lvApi = ApiServiceFactory.create(LvCollectApi.class);
        svApi = ApiServiceFactory.create(SvCollectApi.class);
    }

    /**
     * Ignores an empty url or svid <= 0. Otherwise cancels the old heartbeat, builds a fresh uuid,
     * maps high to "720"/"2m" and otherwise "540"/"1m", stores the elapsed-realtime start, marks
     * playing and schedules the heartbeat. Exceptions are printed and swallowed.
     */
    public void start(final String url, long svid, String queryId, boolean high, long duration, boolean isLive) {
        try {
            if (TextUtils.isEmpty(url) || svid <= 0) {
                Log.d("DetectorProxy", "url为空:" + url + " ，svid不正确:" + svid);
                return;
            }

            stopHeartbeat();

            String uuid = buildUuid(svid, queryId);
            String resolution = high ? "720" : "540";
            String bitRate = high ? "2m" : "1m";
            String player = DanmakuManager.VERSION;
            long startTime = SystemClock.elapsedRealtime();

            if (state == null) {
                state = new TrackerState(uuid, url, svid, resolution, bitRate, player, startTime, duration, queryId, isLive);
            }
            else {
                state.update(uuid, url, svid, resolution, bitRate, player, startTime, duration, queryId, isLive);
            }

            playing = true;
            scheduleHeartbeat();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends SEEK only when onSeekStart stored a jump whose two ends differ; the SEEK report then
     * sets seekStart equal to seekEnd, so a repeat call sends nothing until another seek is
     * stored.
     */
    public void onSeekEnd(boolean isSeekTo) {
        if (!isActive()) {
            return;
        }
        if (state.seekStart == -1 || state.seekStart == state.seekEnd) {
            return;
        }
        reportBehavior(DataType.SEEK);
    }

    /**
     * Stores a seek only when it starts past 0 and jumps more than 1000 either way: 20000 to 20500
     * is ignored, 20000 to 5000 is kept. An ignored call leaves any earlier stored seek in place.
     */
    public void onSeekStart(long seekStart, long seekEnd) {
        if (!isActive()) {
            return;
        }
        if (seekStart > 0 && Math.abs(seekStart - seekEnd) > 1000) {
            state.seekStart = seekStart;
            state.seekEnd = seekEnd;
        }
    }

    /**
     * After a SEEK report seekStart and position both equal the seek target, which makes
     * getPosition return that target; setting seekStart to -1 sends getPosition back to the
     * provider.
     */
    public void clearPendingSeek() {
        if (!isActive()) {
            return;
        }
        if (state.seekStart == state.position) {
            state.seekStart = -1;
        }
    }

    /**
     * Timing events measure currentPosition minus the stored position, and SEEK measures from the
     * stored position to where the seek began. The report goes out with the old stored position
     * before it is advanced.
     */
    public void reportBehavior(int behavior) {
        if (!isActive()) {
            return;
        }
        // Position recorded at the previous report, or 0 after start or END.
        long startPos = state.position;
        long currentPosition = getPosition();
        if (currentPosition < 0) {
            logInfo("reportBehavior...currentPosition < 0...behavior=" + behavior);
        }
        if (behavior == DataType.START || behavior == DataType.CLICK || behavior == DataType.CONTINUE || behavior == DataType.END) {

            // A click with no known position, or with no movement since the last call, counts as
            // no playback: prePosition 8000 and current 8000 gives realTime 0.
            if (behavior == DataType.CLICK && ((currentPosition == -1) || (prePosition == currentPosition))) {
                state.realTime = 0;
            }
            else {
                // Example: stored 3000 and current 13000 give realTime 10000. A backward move
                // makes this negative, and sendReport then sends nothing.
                state.realTime = currentPosition - startPos;
            }

            logInfo("PlayerDetectorProxy2...reportBehavior...behavior=" + behavior + ", curBean.svid=" + state.svid + ", prePosition=" + prePosition + ", currentPosition=" + currentPosition + ", startPos=" + startPos + ", curBean.realTime=" + state.realTime);
            long realTime = state.realTime;
            // Sent before position changes, so the request carries startPos as start_play_time.
            sendReport(this.state, behavior);
            // END closes the session: position and seek markers reset and a new uuid is built, so
            // later reports count from 0 under the new uuid; the heartbeat is restarted, not
            // stopped.
            if (behavior == DataType.END) {
                this.state.position = 0;
                this.state.seekStart = -1;
                this.state.seekEnd = -1;
                this.state.uuid = buildUuid(state.svid, state.queryId);
                scheduleHeartbeat();
            }
            else {
                this.state.position = currentPosition;
            }

            logBehavior(startPos, state.position, realTime, behavior, state.uuid);
        }
        else if (behavior == DataType.SEEK) {
            long seekStartPos = state.seekStart;
            if (seekStartPos == -1) {
                Log.e("DetectorProxy", "seek behavior error...");
                return;
            }

            // Counts playback from the last report up to where the seek began: stored 5000 and a
            // seek from 20000 to 60000 give 15000.
            this.state.realTime = Math.abs(seekStartPos - startPos);
            long realTime = state.realTime;
            sendReport(this.state, behavior);

            // Both move to the seek target so the next interval is measured from it, and
            // getPosition returns the target until clearPendingSeek runs.
            this.state.seekStart = this.state.seekEnd;
            this.state.position = this.state.seekEnd;
            scheduleHeartbeat();
            logBehavior(startPos, state.position, realTime, behavior, state.uuid);
        }

        // Updated after both branches and for unknown behavior values too; only the missing-seek
        // return skips it.
        prePosition = currentPosition;
        logInfo("PlayerDetectorProxy2...reportBehavior...prePosition=" + prePosition);
    }

    /**
     * A negative realTime is not sent; for non-SEEK behaviors the stored position is first
     * resynced from the provider. Otherwise realTime is cleared on the model and the captured
     * value goes out with the stored position as start_play_time. Responses and errors are not
     * acted on.
     */
    private void sendReport(TrackerState model, int behavior) {
        if (!isActive()) {
            return;
        }
        long realTime = model.realTime;
        if (realTime < 0) {
            if (behavior != DataType.SEEK) {
                logError("report behavior error");
                model.position = getProviderPosition();
            }
            return;
        }

        model.realTime = 0;

        if (DEBUG) {
            Log.d("DetectorProxy", "report realTime:" + realTime);
        }

        if (model.isLive) {
            lvApi.collectLvPlay(model.queryId, model.svid, behavior, model.duration, model.uuid, realTime, model.position).enqueue(new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void data) {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
        else {
            svApi.collectSvPlay(model.queryId, model.svid, behavior, model.duration, model.uuid, realTime, model.position).enqueue(new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void data) {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Cancels any pending run before posting, restarting the 10000 delay rather than queuing a
     * second heartbeat.
     */
    private void scheduleHeartbeat() {
        ForegroundTracker.cancel(heartbeatTask);
        ForegroundTracker.postDelayed(heartbeatTask, 10000);
    }

    private long getProviderPosition() {
        if (positionProvider != null) {
            return positionProvider.getPosition();
        }
        return -1;
    }

    /**
     * && binds before ||, so the seekStart test applies even without a provider. The stored value
     * is returned only when seekStart equals position, the state a SEEK report leaves behind.
     */
    private long getPosition() {
        if (!isActive()) {
            return getProviderPosition();
        }

        // 刚结束seek且未被清除时返回seek的目标位置，否则取播放器的最新位置
        if (positionProvider != null && positionProvider.isSeeking() || state.seekStart != state.position) {
            return getProviderPosition();
        }
        else {
            return state.seekStart;
        }
    }

    private void logBehavior(long preStart, long startPos, long real, int behavior, String uuid) {
        if (DEBUG) {
            Log.d("DetectorProxy", "behavior:" + behavior + "   preStart:" + preStart + "   startPos:" + startPos + "  real:" + real + "   uuid:" + uuid);
        }
    }

    private void logInfo(String info) {
        if (DEBUG) {
            Log.i("DetectorProxy", info);
        }
    }

    private void logError(String error) {
        if (DEBUG) {
            Log.e("DetectorProxy", error);
        }
    }

    public void setPositionProvider(PositionProvider positionProvider) {
        this.positionProvider = positionProvider;
    }

    /**
     * Concatenates svid, queryId and wall-clock milliseconds with no separator: svid 42, queryId
     * "q" and 1000 ms give "42q1000", and a null queryId appears as "null".
     */
    private String buildUuid(long svid, String queryId) {
        return "" + svid + queryId + System.currentTimeMillis();
    }

    public void stopHeartbeat() {
        ForegroundTracker.cancel(heartbeatTask);
    }

    /**
     * Guard for every entry point: playing is set only by start and cleared only by reset.
     */
    private boolean isActive() {
        return playing && state != null;
    }

    /**
     * Keeps state, so a later start reuses and updates the same TrackerState.
     */
    public void reset() {
        setPositionProvider(null);
        playing = false;
        stopHeartbeat();
    }
}
