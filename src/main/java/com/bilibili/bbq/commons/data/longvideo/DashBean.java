/*
 * Describes DASH playback: total duration, minimum buffer time, and separate lists of video and
 * audio streams. Both lists are typed as the nested VideoBean. The JSON keys "video", "audio" and
 * "min_buffer_time" are mapped by annotations. The parcel holds two longs followed by the two
 * typed lists, which are rebuilt through VideoBean.CREATOR, and VideoBean itself parcels fifteen
 * fields in declaration order.
 */
package com.bilibili.bbq.commons.data.longvideo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class DashBean implements Parcelable {

    public long duration;
    @JSONField(name = "min_buffer_time")
    public long minBufferTime;
    @JSONField(name = "video")
    public List<VideoBean> videos;
    /**
     * Audio entries are parsed into VideoBean as well, so any VideoBean field missing from an
     * audio entry keeps its default of 0 or null.
     */
    @JSONField(name = "audio")
    public List<VideoBean> audios;


    /**
     * Serializes with the annotated keys, so the lists appear as "video" and "audio" rather than
     * under the field names.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return "DashBean{" +
                "duration=" + duration +
                ", minBufferTime=" + minBufferTime +
                ", videos=" + videos +
                ", audios=" + audios +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.duration);
        dest.writeLong(this.minBufferTime);
        // Videos are written before audios. Because both are VideoBean lists, reading them in the
        // other order would still run but would exchange the two lists.
        dest.writeTypedList(this.videos);
        dest.writeTypedList(this.audios);
    }

    public DashBean() {
    }

    protected DashBean(Parcel in) {
        this.duration = in.readLong();
        this.minBufferTime = in.readLong();
        this.videos = in.createTypedArrayList(VideoBean.CREATOR);
        this.audios = in.createTypedArrayList(VideoBean.CREATOR);
    }

    public static final Parcelable.Creator<DashBean> CREATOR = new Parcelable.Creator<DashBean>() {
        public DashBean createFromParcel(Parcel source) {
            return new DashBean(source);
        }

        public DashBean[] newArray(int size) {
            return new DashBean[size];
        }
    };

    /**
     * One DASH stream representation: a primary URL with backup URLs, bandwidth, MIME type,
     * codecs, pixel size, frame rate, sar, segment data, codec id, md5 and size. Snake_case keys
     * are mapped by annotations; the other keys equal the field names.
     */
    @Keep
    public static class VideoBean implements Parcelable {

        public long id;
        @JSONField(name = "base_url")
        public String baseUrl;
        @JSONField(name = "backup_url")
        public List<String> backupUrls;
        /**
         * Bandwidth and size are longs, so values beyond the int range are kept intact.
         */
        public long bandwidth;
        @JSONField(name = "mime_type")
        public String mimeType;
        public String codecs;
        public int width;
        public int height;
        /**
         * The frame rate is kept as text, so whatever form the JSON gives passes through without
         * any numeric parsing.
         */
        @JSONField(name = "frame_rate")
        public String frameRate;
        public String sar;
        @JSONField(name = "start_with_sap")
        public long startWithSap;
        @JSONField(name = "segment_base")
        public String segmentBase;
        public long codecid;
        public String md5;
        public long size;


        @Override
        public String toString() {
            return "VideoBean{" +
                    "id=" + id +
                    ", baseUrl='" + baseUrl + '\'' +
                    ", backupUrls=" + backupUrls +
                    ", bandwidth=" + bandwidth +
                    ", mimeType='" + mimeType + '\'' +
                    ", codecs='" + codecs + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", frameRate='" + frameRate + '\'' +
                    ", sar='" + sar + '\'' +
                    ", startWithSap=" + startWithSap +
                    ", segmentBase=" + segmentBase +
                    ", codecid=" + codecid +
                    ", md5='" + md5 + '\'' +
                    ", size=" + size +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.baseUrl);
            // writeStringList pairs with createStringArrayList in the constructor, so a null
            // backupUrls reads back as null and an empty list reads back as empty.
            dest.writeStringList(this.backupUrls);
            dest.writeLong(this.bandwidth);
            dest.writeString(this.mimeType);
            dest.writeString(this.codecs);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.frameRate);
            dest.writeString(this.sar);
            dest.writeLong(this.startWithSap);
            dest.writeString(this.segmentBase);
            dest.writeLong(this.codecid);
            dest.writeString(this.md5);
            dest.writeLong(this.size);
        }

        public VideoBean() {
        }

        /**
         * Reads the fifteen values in exactly the order writeToParcel writes them; a new field has
         * to be added at the same position on both sides.
         */
        protected VideoBean(Parcel in) {
            this.id = in.readLong();
            this.baseUrl = in.readString();
            this.backupUrls = in.createStringArrayList();
            this.bandwidth = in.readLong();
            this.mimeType = in.readString();
            this.codecs = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.frameRate = in.readString();
            this.sar = in.readString();
            this.startWithSap = in.readLong();
            this.segmentBase = in.readString();
            this.codecid = in.readLong();
            this.md5 = in.readString();
            this.size = in.readLong();
        }

        /**
         * DashBean's createTypedArrayList calls this creator for each element of the video and
         * audio lists.
         */
        public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
            public VideoBean createFromParcel(Parcel source) {
                return new VideoBean(source);
            }

            public VideoBean[] newArray(int size) {
                return new VideoBean[size];
            }
        };
    }
}
