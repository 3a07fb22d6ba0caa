/*
 * Serializable snapshot of a BClip's id, file path, trim points, play rate, rotation and media
 * type, so a clip's state can be saved as a draft. The values are copied once at construction and
 * then read or changed through plain getters and setters, with no link back to the source clip.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BClipDraft implements Serializable {
    private static final String TAG = "BClipDraft";
    private String mId;
    private String mFilePath;
    private long mTrimIn;
    private long mTrimOut;
    private float mPlayRate;
    private int mRotation;
    private int mMediaType;

    /**
     * Leaves every field null or zero, including a play rate of 0, until the setters fill them.
     */
    public BClipDraft() {
    }

    /**
     * 从 bclip 创建一个 clip draft
     *
     * @param bClip b clip
     */
    public BClipDraft(BClip bClip) {
        // bClip must not be null. Later changes to the clip are not reflected here.
        this.mId = bClip.id;
        this.mFilePath = bClip.videoPath;
        // The clip's startTime becomes the trim-in point and its endTime becomes the trim-out
        // point.
        this.mTrimIn = bClip.startTime;
        this.mTrimOut = bClip.endTime;
        this.mPlayRate = bClip.playRate;
        this.mRotation = bClip.getRotation();
        this.mMediaType = bClip.clipMediaType;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setFilePath(String clipFilePath) {
        this.mFilePath = clipFilePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setTrimIn(long trimIn) {
        this.mTrimIn = trimIn;
    }

    public long getTrimIn() {
        return mTrimIn;
    }

    public void setTrimOut(long trimOut) {
        this.mTrimOut = trimOut;
    }

    public long getTrimOut() {
        return mTrimOut;
    }

    public void setPlayRate(float playRate) {
        this.mPlayRate = playRate;
    }

    public float getPlayRate() {
        return mPlayRate;
    }

    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setMediaType(int mediaType) {
        this.mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }
}
