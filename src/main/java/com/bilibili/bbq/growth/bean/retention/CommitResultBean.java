/*
 * Carries the server's answer to a video-play task commit: whether the whole activity is finished,
 * the next task and a task position. fastjson fills it from JSON, and it is parceled in the fixed
 * order isFinish, nextTaskInfo, fragmentNo, which the Parcel constructor mirrors.
 */
package com.bilibili.bbq.growth.bean.retention;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CommitResultBean implements Parcelable {

    // 是否已完成当前活动
    @JSONField(name = "is_finish")
    public int isFinish;
    // 下一个任务
    @JSONField(name = "next_task_info")
    public TaskInfoBean nextTaskInfo;
    // 任务位置
    @JSONField(name = "fragment_no")
    public int fragmentNo;

    /**
     * Only 1 counts as finished; 0, a missing field or any other value gives false.
     */
    public boolean isFinished() {
        return isFinish == 1;
    }

    @Override
    public String toString() {
        return "CommitResultBean{" +
                "isFinish=" + isFinish +
                ", nextTaskInfo=" + nextTaskInfo +
                ", fragmentNo=" + fragmentNo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isFinish);
        // nextTaskInfo may be null; writeParcelable records that, so the matching readParcelable
        // returns null rather than failing.
        dest.writeParcelable(this.nextTaskInfo, flags);
        dest.writeInt(this.fragmentNo);
    }

    public CommitResultBean() {
    }

    protected CommitResultBean(Parcel in) {
        this.isFinish = in.readInt();
        this.nextTaskInfo = in.readParcelable(TaskInfoBean.class.getClassLoader());
        this.fragmentNo = in.readInt();
    }

    public static final Parcelable.Creator<CommitResultBean> CREATOR = new Parcelable.Creator<CommitResultBean>() {
        @Override
        public CommitResultBean createFromParcel(Parcel source) {
            return new CommitResultBean(source);
        }

        @Override
        public CommitResultBean[] newArray(int size) {
            return new CommitResultBean[size];
        }
    };
}
