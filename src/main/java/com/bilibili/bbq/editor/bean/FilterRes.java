/*
 * Describes a filter resource by id, path, lic, type, name and cover, all strings, mapped to JSON
 * keys of the same names and parcelled in declaration order.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class FilterRes implements Parcelable {
    @JSONField(name = "id")
    public String id;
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

    public FilterRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(lic);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(cover);
    }

    /**
     * Reads the six strings in the order writeToParcel wrote them. Because every field is a
     * string, a swapped pair would not fail but would quietly land in the wrong fields, and a null
     * written comes back as null.
     */
    protected FilterRes(Parcel in) {
        id = in.readString();
        path = in.readString();
        lic = in.readString();
        type = in.readString();
        name = in.readString();
        cover = in.readString();
    }

    public static final Creator<FilterRes> CREATOR = new Creator<FilterRes>() {
        @Override
        public FilterRes createFromParcel(Parcel in) {
            return new FilterRes(in);
        }

        @Override
        public FilterRes[] newArray(int size) {
            return new FilterRes[size];
        }
    };
}
