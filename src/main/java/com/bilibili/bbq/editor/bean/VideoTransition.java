/*
 * Describes one transition, with its resource id, transition id, the preBClipId and nextBClipId
 * clip ids, and lock and preset flags. fastjson maps it through the @JSONField names.
 * writeToParcel and the Parcel constructor carry the four strings and two flags in one shared
 * order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * {
 *       "resId":"translation1",
 *       "transId":"232",
 *       "preBClipId":"rweere",
 *       "nextBClipId":"adwojdoajwo-1",
 *       "locked":false,
 *       "isPreset":false,
 *     },
 *     {
 *       "resId":"translation2",
 *       "transId":"231",
 *       "preBClipId":"rweere-22",
 *       "nextBClipId":"rfeq",
 *       "locked":false,
 *       "isPreset":false,
 *     }
 */
@Keep
public class VideoTransition implements Parcelable {
    @JSONField(name = "resId")
    public String resId;
    @JSONField(name = "transId")
    public String transId;
    /**
     * preBClipId and nextBClipId are plain strings; nothing here checks that they name existing
     * clips or that the two differ.
     */
    @JSONField(name = "preBClipId")
    public String preBClipId;
    @JSONField(name = "nextBClipId")
    public String nextBClipId;
    @JSONField(name = "locked")
    public boolean locked;
    @JSONField(name = "isPreset")
    public boolean isPreset;

    public VideoTransition() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resId);
        dest.writeString(this.transId);
        dest.writeString(this.preBClipId);
        dest.writeString(this.nextBClipId);
        // Each flag takes one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPreset ? (byte) 1 : (byte) 0);
    }

    protected VideoTransition(Parcel in) {
        this.resId = in.readString();
        this.transId = in.readString();
        this.preBClipId = in.readString();
        this.nextBClipId = in.readString();
        this.locked = in.readByte() != 0;
        this.isPreset = in.readByte() != 0;
    }

    public static final Parcelable.Creator<VideoTransition> CREATOR = new Parcelable.Creator<VideoTransition>() {
        @Override
        public VideoTransition createFromParcel(Parcel source) {
            return new VideoTransition(source);
        }

        @Override
        public VideoTransition[] newArray(int size) {
            return new VideoTransition[size];
        }
    };
}
