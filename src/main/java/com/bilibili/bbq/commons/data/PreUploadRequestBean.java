/*
 * Carries the list of PreUploadBean entries for a video pre-upload. It offers two JSON shapes and
 * a Parcel form that holds only the typed list.
 */
package com.bilibili.bbq.commons.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Video pre-upload request holding a list of {@link PreUploadBean}.
 */
@Keep
public class PreUploadRequestBean implements Parcelable {

    public static final Creator<PreUploadRequestBean> CREATOR = new Creator<PreUploadRequestBean>() {
        public PreUploadRequestBean createFromParcel(Parcel source) {
            return new PreUploadRequestBean(source);
        }

        public PreUploadRequestBean[] newArray(int size) {
            return new PreUploadRequestBean[size];
        }
    };

    @JSONField(name = "pre_infos")
    public List<PreUploadBean> preInfos;

    @Override
    public String toString() {
        return "PreUploadRequestBean{" +
                "preInfos=" + preInfos +
                '}';
    }

    /**
     * Produces an object of the form {"pre_infos":[...]}, whereas toPreInfo serializes only the
     * list and produces a bare array [...]; the two results are not interchangeable.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    public String toPreInfo() {
        return JSON.toJSONString(this.preInfos);
    }

    public PreUploadRequestBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.preInfos);
    }

    protected PreUploadRequestBean(Parcel in) {
        // Each element is rebuilt by PreUploadBean's Parcel constructor through its CREATOR, in
        // the field order that PreUploadBean.writeToParcel sets.
        this.preInfos = in.createTypedArrayList(PreUploadBean.CREATOR);
    }
}
