/*
 * One page of search results: tracks under the JSON key "result", the cursor and has_more paging
 * values, and a seid tied to the search. fastjson parses it, and the Parcel methods copy the four
 * fields in a fixed order.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigInteger;
import java.util.List;

@Keep
public class BgmSearchListBean implements Parcelable {
    @JSONField(name = "result")
    public List<BgmBean> list;
    @JSONField(name = "cursor_value")
    public String cursorValue;
    @JSONField(name = "has_more")
    public int hasMore;
    /**
     * A BigInteger holds any size of number from the JSON without the overflow a long would have.
     */
    @JSONField(name = "seid")
    public BigInteger seid;

    @Override
    public String toString() {
        return "BgmSearchListBean{" +
                "list=" + list +
                ", cursorValue='" + cursorValue + '\'' +
                ", hasMore=" + hasMore +
                ", seid=" + seid +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
        dest.writeString(this.cursorValue);
        dest.writeInt(this.hasMore);
        // BigInteger is not Parcelable, so it goes through Java serialization. readSerializable
        // returns Object, which is why the read side casts.
        dest.writeSerializable(this.seid);
    }

    public BgmSearchListBean() {
    }

    protected BgmSearchListBean(Parcel in) {
        this.list = in.createTypedArrayList(BgmBean.CREATOR);
        this.cursorValue = in.readString();
        this.hasMore = in.readInt();
        // The cast matches the type written above, and a null seid comes back as null.
        this.seid = (BigInteger) in.readSerializable();
    }

    public static final Creator<BgmSearchListBean> CREATOR = new Creator<BgmSearchListBean>() {
        @Override
        public BgmSearchListBean createFromParcel(Parcel source) {
            return new BgmSearchListBean(source);
        }

        @Override
        public BgmSearchListBean[] newArray(int size) {
            return new BgmSearchListBean[size];
        }
    };
}
