/*
 * Holds verification badge data: an integer type that callers compare with the AUTH_TYPE
 * constants, and a display title. Both are read from the JSON keys "type" and "title" and carried
 * across Parcels as an int followed by a string.
 */
package com.bilibili.bbq.commons.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OfficialInfoBean implements Parcelable {

    /**
     * These are the values the type field is expected to take according to their names, with 0
     * meaning none; type is a plain int, so any other number from JSON is kept as is.
     */
    public static final int AUTH_TYPE_NONE = 0;
    public static final int AUTH_TYPE_BILI_INDIVIDUAL = 1;
    public static final int AUTH_TYPE_BILI_ORGANIZATION = 2;
    public static final int AUTH_TYPE_BBQ_INDIVIDUAL = 50;
    public static final int AUTH_TYPE_BBQ_ORGANIZATION = 51;


    @JSONField(name = "type")
    public int type;
    @JSONField(name = "title")
    public String title;

    @Override
    public String toString() {
        return "OfficialInfoBean{" +
                "type=" + type +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written before the title, and the Parcel constructor reads them in that same
        // order; swapping either side would misread the parcel.
        dest.writeInt(this.type);
        dest.writeString(this.title);
    }

    public OfficialInfoBean() {
    }

    protected OfficialInfoBean(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
    }

    public static final Creator<OfficialInfoBean> CREATOR = new Creator<OfficialInfoBean>() {
        public OfficialInfoBean createFromParcel(Parcel source) {
            return new OfficialInfoBean(source);
        }

        public OfficialInfoBean[] newArray(int size) {
            return new OfficialInfoBean[size];
        }
    };
}
