/*
 * Describes a transition resource: transId, path, lic string, display name and cover, for fastjson
 * mapping and Parcel transport. All five fields are strings, written by writeToParcel and read by
 * the Parcel constructor in the same order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * {
 *         "transId": "ww12
 *         1",
 *         "path": "http://www.baidu.com",
 *         "name": "梵高",
 *         "cover": "http://www.baidu.com"
 *     },
 */
@Keep
public class VideoTransitionRes implements Parcelable {
    @JSONField(name = "transId")
    public String transId;
    @JSONField(name = "path")
    public String path;
    /**
     * lic has no entry in the sample JSON; when absent it stays null, and writeString and
     * readString carry that null through the parcel.
     */
    @JSONField(name = "lic")
    public String lic;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "cover")
    public String cover;

    public VideoTransitionRes() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because all five values are strings, a change of order on one side would not fail at
        // read time but would put values into the wrong fields.
        dest.writeString(this.transId);
        dest.writeString(this.path);
        dest.writeString(this.lic);
        dest.writeString(this.name);
        dest.writeString(this.cover);
    }

    protected VideoTransitionRes(Parcel in) {
        this.transId = in.readString();
        this.path = in.readString();
        this.lic = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
    }

    public static final Parcelable.Creator<VideoTransitionRes> CREATOR = new Parcelable.Creator<VideoTransitionRes>() {
        @Override
        public VideoTransitionRes createFromParcel(Parcel source) {
            return new VideoTransitionRes(source);
        }

        @Override
        public VideoTransitionRes[] newArray(int size) {
            return new VideoTransitionRes[size];
        }
    };
}
