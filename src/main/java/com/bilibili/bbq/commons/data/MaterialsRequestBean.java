/*
 * Request body that wraps a list of material entries. fastjson serializes it under the key
 * "materials", and it can be passed between Android components as a Parcelable. The parcel form
 * holds only the typed list: writeToParcel writes it, and the protected constructor rebuilds it
 * through MaterialsInfoBean.CREATOR.
 */
package com.bilibili.bbq.commons.data;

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

    /**
     * Serializes the whole bean rather than the bare list, so the output is an object of the form
     * {"materials":[...]} instead of a JSON array.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList marks a null list with a negative count, and createTypedArrayList in the
        // Parcel constructor turns that back into null, so a missing list stays null after the
        // round trip.
        dest.writeTypedList(this.materials);
    }

    public MaterialsRequestBean() {
    }

    protected MaterialsRequestBean(Parcel in) {
        this.materials = in.createTypedArrayList(MaterialsInfoBean.CREATOR);
    }

    public static final Parcelable.Creator<MaterialsRequestBean> CREATOR = new Parcelable.Creator<MaterialsRequestBean>() {
        public MaterialsRequestBean createFromParcel(Parcel source) {
            return new MaterialsRequestBean(source);
        }

        public MaterialsRequestBean[] newArray(int size) {
            return new MaterialsRequestBean[size];
        }
    };
}
