/*
 * A topic search item: topic details plus its list of videos, filled from JSON and also passed
 * through a Parcel. writeToParcel writes the topic info as a nested Parcelable, then the video
 * list as a typed list. The reading constructor reads them back in that order, using TopicInfo's
 * class loader and VideoData's CREATOR. TopicInfo parcels its id, name, description and cover URL
 * in a fixed order.
 */
package com.bilibili.bbq.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

@Keep
public class TopicResult implements Parcelable, SearchResult {
    @Keep
    public static class TopicInfo implements Parcelable {
        @JSONField(name = "topic_id")
        public long id;
        public String name;
        @JSONField(name = "desc")
        public String description;
        @JSONField(name = "cover_url")
        public String cover_url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order id, name, description, cover_url must match the Parcel constructor
            // below.
            dest.writeLong(this.id);
            dest.writeString(this.name);
            dest.writeString(this.description);
            dest.writeString(this.cover_url);
        }

        public TopicInfo() {
        }

        protected TopicInfo(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
            this.description = in.readString();
            this.cover_url = in.readString();
        }

        public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
            @Override
            public TopicInfo createFromParcel(Parcel source) {
                return new TopicInfo(source);
            }

            @Override
            public TopicInfo[] newArray(int size) {
                return new TopicInfo[size];
            }
        };
    }


    @JSONField(name = "topic_info")
    public TopicInfo topicInfo;
    public List<BBQVideoUrlBean.VideoData> list;

    public TopicResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name, so the reader needs a class loader that can find
        // TopicInfo.
        dest.writeParcelable(this.topicInfo, flags);
        // writeTypedList also accepts a null list, and createTypedArrayList then gives back null.
        dest.writeTypedList(this.list);
    }

    protected TopicResult(Parcel in) {
        this.topicInfo = in.readParcelable(TopicInfo.class.getClassLoader());
        this.list = in.createTypedArrayList(BBQVideoUrlBean.VideoData.CREATOR);
    }

    public static final Creator<TopicResult> CREATOR = new Creator<TopicResult>() {
        @Override
        public TopicResult createFromParcel(Parcel source) {
            return new TopicResult(source);
        }

        @Override
        public TopicResult[] newArray(int size) {
            return new TopicResult[size];
        }
    };
}
