/*
 * Root of the invoker parameter classes: it holds only an int type and writes it as the first
 * value. Every subclass's writeToParcel and Parcel constructor call super first, so this int
 * always leads the data. The int constructor is package-private, so only classes in this package
 * can create one directly.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class InvokerParam implements Parcelable {

    public int type;

    InvokerParam(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }

    protected InvokerParam(Parcel in) {
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<InvokerParam> CREATOR = new Parcelable.Creator<InvokerParam>() {
        @Override
        public InvokerParam createFromParcel(Parcel source) {
            return new InvokerParam(source);
        }

        @Override
        public InvokerParam[] newArray(int size) {
            return new InvokerParam[size];
        }
    };
}
