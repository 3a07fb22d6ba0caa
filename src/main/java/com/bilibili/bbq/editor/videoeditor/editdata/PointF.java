package com.bilibili.bbq.editor.videoeditor.editdata;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A point that can be saved with the edit (android.graphics.PointF is not Serializable). */
@Keep
public class PointF implements Serializable {
    public float x;
    public float y;

    public PointF() {
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
