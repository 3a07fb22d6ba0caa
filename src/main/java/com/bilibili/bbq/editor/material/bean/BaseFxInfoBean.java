/*
 * Holds three string fields for one effect entry. fastjson fills them from the JSON keys rtype,
 * licname and filename, and the bean moves between components as a Parcelable. ComposedItemBean's
 * effect lists hold these beans and rebuild them through CREATOR.
 */
package com.bilibili.bbq.editor.material.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * description: 特效item基类
 */
@Keep
public class BaseFxInfoBean implements Parcelable {

    @JSONField(name = "rtype")
    public String rtype;
    @JSONField(name = "licname")
    public String licname;
    @JSONField(name = "filename")
    public String filename;


    /**
     * Reads filename, licname and rtype in that order, the same order writeToParcel writes them;
     * changing one side alone shifts every field.
     */
    protected BaseFxInfoBean(Parcel in) {
        filename = in.readString();
        licname = in.readString();
        rtype = in.readString();
    }

    public static final Creator<BaseFxInfoBean> CREATOR = new Creator<BaseFxInfoBean>() {
        @Override
        public BaseFxInfoBean createFromParcel(Parcel in) {
            return new BaseFxInfoBean(in);
        }

        @Override
        public BaseFxInfoBean[] newArray(int size) {
            return new BaseFxInfoBean[size];
        }
    };

    public BaseFxInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(licname);
        dest.writeString(rtype);
    }
}
