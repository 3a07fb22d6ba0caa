/*
 * One selectable format entry: a quality number, a format name and a description. There are no
 * annotations, so the JSON keys equal the field names. The parcel holds an int followed by two
 * strings.
 */
package com.bilibili.bbq.commons.data.longvideo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;

@Keep
public class SupportFormatBean implements Parcelable {
    public int quality;
    public String format;
    public String description;

    /**
     * Serializes only these three fields, using the keys quality, format and description.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return "SupportFormatBean{" +
                "quality=" + quality +
                ", format='" + format + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The quality is written first, then the format, then the description; the Parcel
        // constructor reads them in the same order.
        dest.writeInt(this.quality);
        dest.writeString(this.format);
        dest.writeString(this.description);
    }

    public SupportFormatBean() {
    }

    protected SupportFormatBean(Parcel in) {
        this.quality = in.readInt();
        this.format = in.readString();
        this.description = in.readString();
    }

    /**
     * PlayUrlBean's createTypedArrayList calls this creator for each element of its supportFormats
     * list.
     */
    public static final Parcelable.Creator<SupportFormatBean> CREATOR = new Parcelable.Creator<SupportFormatBean>() {
        public SupportFormatBean createFromParcel(Parcel source) {
            return new SupportFormatBean(source);
        }

        public SupportFormatBean[] newArray(int size) {
            return new SupportFormatBean[size];
        }
    };
}
