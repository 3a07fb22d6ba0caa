/*
 * Holds a 2D placement: translation, anchor point, rotation and x and y scale. The translation and
 * anchor values are boxed Floats that start at 0. Rotation and scale are primitive floats that
 * also start at 0 unless they are set.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Transform2D implements Parcelable {
    @JSONField(name = "transX")
    public Float transX = 0f;

    @JSONField(name = "transY")
    public Float transY = 0f;

    @JSONField(name = "anchorX")
    public Float anchorX = 0f;

    @JSONField(name = "anchorY")
    public Float anchorY = 0f;

    @JSONField(name = "rotation")
    public float rotation;

    @JSONField(name = "scaleX")
    public float scaleX;

    @JSONField(name = "scaleY")
    public float scaleY;

    public static final Creator<Transform2D> CREATOR = new Creator<Transform2D>() {
        @Override
        public Transform2D createFromParcel(Parcel in) {
            return new Transform2D(in);
        }

        @Override
        public Transform2D[] newArray(int size) {
            return new Transform2D[size];
        }
    };

    public Transform2D() {
    }

    /**
     * The Parcel order is rotation, scaleX, scaleY, then transX, transY, anchorX, anchorY. This
     * differs from the declaration order, and writeToParcel follows the same sequence.
     */
    protected Transform2D(Parcel in) {
        this.rotation = in.readFloat();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.transX = in.readFloat();
        this.transY = in.readFloat();
        this.anchorX = in.readFloat();
        this.anchorY = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        // writeFloat takes a primitive, so each boxed field is unboxed here and must not be null
        // when the object is parceled.
        dest.writeFloat(this.transX);
        dest.writeFloat(this.transY);
        dest.writeFloat(this.anchorX);
        dest.writeFloat(this.anchorY);
    }

    @Override
    public String toString() {
        return "Transform2D{" +
                "rotation=" + rotation +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                ", transX=" + transX +
                ", transY=" + transY +
                ", anchorX=" + anchorX +
                ", anchorY=" + anchorY +
                '}';
    }
}
