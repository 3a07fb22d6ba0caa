/*
 * One topic from the topic search, filled by fastjson from the named JSON fields and passed
 * between Android components as a Parcelable. equals and hashCode use only name, so entries with
 * the same name but different ids or descriptions count as equal, for example collapsing to one
 * element in a HashSet.
 */
package com.bilibili.bbq.editor.submit.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class TopicInfoBean implements Parcelable {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "desc")
    public String desc;

    //热门话题
    @JSONField(name = "hot_type")
    public int hotType;

    @JSONField(name = "topic_id")
    public long topicId;

    /**
     * A null name equals only another null name, matching hashCode's 0 for that case.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TopicInfoBean))
        {
            return false;
        }
        if(name == null)
        {
            return ((TopicInfoBean) obj).name == null;
        }else{
            return name.equals(((TopicInfoBean) obj).name);
        }
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, desc, hotType, topicId; the Parcel constructor reads them back in this exact
     * order, and any mismatch shifts values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeInt(hotType);
        dest.writeLong(topicId);
    }

    public TopicInfoBean() {}

    public TopicInfoBean(Parcel parcel){
        name = parcel.readString();
        desc = parcel.readString();
        hotType = parcel.readInt();
        topicId = parcel.readLong();
    }

    public static final Parcelable.Creator<TopicInfoBean> CREATOR = new Parcelable.Creator<TopicInfoBean>() {

        @Override
        public TopicInfoBean createFromParcel(Parcel parcel)
        {
            return new TopicInfoBean(parcel);
        }

        @Override
        public TopicInfoBean[] newArray(int size) {
            return new TopicInfoBean[size];
        }
    };
}
