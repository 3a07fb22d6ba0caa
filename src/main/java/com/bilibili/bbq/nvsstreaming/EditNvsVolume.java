/*
 * Keeps a left and right volume value and an enable flag in serializable form, copied either from
 * an NvsVolume or from another instance. Volumes are stored exactly as given, with no clamping to
 * any range.
 */
package com.bilibili.bbq.nvsstreaming;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meicam.sdk.NvsVolume;

import java.io.Serializable;

@Keep
public class EditNvsVolume implements Serializable {

    private static final float MAX_VOLUME_RATIO = 1f;
    private boolean mEnable; // 是否使能
    private float mLeftVolume; // 左声道声音音量
    private float mRightVolume; // 右声道声音音量

    /**
     * A new instance starts enabled, with both channels at 0f until they are set.
     */
    public EditNvsVolume() {
        mEnable = true;
    }

    /**
     * Chains to this() so the result starts enabled; only the two channel values are read from
     * nvsVolume.
     */
    public EditNvsVolume(@NonNull NvsVolume nvsVolume) {
        this();
        mLeftVolume = nvsVolume.leftVolume;
        mRightVolume = nvsVolume.rightVolume;
    }

    /**
     * Does not call this(); it copies the enable flag too, so a disabled source yields a disabled
     * copy.
     */
    public EditNvsVolume(@NonNull EditNvsVolume volume) {
        this.mEnable = volume.getEnable();
        this.mLeftVolume = volume.getLeftVolume();
        this.mRightVolume = volume.getRightVolume();
    }
    
    /**
     * Sets both channels to 1f and leaves the enable flag unchanged.
     */
    public void enableFullVolume() {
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
