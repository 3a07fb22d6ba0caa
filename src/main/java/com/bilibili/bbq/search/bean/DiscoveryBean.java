/*
 * Maps the discovery response from its JSON field names: topic list, hot words, banners, a
 * has-more flag and a paging cursor. It also implements Parcelable, but only the hot words, the
 * has-more flag and the cursor go through a Parcel, so topics and banners are null after
 * unparceling. isEmpty looks only at the topic list.
 */
package com.bilibili.bbq.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class DiscoveryBean implements Parcelable {
    /**
     * Banner entry whose Parcel order is id, name, scheme, pic; the reading constructor must keep
     * that same order.
     */
    @Keep
    public static class BannerBean implements Parcelable {
        public long id;
        public String name;
        public String scheme;
        public String pic;

        public BannerBean() {
        }

        protected BannerBean(Parcel in) {
            id = in.readLong();
            name = in.readString();
            scheme = in.readString();
            pic = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(scheme);
            dest.writeString(pic);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
            @Override
            public BannerBean createFromParcel(Parcel in) {
                return new BannerBean(in);
            }

            @Override
            public BannerBean[] newArray(int size) {
                return new BannerBean[size];
            }
        };
    }

    @JSONField(name = "topic_list")
    public List<TopicResult> topicList;

    @JSONField(name = "hot_words")
    public List<String> hotWords;

    @JSONField(name = "has_more")
    public boolean hasMore;

    @JSONField(name = "cursor_value")
    public String cursorValue;

    @JSONField(name = "banner_list")
    public List<BannerBean> BannerList;

    public DiscoveryBean() {

    }

    protected DiscoveryBean(Parcel in) {
        // Fields are read in the order writeToParcel writes them, so a change on one side needs
        // the same change on the other.
        hotWords = in.createStringArrayList();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        hasMore = in.readByte() != 0;
        cursorValue = in.readString();
    }

    /**
     * Excluded from fastjson in both directions so isEmpty is not turned into an empty property of
     * the JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isEmpty() {
        // A null or empty topic list counts as empty even when hot words or banners are present.
        return this.topicList == null || this.topicList.isEmpty();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(hotWords);
        dest.writeByte((byte) (hasMore ? 1 : 0));
        dest.writeString(cursorValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscoveryBean> CREATOR = new Creator<DiscoveryBean>() {
        @Override
        public DiscoveryBean createFromParcel(Parcel in) {
            return new DiscoveryBean(in);
        }

        @Override
        public DiscoveryBean[] newArray(int size) {
            return new DiscoveryBean[size];
        }
    };
}
