/*
 * Extends AbsVideoBean with page info, a query id, an svid and an AuthorBean, and moves them
 * through JSON with fastjson and across components with a Parcel. Parent fields are written and
 * read first, then the four fields here in one fixed order that the Parcel constructor must mirror
 * exactly.
 */
package com.bilibili.bbq.jplayer.longvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.commons.data.longvideo.BiliPageInfoBean;
import com.bilibili.bbq.jplayer.bean.AbsVideoBean;

@Keep
public class BiliPageBean extends AbsVideoBean implements Parcelable {

    @JSONField(name = "page")
    public BiliPageInfoBean page;
    @JSONField(name = "query_id")
    public String queryId;
    /**
     * Without a JSONField annotation, fastjson uses the field name svid as the JSON key.
     */
    public long svid;
    @JSONField(name = "author")
    public AuthorBean author;

    public BiliPageBean() {
    }

    protected BiliPageBean(Parcel in) {
        super(in);
        // readParcelable needs a class loader that can find the nested type; a null written by
        // writeParcelable comes back as null.
        this.page = in.readParcelable(BiliPageInfoBean.class.getClassLoader());
        this.queryId = in.readString();
        this.svid = in.readLong();
        this.author = in.readParcelable(AuthorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.page, flags);
        dest.writeString(this.queryId);
        dest.writeLong(this.svid);
        dest.writeParcelable(this.author, flags);
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        // svid is not part of this text, although it is serialized and parcelled.
        return "BiliPageBean{" +
                "page=" + page +
                ", queryId='" + queryId + '\'' +
                ", author=" + author +
                '}';
    }

    public static final Creator<BiliPageBean> CREATOR = new Creator<BiliPageBean>() {
        @Override
        public BiliPageBean createFromParcel(Parcel source) {
            return new BiliPageBean(source);
        }

        @Override
        public BiliPageBean[] newArray(int size) {
            return new BiliPageBean[size];
        }
    };
}
