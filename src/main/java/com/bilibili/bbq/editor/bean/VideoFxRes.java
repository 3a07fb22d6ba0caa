/*
 * Describes an effect resource: its id, path, lic string, color, type, display name and cover,
 * loaded by fastjson or passed in a Parcel. All fields except type are strings, and writeToParcel
 * and the Parcel constructor handle them in the same order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 *  {
 *         "videoFxid": "ww1111",
 *         "path": "http://www.baidu.com",
 *         "color": "#ffffff",
 *         "type": 1000,
 *         "name": "梵高",
 *         "cover": "http://www.baidu.com"
 *     },
 */
@Keep
public class VideoFxRes implements Parcelable {
    @JSONField(name = "videoFxid")
    public String videoFxid;
    @JSONField(name = "path")
    public String path;
    /**
     * lic is mapped from JSON but has no entry in the sample above; when absent it stays null and
     * is parceled as null.
     */
    @JSONField(name = "lic")
    public String lic;
    @JSONField(name = "color")
    public String color;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "cover")
    public String cover;

    public VideoFxRes() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoFxid);
        dest.writeString(this.path);
        dest.writeString(this.lic);
        dest.writeString(this.color);
        // type is the only int in the sequence; a field added anywhere here needs the same
        // insertion at the same place in the constructor.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.cover);
    }

    protected VideoFxRes(Parcel in) {
        this.videoFxid = in.readString();
        this.path = in.readString();
        this.lic = in.readString();
        this.color = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.cover = in.readString();
    }

    public static final Parcelable.Creator<VideoFxRes> CREATOR = new Parcelable.Creator<VideoFxRes>() {
        @Override
        public VideoFxRes createFromParcel(Parcel source) {
            return new VideoFxRes(source);
        }

        @Override
        public VideoFxRes[] newArray(int size) {
            return new VideoFxRes[size];
        }
    };
}
