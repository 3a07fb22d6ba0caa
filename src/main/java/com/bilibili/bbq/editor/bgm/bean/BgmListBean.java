/*
 * One page of tracks from a list response, with the cursor to pass for the next page and a
 * has_more value. fastjson parses it, and a Parcel copies it field by field in matching order.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmListBean implements Parcelable {
    @JSONField(name = "list")
    public List<BgmBean> list;
    @JSONField(name = "cursor_value")
    public String cursorValue;
    /**
     * Kept as an int, not a boolean, so callers compare it with a number. The parcel carries it
     * unchanged with writeInt and readInt.
     */
    @JSONField(name = "has_more")
    public int hasMore;

    @Override
    public String toString() {
        return "BgmListBean{" +
                "list=" + list +
                ", cursorValue='" + cursorValue + '\'' +
                ", hasMore=" + hasMore +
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
    }

    public BgmListBean() {
    }

    protected BgmListBean(Parcel in) {
        // Items come back through BgmBean.CREATOR. Their isSelected flags are not carried and
        // reset to false.
        this.list = in.createTypedArrayList(BgmBean.CREATOR);
        this.cursorValue = in.readString();
        this.hasMore = in.readInt();
    }

    public static final Creator<BgmListBean> CREATOR = new Creator<BgmListBean>() {
        @Override
        public BgmListBean createFromParcel(Parcel source) {
            return new BgmListBean(source);
        }

        @Override
        public BgmListBean[] newArray(int size) {
            return new BgmListBean[size];
        }
    };
}
