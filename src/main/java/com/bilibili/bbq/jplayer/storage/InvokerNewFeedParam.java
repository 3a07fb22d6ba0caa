/*
 * Carries a BBQFollowPageExpBean on top of InvokerViewPageParam, and its only public constructor
 * fixes the type at 32768. The bean is written after the superclass data and read back in the same
 * position.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean;

public class InvokerNewFeedParam extends InvokerViewPageParam {
    public BBQFollowPageExpBean pageExp;

    public InvokerNewFeedParam(BBQFollowPageExpBean pageExp) {
        super(32768);
        this.pageExp = pageExp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue stores a type tag with the value so readValue can rebuild it, and it accepts
        // null; the cast on read relies on the same class having been written.
        dest.writeValue(pageExp);
    }

    protected InvokerNewFeedParam(Parcel in) {
        super(in);
        this.pageExp = (BBQFollowPageExpBean) in.readValue(BBQFollowPageExpBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<InvokerNewFeedParam> CREATOR = new Parcelable.Creator<InvokerNewFeedParam>() {
        @Override
        public InvokerNewFeedParam createFromParcel(Parcel source) {
            return new InvokerNewFeedParam(source);
        }

        @Override
        public InvokerNewFeedParam[] newArray(int size) {
            return new InvokerNewFeedParam[size];
        }
    };
}
