/*
 * Holds one audio clip's timing, speed, volume, trim and effect settings, mapped to JSON keys by
 * fastjson and passed between Android components as a Parcelable. A Parcel carries no field names,
 * so writeToParcel and the Parcel constructor must handle the fourteen fields in exactly the same
 * order and with the same widths. A new field has to be added at the same position in both.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class AudioFileClip implements Parcelable {
    @JSONField(name = "resId")
    public long resId;
    @JSONField(name = "inPoint")
    public long inPoint;
    @JSONField(name = "outPoint")
    public long outPoint;
    /**
     * 速度
     */
    @JSONField(name = "speedRate")
    public float speedRate = 1.0f;
    /**
     * 左右声道音量大小
     */
    @JSONField(name = "leftVolume")
    public float leftVolume;
    @JSONField(name = "rightVolume")
    public float rightVolume;
    @JSONField(name = "mute")
    public boolean mute;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "fx")
    public List<AudioFx> fx;

    /**
     * 裁剪的入点
     */
    @JSONField(name = "trimIn")
    public long trimIn;

    /**
     * 裁剪的出点
     */
    @JSONField(name = "trimOut")
    public long trimOut;

    @JSONField(name = "locked")
    public boolean locked;

    @JSONField(name = "isPreset")
    public boolean isPreset;

    /**
     * 绑定的视频id
     */
    @JSONField(name = "bindVideoClipId")
    public String bindVideoClipId;


    public AudioFileClip() {
    }

    protected AudioFileClip(Parcel in) {
        resId = in.readLong();
        inPoint = in.readLong();
        outPoint = in.readLong();
        speedRate = in.readFloat();
        leftVolume = in.readFloat();
        rightVolume = in.readFloat();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        mute = in.readByte() != 0;
        duration = in.readLong();
        // createTypedArrayList rebuilds each AudioFx through AudioFx.CREATOR. A null list written
        // by writeTypedList comes back as null, not as an empty list.
        fx = in.createTypedArrayList(AudioFx.CREATOR);
        trimIn = in.readLong();
        trimOut = in.readLong();
        locked = in.readByte() != 0;
        isPreset = in.readByte() != 0;
        bindVideoClipId = in.readString();
    }

    public static final Creator<AudioFileClip> CREATOR = new Creator<AudioFileClip>() {
        @Override
        public AudioFileClip createFromParcel(Parcel in) {
            return new AudioFileClip(in);
        }

        @Override
        public AudioFileClip[] newArray(int size) {
            return new AudioFileClip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(resId);
        dest.writeLong(inPoint);
        dest.writeLong(outPoint);
        dest.writeFloat(speedRate);
        dest.writeFloat(leftVolume);
        dest.writeFloat(rightVolume);
        dest.writeByte(mute ? (byte) 1 : (byte) 0);
        dest.writeLong(duration);
        dest.writeTypedList(fx);
        dest.writeLong(trimIn);
        dest.writeLong(trimOut);
        dest.writeByte(locked ? (byte) 1 : (byte) 0);
        dest.writeByte(isPreset ? (byte) 1 : (byte) 0);
        dest.writeString(bindVideoClipId);
    }
}
