package com.bilibili.bbq.ms.picture;

import androidx.annotation.Keep;

import java.io.Serializable;

/** The output picture size (width x height) and the standard size it was derived from. */
@Keep
public class PictureRatioInfo implements Serializable {
    public int width;
    public int height;
    public int widthStand;
    public int heightStand;

    public PictureRatioInfo copy() {
        PictureRatioInfo p = new PictureRatioInfo();
        p.width = width;
        p.height = height;
        p.widthStand = widthStand;
        p.heightStand = heightStand;
        return p;
    }
}
