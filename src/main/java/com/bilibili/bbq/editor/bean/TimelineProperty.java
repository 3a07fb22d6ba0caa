/*
 * Holds a project's settings: type, creation and last-modified times, id, target width and height,
 * pixel aspect ratio, frame rate, video and audio bitrates, sample rate, channel count, path,
 * duration, scale type and direction. The fields map to JSON by their annotated names, with
 * lastmodify kept as spelled. They are parceled as seventeen values in declaration order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class TimelineProperty implements Parcelable {
    /**
     * 工程类型
     */
    @JSONField(name = "type")
    public int type;
    /**
     * 工程创建时间
     */
    @JSONField(name = "createTime")
    public long createTime;
    /**
     * 工程最近一次更新时间
     */
    @JSONField(name = "lastmodify")
    public long lastmodify;
    /**
     * 工程id
     */
    @JSONField(name = "id")
    public long id;
    /**
     * 目标视频宽
     */
    @JSONField(name = "targetWidth")
    public int targetWidth;
    /**
     * 目标视频高
     */
    @JSONField(name = "targetHeight")
    public int targetHeight;
    @JSONField(name = "pixelAspectRatio")
    public float pixelAspectRatio;
    /**
     * 帧率
     */
    @JSONField(name = "fps")
    public int fps;
    /**
     * 视频的最大码率
     */
    @JSONField(name = "maxBitrate")
    public int maxBitrate;
    /**
     * 视频的平均码率
     */
    @JSONField(name = "avgBitrate")
    public int avgBitrate;
    /**
     * 音频采样率
     */
    @JSONField(name = "sampleRate")
    public int sampleRate;
    /**
     * 声道数
     */
    @JSONField(name = "channel")
    public int channel;
    /**
     * 音频的码率
     */
    @JSONField(name = "audioBitrate")
    public int audioBitrate;
    /**
     * 路径
     */
    @JSONField(name = "path")
    public String path;
    @JSONField(name = "duration")
    public long duration;
    /**
     * 缩放类型
     */
    @JSONField(name = "scaleType")
    public int scaleType;
    /**
     * 方向
     */
    @JSONField(name = "direction")
    public int direction;

    public static final Creator<TimelineProperty> CREATOR = new Creator<TimelineProperty>() {
        @Override
        public TimelineProperty createFromParcel(Parcel in) {
            return new TimelineProperty(in);
        }

        @Override
        public TimelineProperty[] newArray(int size) {
            return new TimelineProperty[size];
        }
    };

    public TimelineProperty() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel holds no field names, so each write here is matched by position and type in
        // the constructor. The sequence is an int, three longs, two ints, a float, six ints, a
        // string, a long and two ints. Changing one write from int to long, for example, would
        // make every later read land on the wrong bytes.
        dest.writeInt(this.type);
        dest.writeLong(this.createTime);
        dest.writeLong(this.lastmodify);
        dest.writeLong(this.id);
        dest.writeInt(this.targetWidth);
        dest.writeInt(this.targetHeight);
        dest.writeFloat(this.pixelAspectRatio);
        dest.writeInt(this.fps);
        dest.writeInt(this.maxBitrate);
        dest.writeInt(this.avgBitrate);
        dest.writeInt(this.sampleRate);
        dest.writeInt(this.channel);
        dest.writeInt(this.audioBitrate);
        // path is the only reference field, and a null path is written and read back as null.
        // Every numeric field falls back to 0 when the JSON lacks its key.
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeInt(this.scaleType);
        dest.writeInt(this.direction);
    }

    protected TimelineProperty(Parcel in) {
        this.type = in.readInt();
        this.createTime = in.readLong();
        this.lastmodify = in.readLong();
        this.id = in.readLong();
        this.targetWidth = in.readInt();
        this.targetHeight = in.readInt();
        this.pixelAspectRatio = in.readFloat();
        this.fps = in.readInt();
        this.maxBitrate = in.readInt();
        this.avgBitrate = in.readInt();
        this.sampleRate = in.readInt();
        this.channel = in.readInt();
        this.audioBitrate = in.readInt();
        this.path = in.readString();
        this.duration = in.readLong();
        this.scaleType = in.readInt();
        this.direction = in.readInt();
    }
}
