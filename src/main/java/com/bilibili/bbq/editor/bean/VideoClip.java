/*
 * Holds one clip on a video track: its resource reference, timing, speed, transform, per-clip
 * filters, lock and preset flags, and volume settings. fastjson reads and writes it through the
 * @JSONField names, and Android passes it between components as a Parcelable. writeToParcel and
 * the Parcel constructor must stay in lockstep, moving the same fields in the same order, and
 * CREATOR hands every incoming parcel to that constructor. Nested Transform2D and VideoFilter
 * values travel inside the same parcel through their own Parcelable code.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * {
 *     "resId":"sampleid123",//资源id
 *     "resType":1,//类型 1 video 2 image
 *     "inPoint":0,
 *     "outPoint":0,
 *     "speedRate":1,
 *     "transform":{//视频变化变化
 *         "translateX":100,//平移
 *         "translateY":100,
 *         "rotate":90,//旋转
 *         "scaleX":1.2f,
 *         "scaleY":1.2f
 *     },
 *     "filter":[
 *           {
 *               "resId":"filterid11",
 *               "filterId":"111",
 *               "filterType":123,
 *               "density":1.5f,
 *               "inPoint":1000,
 *               "outPoint":2500,
 *               "locked":true,
 *               "isPreset":false,
 *           },
 *           {
 *               "resId":"filterid22",
 *               "filterId":"111",
 *               "filterType":123,
 *               "density":1.5f,
 *               "inPoint":3000,
 *               "outPoint":5000,
 *               "locked":true,
 *               "isPreset":false,
 *           }
 *     ],
 *     "locked":true,
 *     "isPreset":false,
 *     "leftVolume":0.5f,
 *     "rightVolume":0.5f,
 *     "mute":true,
 *     "trimIn":2000,
 *     "trimOut":4000,
 * }
 */
@Keep
public class VideoClip implements Parcelable {
    /**
     * Values for resType, matching the 1 video / 2 image note in the sample JSON; nothing in this
     * class checks resType against them.
     */
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_IMAGE = 2;

    @JSONField(name = "resId")
    public String resId;
    @JSONField(name = "resType")
    public int resType;
    @JSONField(name = "inPoint")
    public long inPoint;
    @JSONField(name = "outPoint")
    public long outPoint;
    /**
     * Mapped to "duration" even though the sample JSON above has no such key; when the key is
     * absent, the field keeps the 0 it got from the no-arg constructor.
     */
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "speedRate")
    public float speedRate;
    @JSONField(name = "transform")
    public Transform2D transform;
    @JSONField(name = "filter")
    public List<VideoFilter> filter;
    @JSONField(name = "locked")
    public boolean locked;
    @JSONField(name = "isPreset")
    public boolean isPreset;
    @JSONField(name = "leftVolume")
    public float leftVolume;
    @JSONField(name = "rightVolume")
    public float rightVolume;
    @JSONField(name = "mute")
    public boolean mute;
    @JSONField(name = "trimIn")
    public long trimIn;
    @JSONField(name = "trimOut")
    public long trimOut;

    /**
     * Gives fastjson a way to create the object before setting fields, so keys missing from the
     * JSON leave Java defaults (null, 0, false).
     */
    public VideoClip() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resId);
        dest.writeInt(this.resType);
        dest.writeLong(this.inPoint);
        // duration is written between inPoint and outPoint, not in declaration order; the Parcel
        // constructor reads it in the same slot, and reordering only one side would shift every
        // later value.
        dest.writeLong(this.duration);
        dest.writeLong(this.outPoint);
        dest.writeFloat(this.speedRate);
        dest.writeParcelable(this.transform, flags);
        // A null filter list is written as a size of -1 and read back as null by
        // createTypedArrayList, so a null list and an empty list stay distinct.
        dest.writeTypedList(this.filter);
        // For example, locked = true goes out as byte 1, and the reader turns any nonzero byte
        // back into true.
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPreset ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.leftVolume);
        dest.writeFloat(this.rightVolume);
        dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
        dest.writeLong(this.trimIn);
        dest.writeLong(this.trimOut);
    }

    protected VideoClip(Parcel in) {
        this.resId = in.readString();
        this.resType = in.readInt();
        this.inPoint = in.readLong();
        this.duration = in.readLong();
        this.outPoint = in.readLong();
        this.speedRate = in.readFloat();
        this.transform = in.readParcelable(Transform2D.class.getClassLoader());
        this.filter = in.createTypedArrayList(VideoFilter.CREATOR);
        this.locked = in.readByte() != 0;
        this.isPreset = in.readByte() != 0;
        this.leftVolume = in.readFloat();
        this.rightVolume = in.readFloat();
        this.mute = in.readByte() != 0;
        this.trimIn = in.readLong();
        this.trimOut = in.readLong();
    }

    public static final Parcelable.Creator<VideoClip> CREATOR = new Parcelable.Creator<VideoClip>() {
        @Override
        public VideoClip createFromParcel(Parcel source) {
            return new VideoClip(source);
        }

        @Override
        public VideoClip[] newArray(int size) {
            return new VideoClip[size];
        }
    };
}
