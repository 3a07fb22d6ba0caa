/*
 * Holds a project's title, cover path and description. The fields map to JSON by their annotated
 * names and are parceled as three strings in declaration order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class TimelineMetadata implements Parcelable {
    /**
     * 时间线名称，工程名称
     */
    @JSONField(name = "title")
    public String title;
    /**
     * 封面图path
     */
    @JSONField(name = "cover")
    public String cover;
    /**
     * 描述信息
     */
    @JSONField(name = "description")
    public String description;

    public static final Creator<TimelineMetadata> CREATOR = new Creator<TimelineMetadata>() {
        @Override
        public TimelineMetadata createFromParcel(Parcel in) {
            return new TimelineMetadata(in);
        }

        @Override
        public TimelineMetadata[] newArray(int size) {
            return new TimelineMetadata[size];
        }
    };

    public TimelineMetadata() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read these in the order title, cover, description. All three
        // are strings, so a swapped order would not fail but would silently mix up the values.
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.description);
    }

    protected TimelineMetadata(Parcel in) {
        this.title = in.readString();
        this.cover = in.readString();
        this.description = in.readString();
    }
}
