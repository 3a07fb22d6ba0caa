/*
 * Keeps a serializable copy of an NvsClip's timing and properties. The clip constructor reads trim
 * bounds, timeline points, type, index, file path, effect count and speed once, so later changes
 * to the clip are not reflected here. The no-arg constructor leaves every field at zero or null
 * for the setters to fill in.
 */
package com.bilibili.bbq.editor.ms.nvsstreaming;

import androidx.annotation.Keep;

import com.meicam.sdk.NvsClip;

import java.io.Serializable;

@Keep
public class EditNvsClip implements Serializable {
    /**
     * Type codes for clips. mClipType is a long, so comparing against these ints widens them.
     */
    public static final int EDIT_NVS_CLIP_TYPE_VIDEO = 0;
    public static final int EDIT_NVS_CLIP_TYPE_AUDIO = 1;


    /**
     * Never filled from an NvsClip; it is only set through setId.
     */
    private String id;

    /**
     * Trim and timeline positions: the diagram above mClipType describes these four fields.
     */
    private long mTrimIn;
    private long mTrimOut;

    private long mInPoint;
    private long mOutPoint;

    private String mFilePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * *******************************
     * / /       /   TrimIn      /  TrimOut     / /
     * / /       /────────/------ ------/         / /
     * / /       /                   /               / /
     * / /       /Source Video  /  TimeLine Video  / /
     * / /       /────────────────────────── / /
     * / /       /                /                /   / /
     * / /       /                /                / / / /
     * / /       /───────────────────────── / /
     * / InPoint           /               OutPoint  / /
     * *******************************
     * <p>
     * TrimIn、TrimOut是原始视频片段的剪切位置, 如上面Source Video
     * InPoint、OutPoint是原始视频片段在时间线上的位置, 如上面TimeLine Video
     **/
    private long mClipType;
    /**
     * Copied from clip.getIndex() and never recalculated, so it goes stale if the clip moves.
     */
    private long mIndex;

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

    /**
     * Stays 0.0 on the no-arg constructor until setSpeed is called. Only the NvsClip constructor
     * copies a real speed.
     */
    private double mSpeed;

    public double getSpeed() {
        return mSpeed;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    private int mFxCount;

    public int getFxCount() {
        return mFxCount;
    }

    public void setFxCount(int mFxCount) {
        this.mFxCount = mFxCount;
    }

    public EditNvsClip() {
    }

    /**
     * Reads every value straight from the SDK clip, which must not be null.
     */
    public EditNvsClip(NvsClip clip) {
        mTrimIn = clip.getTrimIn();
        mTrimOut = clip.getTrimOut();
        mInPoint = clip.getInPoint();
        mOutPoint = clip.getOutPoint();
        mClipType = clip.getType();
        mIndex = clip.getIndex();
        mFilePath = clip.getFilePath();
        mFxCount = clip.getFxCount();
        mSpeed = clip.getSpeed();
    }
}
