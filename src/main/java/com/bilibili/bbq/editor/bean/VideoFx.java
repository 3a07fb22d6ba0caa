/*
 * Records one effect placed on a track between inPoint and outPoint, naming its resource, its own
 * id and, through bindClipId, a clip. Its fields round-trip through fastjson by their @JSONField
 * names and through a Parcel via writeToParcel and the matching constructor.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * {
 *     "resId":"fxid1",
 *     "id":"id11111",
 *     "inPoint":1000,
 *     "outPoint":2500,
 *     "locked":true,
 *     "isPreset":false,
 * }
 */
@Keep
public class VideoFx implements Parcelable {
    @JSONField(name = "resId")
    public String resId;
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "inPoint")
    public long inPoint;
    @JSONField(name = "outPoint")
    public long outPoint;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "locked")
    public boolean locked;
    @JSONField(name = "isPreset")
    public boolean isPreset;
    /**
     * A clip id held as a plain string; nothing in this class checks that such a clip exists.
     */
    @JSONField(name = "bindClipId")
    public String bindClipId;

    public VideoFx() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resId);
        dest.writeString(this.id);
        dest.writeLong(this.inPoint);
        dest.writeLong(this.outPoint);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPreset ? (byte) 1 : (byte) 0);
        // bindClipId and duration come last in the parcel, after the flags, unlike their
        // declaration order; the constructor reads them in this same order, which keeps every
        // value aligned.
        dest.writeString(this.bindClipId);
        dest.writeLong(this.duration);
    }

    protected VideoFx(Parcel in) {
        this.resId = in.readString();
        this.id = in.readString();
        this.inPoint = in.readLong();
        this.outPoint = in.readLong();
        this.locked = in.readByte() != 0;
        this.isPreset = in.readByte() != 0;
        this.bindClipId = in.readString();
        this.duration = in.readLong();
    }

    public static final Parcelable.Creator<VideoFx> CREATOR = new Parcelable.Creator<VideoFx>() {
        @Override
        public VideoFx createFromParcel(Parcel source) {
            return new VideoFx(source);
        }

        @Override
        public VideoFx[] newArray(int size) {
            return new VideoFx[size];
        }
    };
}
