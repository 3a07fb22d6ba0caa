/*
 * Holds the list of hot search words found under the JSON key "data" and moves it through a Parcel
 * as one typed list.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmSearchHotWordListBean implements Parcelable {
    @JSONField(name = "data")
    public List<BgmSearchHotWordBean> list;

    @Override
    public String toString() {
        return "BgmSearchHotWordListBean{" +
                "list=" + list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each word is written through BgmSearchHotWordBean.writeToParcel. A null list is written
        // as a marker that reads back as null.
        dest.writeTypedList(this.list);
    }

    public BgmSearchHotWordListBean() {
    }

    protected BgmSearchHotWordListBean(Parcel in) {
        // Each entry is rebuilt by BgmSearchHotWordBean.CREATOR, which reads back the single
        // string that class wrote.
        this.list = in.createTypedArrayList(BgmSearchHotWordBean.CREATOR);
    }

    public static final Creator<BgmSearchHotWordListBean> CREATOR = new Creator<BgmSearchHotWordListBean>() {
        @Override
        public BgmSearchHotWordListBean createFromParcel(Parcel source) {
            return new BgmSearchHotWordListBean(source);
        }

        @Override
        public BgmSearchHotWordListBean[] newArray(int size) {
            return new BgmSearchHotWordListBean[size];
        }
    };
}
