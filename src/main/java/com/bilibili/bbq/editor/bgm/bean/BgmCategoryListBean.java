/*
 * Wraps the list of categories found under the JSON key "category" so that fastjson can parse it
 * and a Parcel can carry it as one piece.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmCategoryListBean implements Parcelable {
    @Override
    public String toString() {
        return "BgmCategoryListBean{" +
                "list=" + list +
                '}';
    }

    @JSONField(name = "category")
    public List<BgmCategoryBean> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each element through BgmCategoryBean.writeToParcel. A null list is
        // written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.list);
    }

    public BgmCategoryListBean() {
    }

    protected BgmCategoryListBean(Parcel in) {
        // Each element is built by BgmCategoryBean.CREATOR, so this only works while that class's
        // write and read order agree.
        this.list = in.createTypedArrayList(BgmCategoryBean.CREATOR);
    }

    public static final Creator<BgmCategoryListBean> CREATOR = new Creator<BgmCategoryListBean>() {
        @Override
        public BgmCategoryListBean createFromParcel(Parcel source) {
            return new BgmCategoryListBean(source);
        }

        @Override
        public BgmCategoryListBean[] newArray(int size) {
            return new BgmCategoryListBean[size];
        }
    };
}
