/*
 * Describes one video-play task: its id, its play duration and whether it is finished. It is
 * nested inside ActivityInfoBean and CommitResultBean. It is parceled as isFinish, taskId,
 * playDuration, which is not the declaration order.
 */
package com.bilibili.bbq.growth.bean.retention;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class TaskInfoBean implements Parcelable {

    // 是否已完成
    @JSONField(name = "is_finish")
    public int isFinish;
    // 播放时长
    @JSONField(name = "play_duration")
    public int playDuration;
    // 任务id
    @JSONField(name = "task_id")
    public long taskId;

    /**
     * Only 1 counts as finished; any other value, including the default 0, gives false.
     */
    public boolean isFinished() {
        return isFinish == 1;
    }

    @Override
    public String toString() {
        return "TaskInfoBean{" +
                "isFinish=" + isFinish +
                ", taskId=" + taskId +
                ", playDuration=" + playDuration +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must keep reading int, long, int in this sequence. Otherwise the
        // long would be read across the bytes of the two ints.
        dest.writeInt(this.isFinish);
        dest.writeLong(this.taskId);
        dest.writeInt(this.playDuration);
    }

    public TaskInfoBean() {
    }

    protected TaskInfoBean(Parcel in) {
        this.isFinish = in.readInt();
        this.taskId = in.readLong();
        this.playDuration = in.readInt();
    }

    public static final Creator<TaskInfoBean> CREATOR = new Creator<TaskInfoBean>() {
        @Override
        public TaskInfoBean createFromParcel(Parcel source) {
            return new TaskInfoBean(source);
        }

        @Override
        public TaskInfoBean[] newArray(int size) {
            return new TaskInfoBean[size];
        }
    };
}
