/*
 * Mutable float x/y pair that can be serialized and cloned. The copy constructor and clone both
 * give a separate point with the same coordinates.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.caption;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BPointF implements Serializable, Cloneable {

    public float x;
    public float y;

    public BPointF() {
    }

    public BPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies both coordinates, which are primitives, so later changes to either point do not
     * affect the other.
     */
    public BPointF(BPointF pointF) {
        this.x = pointF.x;
        this.y = pointF.y;
    }

    @Override
    protected BPointF clone() {
        try {
            return (BPointF) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
