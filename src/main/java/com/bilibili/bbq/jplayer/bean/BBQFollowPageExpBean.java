/*
 * Holds one follow feed page from JSON: the mark string, the has_more flag and the videos as a
 * plain VideoData list, with no per-card type or raw payload to decode, unlike BBQFollowPageBean.
 */
package com.bilibili.bbq.jplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BBQFollowPageExpBean implements Parcelable {
    @JSONField(name = "mark")
    public String mark;
    @JSONField(name = "has_more")
    public boolean hasMore;
    /**
     * Items are not converted here; a caller that wants BBQPageBean items can pass this list to
     * BBQFollowPageBean.CardBean.convertBean.
     */
    @JSONField(name = "list")
    public List<BBQVideoUrlBean.VideoData> list;

    @Override
    public String toString() {
        return "BBQFollowPageExpBean{" +
                "mark='" + mark + '\'' +
                ", hasMore=" + hasMore +
                ", list=" + list +
                '}';
    }

    public BBQFollowPageExpBean() {
    }

    /**
     * Reads mark, hasMore as one byte (nonzero is true) and list in the order writeToParcel writes
     * them; a null list comes back as null.
     */
    protected BBQFollowPageExpBean(Parcel in) {
        mark = in.readString();
        hasMore = in.readByte() != 0;
        list = in.createTypedArrayList(BBQVideoUrlBean.VideoData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mark);
        dest.writeByte(hasMore ? (byte) 1 : (byte) 0);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BBQFollowPageExpBean> CREATOR = new Creator<BBQFollowPageExpBean>() {
        @Override
        public BBQFollowPageExpBean createFromParcel(Parcel in) {
            return new BBQFollowPageExpBean(in);
        }

        @Override
        public BBQFollowPageExpBean[] newArray(int size) {
            return new BBQFollowPageExpBean[size];
        }
    };
}
