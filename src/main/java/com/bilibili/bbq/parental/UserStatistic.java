/*
 * Holds a user's mid, a timestamp and an elapsed time, mapped to JSON keys and writable to a
 * Parcel.
 */
package com.bilibili.bbq.parental;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UserStatistic implements Parcelable {

    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "timestamp")
    public long timestamp;

    @JSONField(name = "elapsedTime")
    public long elapsedTime;

    public UserStatistic() {
    }

    /**
     * Reads the three longs in the same order writeToParcel writes them; changing one order
     * without the other mixes up the fields.
     */
    protected UserStatistic(Parcel in) {
        mid = in.readLong();
        timestamp = in.readLong();
        elapsedTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mid);
        dest.writeLong(timestamp);
        dest.writeLong(elapsedTime);
    }

    public static final Parcelable.Creator<UserStatistic> CREATOR = new Parcelable.Creator<UserStatistic>() {
        @Override
        public UserStatistic createFromParcel(Parcel in) {
            return new UserStatistic(in);
        }

        @Override
        public UserStatistic[] newArray(int size) {
            return new UserStatistic[size];
        }
    };
}
