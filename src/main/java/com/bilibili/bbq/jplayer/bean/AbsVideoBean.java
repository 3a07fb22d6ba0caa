/*
 * Abstract parcelable base that carries a single VideoParams and writes it first in the parcel, so
 * subclasses must call the super constructor and super.writeToParcel before handling their own
 * fields.
 */
package com.bilibili.bbq.jplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.evsavo.player.leaf.res.VideoParams;

@Keep
public abstract class AbsVideoBean implements Parcelable {
    public VideoParams videoParam;

    @Override
    public String toString() {
        return "AbsVideoBean{" +
                "videoParam=" + videoParam +
                '}';
    }

    public AbsVideoBean() {
    }

    protected AbsVideoBean(Parcel in) {
        videoParam = in.readParcelable(VideoParams.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(videoParam, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
