/*
 * One page of a long video: ids, part name, title, duration, description, plus a nested
 * DimensionBean and PlayUrlBean. JSON keys match the field names, except playUrl, which maps to
 * "playurl". The parcel holds longs and strings in declaration order, followed by dimension and
 * playUrl as nested Parcelables, and the Parcel constructor reads them back in exactly that order.
 */
package com.bilibili.bbq.commons.data.longvideo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiliPageInfoBean implements Parcelable {
    public long cid;
    public long page;
    public String part;
    public String title;
    public long duration;
    public String desc;
    public DimensionBean dimension;
    /**
     * The annotation maps the lowercase key "playurl" to this camel-case field in both directions,
     * so serialized output also uses "playurl".
     */
    @JSONField(name = "playurl")
    public PlayUrlBean playUrl;




    /**
     * Serializes the full tree, including the dimension and the whole play-URL object with any
     * DASH stream lists, so the output grows with those lists.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return "BiliPageInfoBean{" +
                "cid=" + cid +
                ", page=" + page +
                ", part='" + part + '\'' +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", desc='" + desc + '\'' +
                ", dimension=" + dimension +
                ", playUrl=" + playUrl +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cid);
        dest.writeLong(this.page);
        dest.writeString(this.part);
        dest.writeString(this.title);
        dest.writeLong(this.duration);
        dest.writeString(this.desc);
        // Nested beans go through writeParcelable, which records the class, so a null dimension or
        // playUrl reads back as null; the constructor loads each one with its own class loader.
        dest.writeParcelable(this.dimension, flags);
        dest.writeParcelable(this.playUrl, flags);
    }

    public BiliPageInfoBean() {
    }

    protected BiliPageInfoBean(Parcel in) {
        this.cid = in.readLong();
        this.page = in.readLong();
        this.part = in.readString();
        this.title = in.readString();
        this.duration = in.readLong();
        this.desc = in.readString();
        this.dimension = in.readParcelable(DimensionBean.class.getClassLoader());
        this.playUrl = in.readParcelable(PlayUrlBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BiliPageInfoBean> CREATOR = new Parcelable.Creator<BiliPageInfoBean>() {
        public BiliPageInfoBean createFromParcel(Parcel source) {
            return new BiliPageInfoBean(source);
        }

        public BiliPageInfoBean[] newArray(int size) {
            return new BiliPageInfoBean[size];
        }
    };
}
