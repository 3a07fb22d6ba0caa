/*
 * Describes one audio effect over an inPoint to outPoint span, as a fastjson bean that
 * AudioFileClip carries in its fx list and rebuilds through CREATOR. The Parcel layout is an int,
 * two longs, then two flag bytes, and writeToParcel and the constructor must keep that sequence.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AudioFx implements Parcelable {
    @JSONField(name = "resId")
    public int resId;
    @JSONField(name = "inPoint")
    public long inPoint;
    @JSONField(name = "outPoint")
    public long outPoint;
    @JSONField(name = "locked")
    public boolean locked;
    @JSONField(name = "isPreset")
    public boolean isPreset;

    public AudioFx() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resId);
        dest.writeLong(inPoint);
        dest.writeLong(outPoint);
        dest.writeByte(locked ? (byte) 1 : (byte) 0);
        dest.writeByte(isPreset ? (byte) 1 : (byte) 0);
    }

    /**
     * resId is read with readInt to match writeInt; reading it as a long would shift every field
     * after it.
     */
    protected AudioFx(Parcel in) {
        resId = in.readInt();
        inPoint = in.readLong();
        outPoint = in.readLong();
        locked = in.readByte() != 0;
        isPreset = in.readByte() != 0;
    }

    public static final Creator<AudioFx> CREATOR = new Creator<AudioFx>() {
        @Override
        public AudioFx createFromParcel(Parcel in) {
            return new AudioFx(in);
        }

        @Override
        public AudioFx[] newArray(int size) {
            return new AudioFx[size];
        }
    };
}
