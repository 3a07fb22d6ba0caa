/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every instance round-trips through CREATOR as an empty object.
 */
package com.bilibili.bbq.editor.music.bgm.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BgmContext implements Parcelable {

    public BgmContext() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected BgmContext(Parcel in) {
    }

    public static final Creator<BgmContext> CREATOR = new Creator<BgmContext>() {
        public BgmContext createFromParcel(Parcel source) {
            return new BgmContext(source);
        }

        public BgmContext[] newArray(int size) {
            return new BgmContext[size];
        }
    };
}
