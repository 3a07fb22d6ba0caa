/*
 * Holds a topic detail response: fastjson maps the JSON keys named in the JSONField annotations
 * onto the topic info, the has-more flag and a list of player video data. The nested TopicInfo can
 * also be passed between Android components as a Parcelable, which writes and reads its fields one
 * by one in a fixed order.
 */
package com.bilibili.bbq.bbq_biz_aggregation.topic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

@Keep
public class TopicDetailBean {

    @JSONField(name = "topic_info")
    public TopicInfo topicInfo;
    @JSONField(name = "has_more")
    public boolean hasMore;
    /**
     * Has no JSONField annotation, so fastjson binds it under its field name.
     */
    public List<BBQVideoUrlBean.VideoData> list;

    @Keep
    public static class TopicInfo implements Parcelable {
        @JSONField(name = "topic_id")
        public long id;
        public String name;
        @JSONField(name = "desc")
        public String description;
        @JSONField(name = "cover_url")
        public String cover_url;
        @JSONField(name = "jump_url")
        public String jumpUrl;

        @Override
        public String toString() {
            return "TopicInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", cover_url='" + cover_url + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor must read fields in exactly this order. A Parcel stores no
            // field names, so reordering one side shifts every later value.
            dest.writeLong(this.id);
            dest.writeString(this.name);
            dest.writeString(this.description);
            dest.writeString(this.cover_url);
            dest.writeString(this.jumpUrl);
        }

        public TopicInfo() {
        }

        protected TopicInfo(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
            this.description = in.readString();
            this.cover_url = in.readString();
            this.jumpUrl = in.readString();
        }

        /**
         * Android calls this static CREATOR to rebuild instances from a Parcel and to allocate
         * typed arrays of them.
         */
        public static final Parcelable.Creator<TopicInfo> CREATOR = new Parcelable.Creator<TopicInfo>() {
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
}
