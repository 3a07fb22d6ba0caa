/*
 * Carries the outcome of a lottery check-in: fastjson maps the result code, the tips text and two
 * duration counters from their JSON keys, and the Parcelable methods copy the same four values in
 * a fixed order. writeToParcel and the Parcel constructor must stay in step, because reading the
 * values out of order would misalign every later field.
 */
package com.bilibili.bbq.growth.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LotteryCheckInBean implements Parcelable {
    /**
     * Named integer codes that sit beside result; nothing in this class reads them, and result
     * holds whatever number the JSON carries.
     */
    public static int RESULT_VERIFICATION_FAILED = -1;
    public static int RESULT_VERIFICATION_PASS = 0;
    public static int RESULT_NOT_WINNING = -2;
    public static int RESULT_WINNING = 1;
    public static int RESULT_NO_PARTICIPATION = -3;
    @JSONField(name = "result")
    public int result;
    @JSONField(name = "tips")
    public String tips;
    @JSONField(name = "duration")
    public int duration;
    @JSONField(name = "remain_duration")
    public int remainDuration;

    @Override
    public String toString() {
        return "LotteryCheckInBean{" +
                "result=" + result +
                ", tips='" + tips + '\'' +
                ", duration=" + duration +
                ", remainDuration=" + remainDuration +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is result, tips, duration, remainDuration, mirrored exactly by the Parcel
        // constructor; tips may be null, which writeString and readString carry through.
        dest.writeInt(this.result);
        dest.writeString(this.tips);
        dest.writeInt(this.duration);
        dest.writeInt(this.remainDuration);
    }

    public LotteryCheckInBean() {
    }

    protected LotteryCheckInBean(Parcel in) {
        this.result = in.readInt();
        this.tips = in.readString();
        this.duration = in.readInt();
        this.remainDuration = in.readInt();
    }

    public static final Creator<LotteryCheckInBean> CREATOR = new Creator<LotteryCheckInBean>() {
        @Override
        public LotteryCheckInBean createFromParcel(Parcel source) {
            return new LotteryCheckInBean(source);
        }

        @Override
        public LotteryCheckInBean[] newArray(int size) {
            return new LotteryCheckInBean[size];
        }
    };
}
