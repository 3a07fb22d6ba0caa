/*
 * Holds the pixel width and height and an orientation flag, which is read from the JSON key
 * "rotate" and compared with the ORIENTATION constants. The parcel holds three ints in the order
 * width, height, orientation.
 */
package com.bilibili.bbq.commons.data.longvideo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DimensionBean implements Parcelable {
    /**
     * These are the expected orientation values according to their names; the field is a plain
     * int, so other values from JSON are kept unchanged.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;


    public int width;
    public int height;
    /**
     * The key "rotate" maps to this field in both directions, so toJsonString writes "rotate", not
     * "orientation".
     */
    @JSONField(name = "rotate")
    public int orientation;

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return "DimensionBean{" +
                "width=" + width +
                ", height=" + height +
                ", orientation=" + orientation +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.orientation);
    }

    public DimensionBean() {
    }

    protected DimensionBean(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.orientation = in.readInt();
    }

    public static final Parcelable.Creator<DimensionBean> CREATOR = new Parcelable.Creator<DimensionBean>() {
        public DimensionBean createFromParcel(Parcel source) {
            return new DimensionBean(source);
        }

        public DimensionBean[] newArray(int size) {
            return new DimensionBean[size];
        }
    };
}
