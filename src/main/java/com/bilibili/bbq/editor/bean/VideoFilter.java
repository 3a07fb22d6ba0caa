/*
 * Describes one filter applied over an inPoint to outPoint range, with its resource and filter
 * ids, type, density and lock and preset flags; both VideoClip and VideoTrack hold lists of it.
 * fastjson maps it through the @JSONField names. The Parcelable pair of writeToParcel and the
 * Parcel constructor must list the eight fields in identical order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * {
 *       "resId":"filterid22",
 *       "filterId":"111",
 *       "filterType":123,
 *       "density":1.5f,
 *       "inPoint":3000,
 *       "outPoint":5000,
 *       "locked":false,
 *       "isPreset":false,
 *     },
 */
@Keep
public class VideoFilter implements Parcelable {
    @JSONField(name = "resId")
    public String resId;
    @JSONField(name = "filterId")
    public String filterId;
    @JSONField(name = "filterType")
    public int filterType;
    /**
     * density is a float, as in the sample value 1.5f; nothing here enforces a range.
     */
    @JSONField(name = "density")
    public float density;
    @JSONField(name = "inPoint")
    public long inPoint;
    @JSONField(name = "outPoint")
    public long outPoint;
    @JSONField(name = "locked")
    public boolean locked;
    @JSONField(name = "isPreset")
    public boolean isPreset;

    public VideoFilter() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resId);
        dest.writeString(this.filterId);
        dest.writeInt(this.filterType);
        dest.writeFloat(this.density);
        dest.writeLong(this.inPoint);
        dest.writeLong(this.outPoint);
        // Each boolean goes into the parcel as one byte, 1 for true and 0 for false; the reader
        // treats any nonzero byte as true.
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPreset ? (byte) 1 : (byte) 0);
    }

    protected VideoFilter(Parcel in) {
        this.resId = in.readString();
        this.filterId = in.readString();
        this.filterType = in.readInt();
        this.density = in.readFloat();
        this.inPoint = in.readLong();
        this.outPoint = in.readLong();
        this.locked = in.readByte() != 0;
        this.isPreset = in.readByte() != 0;
    }

    public static final Parcelable.Creator<VideoFilter> CREATOR = new Parcelable.Creator<VideoFilter>() {
        @Override
        public VideoFilter createFromParcel(Parcel source) {
            return new VideoFilter(source);
        }

        @Override
        public VideoFilter[] newArray(int size) {
            return new VideoFilter[size];
        }
    };
}
