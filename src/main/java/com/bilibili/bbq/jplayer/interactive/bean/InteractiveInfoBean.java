/*
 * Holds interactive-video data bound from JSON by fastjson through the iv_info and relation_chains
 * keys, and carries it between components as a Parcelable.
 */
package com.bilibili.bbq.jplayer.interactive.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.commons.data.RelationChain;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

@Keep
public class InteractiveInfoBean implements Parcelable {

    @JSONField(name = "iv_info")
    public List<BBQVideoUrlBean.VideoData> ivInfo;

    @JSONField(name = "relation_chains")
    public List<RelationChain> relationChains;

    @Override
    public String toString() {
        return "InteractiveInfoBean{" +
                "ivInfo=" + ivInfo +
                ", relationChains=" + relationChains +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: video data first, then relation
        // chains.
        dest.writeTypedList(this.ivInfo);
        dest.writeTypedList(this.relationChains);
    }

    public InteractiveInfoBean() {
    }

    protected InteractiveInfoBean(Parcel in) {
        // A list written as null by writeTypedList is read back as null here.
        this.ivInfo = in.createTypedArrayList(BBQVideoUrlBean.VideoData.CREATOR);
        this.relationChains = in.createTypedArrayList(RelationChain.CREATOR);
    }

    public static final Parcelable.Creator<InteractiveInfoBean> CREATOR = new Parcelable.Creator<InteractiveInfoBean>() {
        @Override
        public InteractiveInfoBean createFromParcel(Parcel source) {
            return new InteractiveInfoBean(source);
        }

        @Override
        public InteractiveInfoBean[] newArray(int size) {
            return new InteractiveInfoBean[size];
        }
    };
}
