/*
 * Wraps a list of MaterialsInfoBean entries under the JSON key "materials". The list can be
 * written as JSON through toJsonString or passed through a Parcel as a typed list.
 */
package com.bilibili.bbq.jplayer.interactive.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MaterialsRequestBean implements Parcelable {

    @JSONField(name = "materials")
    public List<MaterialsInfoBean> materials;

    @Override
    public String toString() {
        return "MaterialsRequestBean{" +
                "materials=" + materials +
                '}';
    }

    public MaterialsRequestBean() {

    }

    /**
     * Produces an object such as {"materials":[...]}, each entry rendered as
     * MaterialsInfoBean.toJsonString would render it.
     */
    public String toJsonString(){
        return JSON.toJSONString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MaterialsRequestBean(Parcel in) {
        // createTypedArrayList builds each entry with MaterialsInfoBean.CREATOR, matching
        // writeTypedList, which writes entries without class names; a list written as null comes
        // back as null.
        materials = in.createTypedArrayList(MaterialsInfoBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(materials);
    }

    public static final Parcelable.Creator<MaterialsRequestBean> CREATOR =
            new Parcelable.Creator<MaterialsRequestBean>() {

                @Override
                public MaterialsRequestBean createFromParcel(Parcel source) {
                    return new MaterialsRequestBean(source);
                }

                @Override
                public MaterialsRequestBean[] newArray(int size) {
                    return new MaterialsRequestBean[size];
                }
            };
}
