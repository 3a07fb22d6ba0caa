/*
 * Aggregates the answer to the current-activity request: an effectiveness flag plus nested
 * activity, play bar and task beans, each of which is also Parcelable. isAvaliable looks only at
 * the flag and does not check that the nested beans are present. When parceled, the nested beans
 * are written with writeParcelable and restored with readParcelable, which records a null field
 * and restores it as null.
 */
package com.bilibili.bbq.growth.bean.retention;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ActivityInfoBean implements Parcelable {

    /**
     * Only STATE_POSITIVE is compared against isEffective, so any integer other than 1 counts as
     * not effective.
     */
    public static final int STATE_POSITIVE = 1;
    public static final int STATE_NEGATIVE = 0;

    // 活动是否有效
    @JSONField(name = "is_effective")
    public int isEffective;
    // 活动内容
    @JSONField(name = "activity")
    public ActivityBean activity;
    // 任务引导条内容
    @JSONField(name = "play_bar")
    public PlayBarBean playBar;
    // 任务内容
    @JSONField(name = "task_info")
    public TaskInfoBean taskInfo;

    public boolean isAvaliable() {
        return isEffective == STATE_POSITIVE;
    }

    @Override
    public String toString() {
        return "ActivityInfoBean{" +
                "isEffective=" + isEffective +
                ", activity=" + activity +
                ", playBar=" + playBar +
                ", taskInfo=" + taskInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isEffective);
        // Each nested bean is written together with its class name so readParcelable can rebuild
        // it. The class loaders passed in the constructor must belong to these same types.
        dest.writeParcelable(this.activity, flags);
        dest.writeParcelable(this.playBar, flags);
        dest.writeParcelable(this.taskInfo, flags);
    }

    public ActivityInfoBean() {
    }

    protected ActivityInfoBean(Parcel in) {
        this.isEffective = in.readInt();
        this.activity = in.readParcelable(ActivityBean.class.getClassLoader());
        this.playBar = in.readParcelable(PlayBarBean.class.getClassLoader());
        this.taskInfo = in.readParcelable(TaskInfoBean.class.getClassLoader());
    }

    public static final Creator<ActivityInfoBean> CREATOR = new Creator<ActivityInfoBean>() {
        @Override
        public ActivityInfoBean createFromParcel(Parcel source) {
            return new ActivityInfoBean(source);
        }

        @Override
        public ActivityInfoBean[] newArray(int size) {
            return new ActivityInfoBean[size];
        }
    };
}
