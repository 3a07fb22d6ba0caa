/*
 * Takes a snapshot of an NvsClip's trim range, in and out points, type, index, file path, speed
 * and effect count into plain fields, so the values can be serialized and edited without the SDK
 * object. Each value is read once when the snapshot is built. Later changes to the NvsClip do not
 * show here, and the setters change only this snapshot. The id is never taken from the clip and
 * stays null until setId is called.
 */
package com.bilibili.bbq.nvsstreaming;

import androidx.annotation.Keep;

import com.meicam.sdk.NvsClip;

import java.io.Serializable;

@Keep
public class EditNvsClip implements Serializable {
    public static final int EDIT_NVS_CLIP_TYPE_VIDEO = 0;
    public static final int EDIT_NVS_CLIP_TYPE_AUDIO = 1;

    private String id;

    /**
     * Trim values and in/out points are copied as two separate pairs from the clip's getters; no
     * ordering or relation between them is checked here.
     */
    private long mTrimIn;
    private long mTrimOut;
    private long mInPoint;
    private long mOutPoint;
    private String mFilePath;
    private long mClipType;
    private long mIndex;
    /**
     * Zero when built with the no-argument constructor until setSpeed is called; every other field
     * likewise keeps its default of 0 or null.
     */
    private double mSpeed;
    private int mFxCount;

    public EditNvsClip() {

    }

    /**
     * nvsClip must not be null, since the first getter call would throw a NullPointerException.
     */
    public EditNvsClip(NvsClip nvsClip) {
        this.mTrimIn = nvsClip.getTrimIn();
        this.mTrimOut = nvsClip.getTrimOut();
        this.mInPoint = nvsClip.getInPoint();
        this.mOutPoint = nvsClip.getOutPoint();
        this.mClipType = nvsClip.getType();
        this.mIndex = nvsClip.getIndex();
        this.mFilePath = nvsClip.getFilePath();
        this.mFxCount = nvsClip.getFxCount();
        this.mSpeed = nvsClip.getSpeed();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTrimIn() {
        return mTrimIn;
    }

    public void setTrimIn(long trimIn) {
        mTrimIn = trimIn;
    }

    public long getTrimOut() {
        return mTrimOut;
    }

    public void setTrimOut(long trimOut) {
        mTrimOut = trimOut;
    }

    public long getInPoint() {
        return mInPoint;
    }

    public void setInPoint(long inPoint) {
        mInPoint = inPoint;
    }

    public long getOutPoint() {
        return mOutPoint;
    }

    public void setOutPoint(long outPoint) {
        mOutPoint = outPoint;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public long getClipType() {
        return mClipType;
    }

    public void setClipType(long clipType) {
        mClipType = clipType;
    }

    public long getIndex() {
        return mIndex;
    }

    public void setIndex(long index) {
        mIndex = index;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    public int getFxCount() {
        return mFxCount;
    }

    public void setFxCount(int fxCount) {
        mFxCount = fxCount;
    }
}
