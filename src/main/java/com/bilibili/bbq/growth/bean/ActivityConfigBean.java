/*
 * Holds an activity configuration whose single VipLotteryBean is filled by fastjson from the
 * "vip_lottery" key, and lets the object travel between Android components as a Parcelable. Its
 * only field is written and read as a nested Parcelable, so VipLotteryBean's own parcel layout
 * decides the bytes.
 */
package com.bilibili.bbq.growth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ActivityConfigBean implements Parcelable {
    @JSONField(name = "vip_lottery")
    public VipLotteryBean vipLottery;

    @Override
    public String toString() {
        return "ActivityConfigBean{" +
                "vipLottery=" + vipLottery +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null vipLottery is written as a null marker and comes back as null when the Parcel
        // constructor reads it.
        dest.writeParcelable(this.vipLottery, flags);
    }

    public ActivityConfigBean() {
    }

    protected ActivityConfigBean(Parcel in) {
        this.vipLottery = in.readParcelable(VipLotteryBean.class.getClassLoader());
    }

    public static final Creator<ActivityConfigBean> CREATOR = new Creator<ActivityConfigBean>() {
        @Override
        public ActivityConfigBean createFromParcel(Parcel source) {
            return new ActivityConfigBean(source);
        }

        @Override
        public ActivityConfigBean[] newArray(int size) {
            return new ActivityConfigBean[size];
        }
    };
}
