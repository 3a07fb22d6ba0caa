/*
 * Holds one activity entry that fastjson fills from JSON through the field-name annotations and
 * that Android components pass as a Parcelable. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them.
 */
package com.bilibili.bbq.growth.bean.retention;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ActivityBean implements Parcelable {

    // 1-新用户专享
    @JSONField(name = "icon_type")
    public int iconType;
    // 活动id
    @JSONField(name = "id")
    public long id;
    // 活动跳转web地址
    @JSONField(name = "url")
    public String url;

    /**
     * True only for iconType 1; any other value, including the default 0 when the JSON omits the
     * field, yields false.
     */
    public boolean isNewUser() {
        return iconType == 1;
    }

    @Override
    public String toString() {
        return "ActivityBean{" +
                "id=" + id +
                ", iconType=" + iconType +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, iconType, url; changing it here without changing the Parcel constructor
        // would shift every later read.
        dest.writeLong(this.id);
        dest.writeInt(this.iconType);
        dest.writeString(this.url);
    }

    public ActivityBean() {
    }

    protected ActivityBean(Parcel in) {
        this.id = in.readLong();
        this.iconType = in.readInt();
        this.url = in.readString();
    }

    public static final Creator<ActivityBean> CREATOR = new Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel source) {
            return new ActivityBean(source);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };
}
