/*
 * Feed variant of the view-page param that adds no fields of its own: it passes type, position,
 * animation type and source rectangle straight to InvokerViewPageParam and parcels only what the
 * superclass writes. Its own CREATOR is still needed so that unparceling gives back an
 * InvokerFeedParam instead of an instance of the parent type.
 */
package com.bilibili.bbq.jplayer.storage;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class InvokerFeedParam extends InvokerViewPageParam {
    public InvokerFeedParam(int type, int position, int animType, Rect srcRect) {
        super(type, position, animType, srcRect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected InvokerFeedParam(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<InvokerFeedParam> CREATOR = new Parcelable.Creator<InvokerFeedParam>() {
        @Override
        public InvokerFeedParam createFromParcel(Parcel source) {
            return new InvokerFeedParam(source);
        }

        @Override
        public InvokerFeedParam[] newArray(int size) {
            return new InvokerFeedParam[size];
        }
    };
}
