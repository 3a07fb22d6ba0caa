/*
 * Holds one page of favorited tracks together with the paging state needed for the next request:
 * cursorValue to resume from, hasMore and totalNum. fastjson fills it from JSON, and the Parcel
 * methods copy the four fields in one fixed order.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BgmFavoriteListBean implements Parcelable {
    @JSONField(name = "list")
    public List<BgmBean> list;
    @JSONField(name = "cursor_value")
    public String cursorValue;
    /**
     * The "has_more" key is parsed as a boolean here, while BgmListBean and BgmSearchListBean keep
     * the same key as an int.
     */
    @JSONField(name = "has_more")
    public boolean hasMore;
    @JSONField(name = "total_num")
    public int totalNum;

    @Override
    public String toString() {
        return "BgmFavoriteListBean{" +
                "list=" + list +
                ", cursorValue='" + cursorValue + '\'' +
                ", hasMore=" + hasMore +
                ", totalNum=" + totalNum +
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
        // Written as one byte, 1 or 0; reading back any non-zero byte gives true.
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalNum);
    }

    public BgmFavoriteListBean() {
    }

    protected BgmFavoriteListBean(Parcel in) {
        // Each track is rebuilt through BgmBean's Parcel constructor, so every item's isSelected
        // comes back false.
        this.list = in.createTypedArrayList(BgmBean.CREATOR);
        this.cursorValue = in.readString();
        this.hasMore = in.readByte() != 0;
        this.totalNum = in.readInt();
    }

    public static final Creator<BgmFavoriteListBean> CREATOR = new Creator<BgmFavoriteListBean>() {
        @Override
        public BgmFavoriteListBean createFromParcel(Parcel source) {
            return new BgmFavoriteListBean(source);
        }

        @Override
        public BgmFavoriteListBean[] newArray(int size) {
            return new BgmFavoriteListBean[size];
        }
    };
}
