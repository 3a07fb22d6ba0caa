/*
 * Serializable timing record for one clip on the editing timeline. It holds start and end
 * positions, trim points in source time and in play-rate-adjusted time, a duration and a play
 * rate. Setters store values as given with no checks between them, so keeping trim in before trim
 * out is up to callers. A clip id taken from the wall clock at construction identifies the clip,
 * and checkTime writes the trim values to the error log for inspection.
 */
package com.bilibili.bbq.eidtor.sticker;

import androidx.annotation.Keep;

import java.io.Serializable;

import tv.danmaku.android.log.BLog;

@Keep
public class EditClip implements Serializable {
    private static final String TAG = "EditClip";
    /**
     * Play rate given to every new clip until setPlayRate is called.
     */
    private static final float DEFAULT_PLAY_RATE = 1.0f;

    //原始素材在整个项目中开始时间
    private long mStandTimeStart;
    //原始素材在整个项目中结束时间
    private long mStandTimeEnd;
    //原始素材trim in
    private long mStandTimeTrimIn;
    //原始素材trim out
    private long mStandTimeTrimOut;
    //按播放倍速计算的trim in
    private long mSpeedTimeTrimIn;
    //按播放倍速计算的trim out
    private long mSpeedTimeTrimOut;
    //记录贴纸trim in 点时原始视频时间戳
    private long mClipStandTimeTrimIn;
    //记录贴纸trim in 点时原始视频时间戳按倍速计算的时间
    private long mClipSpeedTimeTrimIn;
    //素材时长
    private long mDuration;
    // 音频播放倍速，
    private float mPlayRate = DEFAULT_PLAY_RATE;
    //唯一识别ID
    private long mClipId;


    /**
     * Uses milliseconds since the epoch as the id, so two clips built in the same millisecond get
     * equal ids. setClipId can replace it.
     */
    public EditClip() {
        mClipId = System.currentTimeMillis();
    }

    /**
     * params labels the log line with the caller. All values are read through getters, so a
     * subclass overriding a getter changes what is logged. Start, end, play rate and id are not
     * included.
     */
    public void checkTime(String params) {

        final String clipStandTimeIn = " clip stand in: " + getClipStandTimeTrimIn();
        final String clipSpeedTimeIn = " clip speed in: " + getClipSpeedTimeTrimIn();
        final String standTimeStartString = " stand trim in: " + getStandTimeTrimIn();
        final String standTimeEndString = " stand trim out: " + getStandTimeTrimOut();
        final String speedTimeTrimInString = " speed trim in: " + getSpeedTimeTrimIn();
        final String speedTimeTrimOutString = " speed trim out: " + getSpeedTimeTrimOut();
        final String durationString = " duration: " + getDuration();
        BLog.e(TAG, params + " check sticker time: " + clipStandTimeIn + clipSpeedTimeIn +
                standTimeStartString + standTimeEndString + speedTimeTrimInString + speedTimeTrimOutString + durationString);
    }


    public long getClipId() {
        return mClipId;
    }

    public void setClipId(long clipId) {
        this.mClipId = clipId;
    }

    public long getStandTimeEnd() {
        return mStandTimeEnd;
    }

    public void setStandTimeEnd(long standTimeEnd) {
        mStandTimeEnd = standTimeEnd;
    }

    public long getStandTimeStart() {
        return mStandTimeStart;
    }

    public void setStandTimeStart(long standTimeStart) {
        mStandTimeStart = standTimeStart;
    }


    public void setStandTimeTrimIn(long standTimeTrimIn) {
        this.mStandTimeTrimIn = standTimeTrimIn;
    }

    public long getStandTimeTrimIn() {
        return mStandTimeTrimIn;
    }

    public void setStandTimeTrimOut(long standTimeTrimOut) {
        this.mStandTimeTrimOut = standTimeTrimOut;
    }

    public long getStandTimeTrimOut() {
        return mStandTimeTrimOut;
    }

    public long getSpeedTimeTrimIn() {
        return mSpeedTimeTrimIn;
    }

    public void setSpeedTimeTrimIn(long speedTimeTrimIn) {
        this.mSpeedTimeTrimIn = speedTimeTrimIn;
    }

    public void setClipStandTimeTrimIn(long clipStandTimeTrimIn) {
        this.mClipStandTimeTrimIn = clipStandTimeTrimIn;
    }

    public long getClipStandTimeTrimIn() {
        return mClipStandTimeTrimIn;
    }

    public void setClipSpeedTimeTrimIn(long clipSpeedTimeTrimIn) {
        this.mClipSpeedTimeTrimIn = clipSpeedTimeTrimIn;
    }

    public long getClipSpeedTimeTrimIn() {
        return mClipSpeedTimeTrimIn;
    }

    public long getSpeedTimeTrimOut() {
        return mSpeedTimeTrimOut;
    }

    public void setSpeedTimeTrimOut(long speedTimeTrimOut) {
        this.mSpeedTimeTrimOut = speedTimeTrimOut;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setPlayRate(float playRate) {
        this.mPlayRate = playRate;
    }

    public float getPlayRate() {
        return mPlayRate;
    }
}
