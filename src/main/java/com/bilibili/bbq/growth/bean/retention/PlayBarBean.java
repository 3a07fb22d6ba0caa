/*
 * Holds the flags for the task guide bar: whether it is shown and whether a commit animation
 * plays. Both are plain ints from JSON, read through the two boolean accessors and parceled as two
 * ints.
 */
package com.bilibili.bbq.growth.bean.retention;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PlayBarBean implements Parcelable {

    // 引导条是否显示
    @JSONField(name = "is_show")
    public int isShow;
    // 是否显示提交动画
    @JSONField(name = "is_fake")
    public int isFake;

    /**
     * Each accessor treats only 1 as true, so a missing field (default 0) hides the bar and skips
     * the animation.
     */
    public boolean needShow() {
        return isShow == 1;
    }

    public boolean needFakeAnimation() {
        return isFake == 1;
    }

    @Override
    public String toString() {
        return "PlayBarBean{" +
                "isShow=" + isShow +
                ", isFake=" + isFake +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are ints of the same size. Swapping the order here or in the constructor
        // would not fail; it would silently exchange the two flags.
        dest.writeInt(this.isShow);
        dest.writeInt(this.isFake);
    }

    public PlayBarBean() {
    }

    protected PlayBarBean(Parcel in) {
        this.isShow = in.readInt();
        this.isFake = in.readInt();
    }

    public static final Creator<PlayBarBean> CREATOR = new Creator<PlayBarBean>() {
        @Override
        public PlayBarBean createFromParcel(Parcel source) {
            return new PlayBarBean(source);
        }

        @Override
        public PlayBarBean[] newArray(int size) {
            return new PlayBarBean[size];
        }
    };
}
