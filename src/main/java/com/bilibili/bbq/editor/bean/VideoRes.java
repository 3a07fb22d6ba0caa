/*
 * Holds the metadata of a video resource, namely id, path, name, pixel size, frame rate, bitrate,
 * duration, scale type and direction, for fastjson mapping and Parcel transport. Scale type and
 * direction are plain ints with named constant values. writeToParcel and the Parcel constructor
 * move the ten fields in one fixed order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 *     {
 *         "id": "eeee",
 *         "path": "http://www.baidu.com",
 *         "name": "第一天",
 *         "videoWidth": 1080,
 *         "videoHeight": 1920,
 *         "fps": 30,
 *         "bitrate": 400000,
 *         "duration":5000,
 *         "scaleType":1,
 *         "direction":1
 *     },
 */
@Keep
public class VideoRes implements Parcelable {
    /**
     * Named scaleType values; the sample's "scaleType":1 is SCALE_TYPE_NONE. The class stores
     * whatever int it is given.
     */
    public final static int SCALE_TYPE_NONE = 1;
    public final static int SCALE_TYPE_FITCENTER = 2;
    public final static int SCALE_TYPE_CENTERCROP = 3;

    @JSONField(name = "id")
    public String id;
    @JSONField(name = "path")
    public String path;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "videoWidth")
    public int videoWidth;
    @JSONField(name = "videoHeight")
    public int videoHeight;
    @JSONField(name = "fps")
    public int fps;
    @JSONField(name = "bitrate")
    public int bitrate;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "scaleType")
    public int scaleType;
    /**
     * Named direction values; the sample's "direction":1 is DIRECTION_HORIZONTAL. They sit among
     * the fields but are static, so neither the JSON nor the parcel carries them.
     */
    public final static int DIRECTION_HORIZONTAL = 1;
    public final static int DIRECTION_VERTICAL = 2;
    @JSONField(name = "direction")
    public int direction;

    public VideoRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeInt(this.fps);
        dest.writeInt(this.bitrate);
        // duration is the only long here and must be read with readLong; an int read in its place
        // would misalign every value after it.
        dest.writeLong(this.duration);
        dest.writeInt(scaleType);
        dest.writeInt(direction);
    }

    protected VideoRes(Parcel in) {
        this.id = in.readString();
        this.path = in.readString();
        this.name = in.readString();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.fps = in.readInt();
        this.bitrate = in.readInt();
        this.duration = in.readLong();
        this.scaleType = in.readInt();
        this.direction = in.readInt();
    }

    public static final Parcelable.Creator<VideoRes> CREATOR = new Parcelable.Creator<VideoRes>() {
        @Override
        public VideoRes createFromParcel(Parcel source) {
            return new VideoRes(source);
        }

        @Override
        public VideoRes[] newArray(int size) {
            return new VideoRes[size];
        }
    };
}
