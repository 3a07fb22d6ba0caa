/*
 * Wraps a list of PreUploadBean entries that can be rendered as JSON in two shapes or passed
 * through a Parcel as a typed list.
 */
package com.bilibili.bbq.jplayer.interactive.bean;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PreUploadRequestBean implements Parcelable {

    @JSONField(name = "pre_infos")
    public List<PreUploadBean> preInfos;

    @Override
    public String toString() {
        return "PreUploadRequestBean{" +
                "preInfos=" + preInfos +
                '}';
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    /**
     * Serializes only the list, giving a bare array such as [{...},{...}], while toJsonString
     * wraps the same array as {"pre_infos":[...]}; a null list yields the text null.
     */
    public String toPreInfo() {
        return JSON.toJSONString(preInfos);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(preInfos);
    }

    public PreUploadRequestBean() {
    }

    protected PreUploadRequestBean(Parcel in) {
        // Uses PreUploadBean.CREATOR to match writeTypedList, so each entry's localPath and nested
        // beans survive the trip.
        preInfos = in.createTypedArrayList(PreUploadBean.CREATOR);
    }

    public static final Creator<PreUploadRequestBean> CREATOR = new Creator<PreUploadRequestBean>() {
        @Override
        public PreUploadRequestBean createFromParcel(Parcel in) {
            return new PreUploadRequestBean(in);
        }

        @Override
        public PreUploadRequestBean[] newArray(int size) {
            return new PreUploadRequestBean[size];
        }
    };
}
