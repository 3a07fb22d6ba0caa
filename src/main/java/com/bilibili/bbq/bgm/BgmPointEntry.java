/*
 * Pairs a long point with a comment string, bound from the JSON keys "point" and "comment". It can
 * be passed as a Parcelable or through Java serialization. In the Parcelable form, the Parcel
 * constructor reads the long and then the string, matching the order that writeToParcel writes
 * them.
 */
package com.bilibili.bbq.bgm;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class BgmPointEntry implements Parcelable, Serializable {
    @JSONField(name = "point")
    public long point;

    @JSONField(name = "comment")
    public String comment;

    public BgmPointEntry() {
    }

    protected BgmPointEntry(Parcel in) {
        this.point = in.readLong();
        this.comment = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the reads in the Parcel constructor.
        dest.writeLong(this.point);
        dest.writeString(this.comment);
    }

    public static final Parcelable.Creator<BgmPointEntry> CREATOR = new Parcelable.Creator<BgmPointEntry>() {
        @Override
        public BgmPointEntry createFromParcel(Parcel source) {
            return new BgmPointEntry(source);
        }

        @Override
        public BgmPointEntry[] newArray(int size) {
            return new BgmPointEntry[size];
        }
    };
}
