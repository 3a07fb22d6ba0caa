/*
 * Holds one font resource record as six string fields that fastjson maps by the names in the
 * annotations and that Android parcels as six strings in declaration order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class FontRes implements Parcelable {
    /**
     * 资源唯一标识
     */
    @JSONField(name = "fontId")
    public String fontId;
    @JSONField(name = "path")
    public String path;
    @JSONField(name = "lic")
    public String lic;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "cover")
    public String cover;

    public static final Creator<FontRes> CREATOR = new Creator<FontRes>() {
        @Override
        public FontRes createFromParcel(Parcel in) {
            return new FontRes(in);
        }

        @Override
        public FontRes[] newArray(int size) {
            return new FontRes[size];
        }
    };

    public FontRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, because a
        // Parcel stores no field names; a null string is written and read back as null.
        dest.writeString(this.fontId);
        dest.writeString(this.path);
        dest.writeString(this.lic);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.cover);
    }

    protected FontRes(Parcel in) {
        this.fontId = in.readString();
        this.path = in.readString();
        this.lic = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
    }
}
