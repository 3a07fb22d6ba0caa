/*
 * Sends click and show tracking events for the shooting screen. reportClick and reportShow build
 * the events, and they send arguments only when some are given. Each group below pairs a record or
 * start call, which captures its starting value only while its flag is off, with a report call
 * that sends a result and turns the flag off. A report made without an earlier record sends
 * nothing. For shots, recordShotStart has to come before startShot, because once a shot is being
 * tracked the type and torch flag are no longer stored.
 */
package com.bilibili.bbq.editor.capture;

import com.bilibili.bbq.editor.capture.api.bean.FilterInfoBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

import java.util.List;

//统计分析事件
public class ShotEventTracker {
    //拍摄控件点击
    public void reportClick(String eventId, Object... args) {
        TrackEvent.Builder builder = new TrackEvent.Builder()
                .setEventId(eventId)
                .setType(EventType.EVENT_TYPE_CLICK);
        // A null or empty vararg sends the event without arguments.
        if (args != null && args.length > 0) {
            builder.withArgs(args).build().send();
        } else {
            builder.build().send();
        }
    }

    //拍摄阶段暴露
    public void reportShow(String eventId, Object... args) {
        TrackEvent.Builder builder = new TrackEvent.Builder()
                .setEventId(eventId)
                .setType(EventType.EVENT_TYPE_SHOW);
        if (args != null && args.length > 0) {
            builder.withArgs(args).build().send();
        } else {
            builder.build().send();
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // 亮度拖动记录
    /////////////////////////////////////////////////////////////////////////
    private float brightnessStart;
    private float brightnessCurrent;
    private boolean brightnessTracking = false;
    /**
     * Only the first call after a report stores start; later calls only move current. For example,
     * calls with (0.5, 0.6) and then (0.5, 0.7) report code 1, since 0.7 is greater than 0.5.
     */
    public void recordBrightness(float start, float current) {
        if (!brightnessTracking) {
            brightnessStart = start;
            brightnessTracking = true;
        }
        brightnessCurrent = current;
    }

    public void reportBrightness() {
        if (brightnessTracking) {
            brightnessTracking = false;
            // 1 means the brightness ended higher than it started; an equal or lower value gives
            // 0.
            int code = brightnessCurrent > brightnessStart ? 1 : 0;
            reportClick("bbq.video-shot.tool.brightness.click", code);
        }
    }
    /////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    // 缩放手势记录
    /////////////////////////////////////////////////////////////////////////
    private float scaleStart;
    private float scaleCurrent;
    private boolean scaleTracking = false;
    /**
     * Each scale is a factor multiplied into a running product that starts at 1. For example, 1.2
     * and then 0.9 give 1.08, so reportScale sends code 1.
     */
    public void recordScale(float scale) {
        if (!scaleTracking) {
            scaleStart = 1;
            scaleCurrent = 1;
            scaleTracking = true;
        }
        scaleCurrent *= scale;
    }

    public void reportScale(int type) {
        if (scaleTracking) {
            scaleTracking = false;
            int code = scaleCurrent > scaleStart ? 1 : 0;
            // The caller's type is passed through after the up (1) or not-up (0) code.
            reportClick("bbq.video-shot.tool.scale.click", code, type);
        }
    }
    /////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    // 滤镜停留监听
    /////////////////////////////////////////////////////////////////////////
    private long filterStartTime;
    private int filterPosition;
    private boolean filterTracking = false;
    /**
     * Only the first call stores the position and the time, so the dwell time counts from when the
     * list was first shown.
     */
    public void recordFilterStart(int position) {
        if (!filterTracking) {
            filterStartTime = System.currentTimeMillis();
            filterPosition = position;
            filterTracking = true;
        }
    }

    public void reportFilterList() {
        if (filterTracking) {
            filterTracking = false;
            // Dwell time in milliseconds, sent with the position that was stored first.
            long time = System.currentTimeMillis() - filterStartTime;
            reportShow("bbq.video-shot.filter.list.show", filterPosition, time);
        }
    }

    public void reportFilterSlide(int oldPos, List<FilterInfoBean> list, int newPos) {
        // 获取前一个滤镜名称
        int fromPos = oldPos + 1;
        int fromIndex = oldPos - 1;
        String fromName = fromIndex >= 0 && list != null && list.size()>fromIndex?list.get(fromIndex).filterId:"";
        // 滤镜最终的点击情况
        reportClick("bbq.video-shot.filter.slide.click", fromPos, newPos, fromName);
    }
    /////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    // 拍摄时间记录
    /////////////////////////////////////////////////////////////////////////
    private long shotStartTime;
    private boolean shotTracking = false;
    private boolean shotMoved = false;
    private int shotType;
    private boolean shotFlag;

    /**
     * Type and torch flag are kept only when no shot is being tracked. A type-1 start also sends
     * its own click at once, with 1 for torch on and 0 for off.
     */
    public void recordShotStart(int type, boolean torchOn) {
        if (!shotTracking) {
            shotType = type;
            shotFlag = torchOn;
        }
        if (type == 1){
            reportClick("bbq.video-shot.shot.shotstart-1click.click", torchOn?1:0);
        }
    }

    /**
     * Has effect only during a tracked shot, where it clears the moved flag that startShot set to
     * true.
     */
    public void cancelShotMove() {
        if (shotTracking) {
            shotMoved = false;
        }
    }

    public void startShot() {
        if (!shotTracking) {
            shotStartTime = System.currentTimeMillis();
            shotMoved = true;
            shotTracking = true;
        }
    }

    public void reportShotEnd() {
        if (shotTracking) {
            shotTracking = false;
            // Elapsed time in seconds, so 2500 ms becomes 2.5. Only types 1 and 2 send an event;
            // any other type just ends the tracking.
            float time = (System.currentTimeMillis() - shotStartTime)/1000f;
            if (shotType == 1) {
                reportClick("bbq.video-shot.shot.shotend-1click.click", time, shotMoved?1:0);
            } else if (shotType == 2){
                reportClick("bbq.video-shot.shot.long-press.click", time, shotMoved?1:0, shotFlag?1:0);
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    // 道具停留监听
    /////////////////////////////////////////////////////////////////////////
    private long itemStartTime;
    private boolean itemTracking = false;
    /**
     * The first call starts the timer; further calls do nothing until reportItemBack sends.
     */
    public void startItemTimer() {
        if (!itemTracking) {
            itemStartTime = System.currentTimeMillis();

            itemTracking = true;
        }
    }

    public void reportItemBack(int label, long itemId, int handle, int face) {
        if (itemTracking) {
            itemTracking = false;
            // Milliseconds since startItemTimer, sent after the caller's label, item id, handle
            // and face values.
            long time = System.currentTimeMillis() - itemStartTime;
            reportClick("bbq.video-shot.item.back.click", label, itemId, handle, face, time);
        }
    }
    /////////////////////////////////////////////////////////////////////////

    public void reportSpeedEntrance(int type) {
        reportClick("bbq.video-shot.speed.entrance.click", type);
    }

    public void reportSpeedSelect(int type) {
        reportClick("bbq.video-shot.speed.select.click", type);
    }

    /**
     * Maps 3000 to 1, 10000 to 2 and 0 to 3; any other value gives 0.
     */
    public int speedToCode(long time) {
        if (time == 3000) {
            return 1;
        } else if (time == 10000) {
            return 2;
        } else if (time == 0) {
            return 3;
        } else {
            return 0;
        }
    }
}
