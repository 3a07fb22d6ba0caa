/*
 * Records one viewed short video: svid and duration map to and from JSON, while timestamp and
 * needStatisticsCheck exist only on the client and are skipped by fastjson in both directions.
 * Both public constructors start needStatisticsCheck as true. The parcel round trip keeps all four
 * fields, so only JSON drops the client-side pair.
 */
package com.bilibili.bbq.growth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VideoViewBean implements Parcelable {
    @JSONField(name = "svid")
    public long svid;
    @JSONField(name = "duration")
    public long duration;
    // 客户端生成
    @JSONField(deserialize = false, serialize = false)
    public long timestamp;
    @JSONField(deserialize = false, serialize = false)
    public boolean needStatisticsCheck;

    /**
     * The no-argument form leaves svid, duration and timestamp at zero but still sets
     * needStatisticsCheck to true, so a freshly built bean is flagged for the check.
     */
    public VideoViewBean(){
        this.svid = 0;
        this.duration = 0;
        this.timestamp = 0;
        this.needStatisticsCheck = true;
    }

    public VideoViewBean(long svid, long duration, long timestamp) {
        this.svid = svid;
        this.duration = duration;
        this.timestamp = timestamp;
        this.needStatisticsCheck = true;
    }

    @Override
    public String toString() {
        return "VideoViewBean{" +
                "svid=" + svid +
                ", duration=" + duration +
                ", timestamp=" + timestamp +
                ", needStatisticsCheck=" + needStatisticsCheck +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.svid);
        dest.writeLong(this.duration);
        dest.writeLong(this.timestamp);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.needStatisticsCheck ? (byte) 1 : (byte) 0);
    }

    protected VideoViewBean(Parcel in) {
        this.svid = in.readLong();
        this.duration = in.readLong();
        this.timestamp = in.readLong();
        this.needStatisticsCheck = in.readByte() != 0;
    }

    public static final Creator<VideoViewBean> CREATOR = new Creator<VideoViewBean>() {
        @Override
        public VideoViewBean createFromParcel(Parcel source) {
            return new VideoViewBean(source);
        }

        @Override
        public VideoViewBean[] newArray(int size) {
            return new VideoViewBean[size];
        }
    };
}
