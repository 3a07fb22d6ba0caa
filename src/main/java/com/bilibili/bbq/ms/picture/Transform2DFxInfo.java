package com.bilibili.bbq.ms.picture;

import androidx.annotation.Keep;

import java.io.Serializable;

/** The 2D transform (scale, rotation, translation) applied to one clip, by its BClip id. */
@Keep
public class Transform2DFxInfo implements Serializable, Cloneable {
    public String bClipId;
    public double scaleValueX = 1;
    public double scaleValueY = 1;
    public double rotateAngle;
    public double transX;
    public double transY;

    @Override
    public Transform2DFxInfo clone() {
        try {
            return (Transform2DFxInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
