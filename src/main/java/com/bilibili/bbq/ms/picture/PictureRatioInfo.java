package com.bilibili.bbq.ms.picture;

import androidx.annotation.Keep;

import java.io.Serializable;

/** The output picture size (width x height), the standard size it was derived from and the picked ratio. */
@Keep
public class PictureRatioInfo implements Serializable {
    public int width;
    public int height;
    public int widthStand;
    public int heightStand;
    public float ratio;

    public PictureRatioInfo copy() {
        PictureRatioInfo p = new PictureRatioInfo();
        p.width = width;
        p.height = height;
        p.widthStand = widthStand;
        p.heightStand = heightStand;
        p.ratio = ratio;
        return p;
    }
}
