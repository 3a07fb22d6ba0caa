/*
 * Keeps a serializable pair of left and right channel volumes plus an enable flag. It can be built
 * empty, from an SDK NvsVolume or as a copy of another instance. enableFullVolume sets both
 * channels to the ratio limit of 1.
 */
package com.bilibili.bbq.editor.ms.nvsstreaming;

import androidx.annotation.Keep;

import com.meicam.sdk.NvsVolume;

import java.io.Serializable;

/**
 * editor-sdk NvsVolume类
 */
@Keep
public class EditNvsVolume implements Serializable {
    // 音量调节阈值，范围 0~1
    private static final float MAX_VOLUME_RATIO = 1f;

    private float mLeftVolume;
    private float mRightVolume;
    /**
     * New instances start enabled, including those built from an NvsVolume through this().
     */
    private boolean mEnable = true;

    public EditNvsVolume() {
    }

    public EditNvsVolume(NvsVolume volume) {
        // Chains to the no-arg constructor, so mEnable stays true. Only the two channel levels
        // come from the SDK object.
        this();
        mLeftVolume = volume.leftVolume;
        mRightVolume = volume.rightVolume;
    }

    public EditNvsVolume(EditNvsVolume editNvsVolume) {
        // The copy constructor takes the source's enable flag as well as both levels, so a
        // disabled source stays disabled.
        mEnable = editNvsVolume.getEnable();
        mLeftVolume = editNvsVolume.getLeftVolume();
        mRightVolume = editNvsVolume.getRightVolume();
    }

    public void enableFullVolume() {
        // Both channels are set to 1, the top of the 0 to 1 range. The enable flag is not changed.
        mLeftVolume = MAX_VOLUME_RATIO;
        mRightVolume = MAX_VOLUME_RATIO;
    }

    public float getLeftVolume() {
        return mLeftVolume;
    }

    public void setLeftVolume(float leftVolume) {
        mLeftVolume = leftVolume;
    }

    public float getRightVolume() {
        return mRightVolume;
    }

    public void setRightVolume(float rightVolume) {
        mRightVolume = rightVolume;
    }

    public boolean getEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
