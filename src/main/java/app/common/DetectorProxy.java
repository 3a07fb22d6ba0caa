/*
 * Sends player quality events for the current video: first-frame time, stalls, failures, play
 * time, clicks, error-coded play info and play counts. start stores the video's url, svid,
 * resolution, bit rate, player version and start time in one reused PlayRecord, and every report
 * method reads that record; before start has succeeded they return without sending. Most reports
 * go out as click-type TrackEvents with the record's fields in numbered arguments, while play info
 * and play count are HTTP GET calls through MonitorApi. Each public method prints and swallows any
 * exception, so failures do not reach the caller.
 */
package app.common;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class DetectorProxy extends DebugFlags {

    /**
     * Fields of the video being played; overwritten in place by start and refreshUuid rather than
     * replaced.
     */
    static class PlayRecord {
        public String uuid;
        public String url;
        public long svid;
        public String resolution;
        public String bitRate;
        public String player;
        public long startTime;
        public long duration;

        public PlayRecord(String uuid, String url, long svid, String resolution, String bitRate, String player, long startTime, long duration) {
            this.uuid = uuid;
            this.url = url;
            this.svid = svid;
            this.resolution = resolution;
            this.bitRate = bitRate;
            this.player = player;
            this.startTime = startTime;
            this.duration = duration;
        }
    }
    private PlayRecord record;

    /**
     * Rejects an empty url or svid <= 0 and keeps any earlier record. The uuid is svid followed by
     * wall-clock milliseconds, e.g. svid 42 at 1000 ms gives "421000"; high selects "720"/"2m",
     * otherwise "540"/"1m". startTime uses the elapsed-realtime clock, which onFirstFrame
     * subtracts from.
     */
    public void start(String url, long svid, boolean high, long duration) {
        try {
            if (TextUtils.isEmpty(url) || svid <= 0) {
                Log.d("DetectorProxy", "url为空:" + url + " ，svid不正确:" + svid);
                return;
            }

            PlayRecord old = this.record;
            String uuid = "" + svid + System.currentTimeMillis();
            String resolution = high ? "720" : "540";
            String bitRate = high ? "2m" : "1m";
            String player = DanmakuManager.VERSION;
            long startTime = SystemClock.elapsedRealtime();
            // Only the first start allocates; later calls overwrite the existing object field by
            // field.
            if (old == null) {
                this.record = new PlayRecord(uuid, url, svid, resolution, bitRate, player, startTime, duration);
            }
            else {
                old.uuid = uuid;
                old.url = url;
                old.svid = svid;
                old.resolution = resolution;
                old.bitRate = bitRate;
                old.player = player;
                old.startTime = startTime;
                old.duration = duration;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the new uuid from the svid argument, not the stored one, leaving every other field as
     * it is; does nothing before the first start.
     */
    public void refreshUuid(long svid) {
        try {
            PlayRecord old = this.record;
            if (old != null) {
                old.uuid = "" + svid + System.currentTimeMillis();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the delay between start and the first frame. Values above 5000 are logged and
     * dropped: start at 1000 and a frame at 3500 sends 2500, a frame at 7000 sends nothing, and
     * exactly 5000 is still sent.
     */
    public void onFirstFrame() {
        try {
            PlayRecord old = this.record;
            if (old == null) {
                return;
            }

            long time = SystemClock.elapsedRealtime() - old.startTime;
            if (time > 5000) {
                Log.d("DetectorProxy", "首帧时间异常：" + time);
                return;
            }

            sendPreplay(old, time);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reportPlayTime() {
        try {
            PlayRecord old = this.record;
            if (old == null) {
                return;
            }
            sendPlayTime(old);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportFrozen() {
        try {
            PlayRecord old = this.record;
            if (old == null) {
                return;
            }
            sendFrozen(old);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends no TrackEvent; it forwards errorCode with the record's fields to the play-info
     * endpoint.
     */
    public void reportBehavior(int errorCode) {
        try {
            PlayRecord old = this.record;
            if (old == null) {
                return;
            }
            requestPlayInfo(errorCode, old);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reportFailed() {
        try {
            PlayRecord old = this.record;
            if (old == null) {
                return;
            }
            sendFailed(old);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reportClick(long videoDuration, int position) {
        try {
            PlayRecord old = this.record;
            if (old == null) {
                return;
            }
            sendClick(old, videoDuration, position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Argument order differs from the other events: svid in arg5, stored duration in arg6, the
     * passed videoDuration in arg7, uuid in arg8 and position in arg9.
     */
    private void sendClick(PlayRecord record, long videoDuration, int position) {
        if (DEBUG) {
            Log.d("DetectorProxy", "reportBehavior:bbq.general-player.player.frozen.click arg5:" + record.svid + " arg6:" + record.duration + " arg7:" + videoDuration + "args8:" + record.uuid + "args9:" + position);
        }
        new TrackEvent.Builder()
                .setEventId("bbq.general-player.player.0.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(Long.valueOf(record.svid))
                .withArg6(Long.valueOf(record.duration))
                .withArg7(videoDuration)
                .withArg8(record.uuid)
                .withArg9(position)
                .build().send();
    }

    /**
     * arg7 carries the first-frame delay from onFirstFrame; the rest follow the shared layout of
     * uuid, svid, then resolution, bit rate and player in arg8 to arg10.
     */
    private void sendPreplay(PlayRecord record, long time) {
        if (DEBUG) {
            Log.d("DetectorProxy", "reportFrame:bbq.general-player.player.preplay.click arg5:" + record.uuid + " arg6:" + record.svid + " arg7:" + time);
        }
        new TrackEvent.Builder()
                .setEventId("bbq.general-player.player.preplay.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5((Object) record.uuid)
                .withArg6(Long.valueOf(record.svid))
                .withArg7(time)
                .withArg8(record.resolution)
                .withArg9(record.bitRate)
                .withArg10(record.player)
                .build().send();
    }

    /**
     * Same argument layout as the failed and play-time events, with the url in arg7; only the
     * event id tells them apart.
     */
    private void sendFrozen(PlayRecord record) {
        if (DEBUG) {
            Log.d("DetectorProxy", "reportFrozen:bbq.general-player.player.frozen.click arg5:" + record.uuid + " arg6:" + record.svid + " arg7:" + record.url);
        }
        new TrackEvent.Builder()
                .setEventId("bbq.general-player.player.frozen.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5((Object) record.uuid)
                .withArg6(Long.valueOf(record.svid))
                .withArg7(record.url)
                .withArg8(record.resolution)
                .withArg9(record.bitRate)
                .withArg10(record.player)
                .build().send();
    }

    private void sendFailed(PlayRecord record) {
        if (DEBUG) {
            Log.d("DetectorProxy", "reportFailed:bbq.general-player.player.failed.click arg5:" + record.uuid + " arg6:" + record.svid + " arg7:" + record.url);
        }
        new TrackEvent.Builder()
                .setEventId("bbq.general-player.player.failed.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5((Object) record.uuid)
                .withArg6(Long.valueOf(record.svid))
                .withArg7(record.url)
                .withArg8(record.resolution)
                .withArg9(record.bitRate)
                .withArg10(record.player)
                .build().send();
    }

    /**
     * A new MonitorApi client is created for each call; the request is queued and its result is
     * not acted on.
     */
    private void requestPlayInfo(int errorCode, PlayRecord record) {
        ApiServiceFactory.create(MonitorApi.class).requestPlayInfo(record.uuid, record.url, record.svid, record.resolution, record.bitRate, errorCode, record.player).enqueue(new ApiCallback<Void>() {
            @Override
            public void onDataSuccess(Void data) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    private void sendPlayTime(PlayRecord record) {
        if (DEBUG) {
            Log.d("DetectorProxy", "reportPlayTime:bbq.general-player.player.ptime.click arg5:" + record.uuid + " arg6:" + record.svid + " arg7:" + record.url);
        }
        new TrackEvent.Builder()
                .setEventId("bbq.general-player.player.ptime.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5((Object) record.uuid)
                .withArg6(Long.valueOf(record.svid))
                .withArg7(record.url)
                .withArg8(record.resolution)
                .withArg9(record.bitRate)
                .withArg10(record.player)
                .build().send();
    }

    /**
     * Like the other reports, a no-op until start has stored a record.
     */
    public void reportPlayCount() {
        try {
            PlayRecord old = this.record;
            if (old == null) {
                return;
            }
            requestPlayCount(old);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends only uuid, svid and player; url, resolution and bit rate are not part of this request.
     */
    private void requestPlayCount(PlayRecord record) {
        ApiServiceFactory.create(MonitorApi.class).requestPlayCount(record.uuid, record.svid, record.player).enqueue(new ApiCallback<Void>() {
            @Override
            public void onDataSuccess(Void data) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    @BaseUrl("https://api.example")
    interface MonitorApi {
        @GET("/qing/monitor/play/playinfo")
        ApiCall<GeneralResponse<Void>> requestPlayInfo(@Query("uuid") String uuid, @Query("play_url") String playUrl, @Query("svid") long svid, @Query("reslution") String reslution, @Query("bit_rate") String reqBizCode, @Query("errorcode") int errorcode, @Query("player") String player);

        @GET("/qing/monitor/play/playcount")
        ApiCall<GeneralResponse<Void>> requestPlayCount(@Query("uuid") String uuid, @Query("svid") long svid, @Query("player") String player);
    }
}
