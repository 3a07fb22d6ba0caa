/*
 * Adds recomKey and recomTime to the three-page param. The only public constructor takes just the
 * type, so all three pages, recomKey and recomTime start null or zero and are set by callers.
 * Parceling writes recomKey and then recomTime after the parent's data, and the Parcel constructor
 * reads them in that order.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class InvokerRecomParam extends InvokerBaseParam implements Parcelable {
    public String recomKey;
    public long recomTime;

    public InvokerRecomParam(int type) {
        super(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.recomKey);
        // recomTime is written as a long, so the Parcel constructor must read it with readLong to
        // keep the later values aligned.
        dest.writeLong(this.recomTime);
    }

    protected InvokerRecomParam(Parcel in) {
        super(in);
        this.recomKey = in.readString();
        this.recomTime = in.readLong();
    }

    public static final Parcelable.Creator<InvokerRecomParam> CREATOR = new Parcelable.Creator<InvokerRecomParam>() {
        @Override
        public InvokerRecomParam createFromParcel(Parcel source) {
            return new InvokerRecomParam(source);
        }

        @Override
        public InvokerRecomParam[] newArray(int size) {
            return new InvokerRecomParam[size];
        }
    };
}
