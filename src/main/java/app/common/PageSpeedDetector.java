/*
 * Measures a load time in two stages. pause and stop add the open segment since recordStart to the
 * time banked by earlier pauses. stop then hands the total to a sink, which finishes timing on the
 * next main-thread turn and sends a tracking event. Once stopped, cancelled or found inactive, the
 * detector stays inert until reset. markStart stores a separate startTime that callers can later
 * copy into recordStart.
 */
package app.common;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

import tv.danmaku.android.log.BLog;

/**
 * Times one page from recordStart to stop and adds the time carried over from pause. A detector
 * without a page name uses a no-op sink and ignores every call.
 */
public class PageSpeedDetector extends BaseDetector {
    private String eventName;
    /**
     * Never null after construction, because a missing record is replaced with an empty one.
     */
    Record record;
    private long startTime;
    /**
     * Set by stop, by cancel and by a failed isActive check; only reset clears it.
     */
    private boolean paused;

    public static class Record {
        public Record(String pageName) {
            this.pageName = pageName;
        }

        public Record() {

        }

        public String pageName;
        // 清空累计耗时
        public void resetAccumulated() {
            accumulated = 0L;
        }

        //暂停前的总耗时
        public long accumulated;

        //当前正在统计的段落开始时间
        public long recordStart;
    }

    NoopDetector detector;

    public PageSpeedDetector(Record record, String eventName) {
        this.record = record;
        this.eventName = eventName;

        // Both a null record and an empty page name select the no-op sink. The empty Record keeps
        // later pageName checks from dereferencing null.
        if (record == null || TextUtils.isEmpty(record.pageName)) {
            this.record = new Record();
            detector = new NoopDetector();
        } else {
            detector = new TimeoutDetector();
        }
    }

    public void markStart() {
        if (TextUtils.isEmpty(record.pageName)) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
    }

    public long getStartTime() {
        return startTime;
    }

    public void markRecordStart() {
        if (TextUtils.isEmpty(record.pageName)) {
            return;
        }
        record.recordStart = SystemClock.elapsedRealtime();
    }

    public long getRecordStart() {
        return record.recordStart;
    }

    public void setRecordStart(long recordStart) {
        if (TextUtils.isEmpty(record.pageName)) {
            return;
        }
        this.record.recordStart = recordStart;
    }

    public void pause() {
        if(!isActive()){
            return;
        }

        // 未开始记录时直接结束检测
        if (record.recordStart == 0) {
            paused = true;
            BLog.wfmt("Base_Detector", "pause(),startRecordTime==0");
            return;
        }
        // Example: recordStart 1000 and a pause at 1600 add 600 to accumulated. Zeroing
        // recordStart keeps stop from counting the same span a second time.
        record.accumulated += SystemClock.elapsedRealtime() - record.recordStart;
        record.recordStart = 0;
        detector.pause();
    }

    public synchronized void stop() {
        if (!isActive()) {
            return;
        }
        // Off the UI thread the call returns without setting paused, so a later call from the main
        // thread can still report.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (debugEnabled) {
                showToast("需要在UI线程调用，请确认埋点是否正确！！！");
            }
            return;
        } else {
            long period = 0;
            // Example: recordStart 1000, accumulated 200 and a stop at 2500 give 1700. When
            // recordStart is 0, only the accumulated part counts.
            if (record.recordStart > 0) {
                period = SystemClock.elapsedRealtime() - record.recordStart;
            }
            if (record.accumulated != 0) {
                period += record.accumulated;
            }
            // Totals over 30 seconds, and totals of zero or less, are dropped, but they still mark
            // the detector as finished.
            if (period > 30000L) {
                paused = true;

                if (debugEnabled) {
                    showToast("页面速度检测超时，请确认埋点是否正确");
                }
                return;
            }
            if (period <= 0) {
                paused = true;
                return;
            }

            detector.track(period);
            paused = true;
        }
    }

    public void cancel() {
        if(!isActive()){
            return;
        }
        paused = true;
        detector.cancel();
    }

    public void abort() {
        cancel();
    }

    boolean isActive() {
        // Reading the state has a side effect: an inactive detector is latched as paused.
        boolean alive = !(paused || record == null || TextUtils.isEmpty(record.pageName));
        if (!alive)
            paused = true;
        return alive;
    }

    /**
     * recordStart is left as it is, and callers set it again after reset.
     */
    void reset() {
        this.record.resetAccumulated();
        startTime = 0;
        paused = false;
    }


    /**
     * Sink that defers the final measurement to the main-thread queue. track stores the period and
     * its own start time, and timeoutCheck adds the wait until the posted run before it reports.
     */
    public class TimeoutDetector extends NoopDetector {
        private long startTime;
        private long accumulatedTime;
        private Runnable timeoutCheck = new Runnable() {
            @Override
            public void run() {
                // Skips reporting when more than ten seconds passed between track and this run.
                if (isTimedOut(startTime)) {
                    if (debugEnabled) {
                        showToast("页面速度检测超时，请确认埋点是否正确");
                    }
                    return;
                }

                // Example: track at 5000 with a period of 1700, and a run at 5040, give 1740.
                accumulatedTime += SystemClock.elapsedRealtime() - startTime;

                if (accumulatedTime > 30000L) {
                    if (debugEnabled) {
                        showToast("页面速度检测超时，请确认埋点是否正确");
                    }
                    return;
                }

                // When debugEnabled is set, the result is only shown as a toast. Otherwise the
                // event id chooses the payload: page name and time for loading, time plus AppInfo
                // values for activating, and nothing for any other id.
                if (debugEnabled) {
                    showToast("页面打开成功:" + record.pageName + " 耗时：" + accumulatedTime);
                } else {
                    if(TextUtils.equals(PageSpeedDetector.this.eventName,"bbq.general.loading.track")){
                        BLog.d("Base_Detector", "eventId:" + eventName + "arg5:" + record.pageName + " , arg6"+ accumulatedTime);
                        new TrackEvent.Builder()
                                .setEventId(PageSpeedDetector.this.eventName)
                                .setType(EventType.EVENT_TYPE_TRACK)
                                .withArg5(PageSpeedDetector.this.record.pageName)
                                .withArg6(accumulatedTime)
                                .build()
                                .send();
                    }else if (TextUtils.equals(PageSpeedDetector.this.eventName,"bbq.general.activating.track")){
                        Log.i("Base_Detector", "eventId:" + eventName + "arg5:" + accumulatedTime);
                        new TrackEvent.Builder()
                                .setEventId(PageSpeedDetector.this.eventName)
                                .setType(EventType.EVENT_TYPE_TRACK)
                                .withArg5(accumulatedTime)
                                .withArg6(AppInfo.instance.getBuvid())
                                .withArg7(AppInfo.instance.getAccessKey())
                                .withArg10(AppInfo.instance.getMid())
                                .build()
                                .send();
                    }

                }
            }
        };

        @Override
        public void track(long accumulated) {
            startTime = SystemClock.elapsedRealtime();
            this.accumulatedTime = accumulated;
            getHandler().post(timeoutCheck);

            if (debugEnabled) {
                showToast("开始检测页面速度:" + record.pageName);
            }
        }

        @Override
        public void cancel() {
            // Removes a pending check, so a cancelled measurement sends nothing when track has run
            // but the posted check has not.
            getHandler().removeCallbacks(timeoutCheck);
        }
    }

    public static class NoopDetector {
        public void cancel() {
        }

        public void track(long time) {
        }
        public void pause(){
        }
    }
}
