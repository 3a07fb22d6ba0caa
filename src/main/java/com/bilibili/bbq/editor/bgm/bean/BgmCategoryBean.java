/*
 * Describes one music category (id, name, icon, rank), which fastjson fills from the annotated
 * JSON keys. It is passed between components as a Parcelable whose write and read sides list the
 * four fields in the same order.
 */
package com.bilibili.bbq.editor.bgm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BgmCategoryBean implements Parcelable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "icon")
    public String icon;
    @JSONField(name = "rank")
    public int rank;

    @Override
    public String toString() {
        return "BgmCategoryBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", rank=" + rank +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.rank);
    }

    public BgmCategoryBean() {
    }

    /**
     * Reads long, string, string, int in the order writeToParcel wrote them. A new field must be
     * added at the same position in both methods.
     */
    protected BgmCategoryBean(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.rank = in.readInt();
    }

    /**
     * BgmCategoryListBean's createTypedArrayList uses this Creator to rebuild each category in its
     * list.
     */
    public static final Creator<BgmCategoryBean> CREATOR = new Creator<BgmCategoryBean>() {
        @Override
        public BgmCategoryBean createFromParcel(Parcel source) {
            return new BgmCategoryBean(source);
        }

        @Override
        public BgmCategoryBean[] newArray(int size) {
            return new BgmCategoryBean[size];
        }
    };
}
