/*
 * Holds the timing state of one editing clip: the unspeeded (stand) and speed-adjusted trim
 * ranges, the clip-level trim-in points, a duration, a play rate and a preset flag. Every field is
 * set and read through plain accessors with no cross-field checks, so keeping the ranges
 * consistent is up to callers. An instance initializer gives each new object a millisecond
 * timestamp as its id and a play rate of 1.0, and checkTime writes the timing fields to the log.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.sticker;

import androidx.annotation.Keep;

import java.io.Serializable;

import tv.danmaku.android.log.BLog;

@Keep
public class EditClip implements Serializable {

    /**
     * Play rate given to every new clip; 1.0 means no speed change.
     */
    private static final float DEFAULT_PLAY_RATE = 1.0f;
    private static final String TAG = "EditClip";

    /**
     * Logs every time field at error level under the caller's label, for tracing. It changes no
     * state.
     */
    public void checkTime(String label) {

        // Only the trim-in, trim-out and duration values go into the log line; stand start and
        // end, play rate and the preset flag are left out.
        String stickerTime = " clip stand in: " + getClipStandTimeTrimIn() +
                " clip speed in: " + getClipSpeedTimeTrimIn() +
                " stand trim in: " + getStandTimeTrimIn() +
                " stand trim out: " + getStandTimeTrimOut() +
                " speed trim in: " + getSpeedTimeTrimIn() +
                " speed trim out: " + getSpeedTimeTrimOut() +
                " duration: " + getDuration();

        BLog.e(TAG, label + " check sticker time: " + stickerTime);
    }


    {
        // Runs before any constructor body, including subclass constructors, so every clip starts
        // with its creation time as its id; two clips made in the same millisecond get the same
        // id.
        mClipId = System.currentTimeMillis();
        mPlayRate = DEFAULT_PLAY_RATE;
    }

    /**
     * Clip 的唯一id区分，保证分段数据排序准确性
     */
    private long mClipId;

    private long mStandTimeStart;

    private long mStandTimeEnd;

    /**
     * 未变速标准时间范围
     */
    private long mStandTimeTrimIn;
    private long mStandTimeTrimOut;

    /**
     * 变速后时间范围
     */
    private long mSpeedTimeTrimIn;
    private long mSpeedTimeTrimOut;

    /**
     * Clip的未变速时间范围
     */
    private long mClipStandTimeTrimIn;

    /**
     * Clip的变速时间范围
     */
    private long mClipSpeedTimeTrimIn;

    private long mDuration;

    private float mPlayRate;

    /**
     * 是不是系统元素
     */
    private boolean isPreset;

    public long getClipId() {
        return mClipId;
    }

    /**
     * Replaces the creation-time id, which changes where this clip falls among clips that have the
     * same speed trim-in.
     */
    public void setClipId(long clipId) {
        mClipId = clipId;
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
        mStandTimeTrimIn = standTimeTrimIn;
    }

    public long getStandTimeTrimIn() {
        return mStandTimeTrimIn;
    }

    public void setStandTimeTrimOut(long standTimeTrimOut) {
        mStandTimeTrimOut = standTimeTrimOut;
    }

    public long getStandTimeTrimOut() {
        return mStandTimeTrimOut;
    }

    public long getSpeedTimeTrimIn() {
        return mSpeedTimeTrimIn;
    }

    public void setSpeedTimeTrimIn(long speedTimeTrimIn) {
        mSpeedTimeTrimIn = speedTimeTrimIn;
    }

    public void setClipStandTimeTrimIn(long clipStandTimeTrimIn) {
        mClipStandTimeTrimIn = clipStandTimeTrimIn;
    }

    public long getClipStandTimeTrimIn() {
        return mClipStandTimeTrimIn;
    }

    public void setClipSpeedTimeTrimIn(long clipSpeedTimeTrimIn) {
        mClipSpeedTimeTrimIn = clipSpeedTimeTrimIn;
    }

    public long getClipSpeedTimeTrimIn() {
        return mClipSpeedTimeTrimIn;
    }

    public long getSpeedTimeTrimOut() {
        return mSpeedTimeTrimOut;
    }

    public void setSpeedTimeTrimOut(long speedTimeTrimOut) {
        mSpeedTimeTrimOut = speedTimeTrimOut;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * No range check is made: zero or negative rates are stored as given.
     */
    public void setPlayRate(float playRate) {
        mPlayRate = playRate;
    }

    public float getPlayRate() {
        return mPlayRate;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public void setPreset(boolean preset) {
        isPreset = preset;
    }
}
