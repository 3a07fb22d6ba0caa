/*
 * Adds a starting page position, initPos, to the animation parameters of InvokerAnimParam and
 * makes the whole object Parcelable. The constructors chain from one to six arguments, each
 * filling in defaults. The parcel layout is the superclass fields followed by initPos.
 */
package com.bilibili.bbq.jplayer.storage;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class InvokerViewPageParam extends InvokerAnimParam implements Parcelable {

    public int initPos;

    /**
     * Fills in every default: new InvokerViewPageParam(3) yields initPos 0, animFlags 272, a null
     * windowRect, animDuration 300 and fromAnimKey "defaultAnimKey".
     */
    public InvokerViewPageParam(int fromType) {
        this(fromType, 0);
    }

    public InvokerViewPageParam(int fromType, int initPos) {
        this(fromType, initPos, 272, null);
    }

    public InvokerViewPageParam(int fromType, int initPos, int animFlags, Rect windowRect) {
        this(fromType, initPos, animFlags, windowRect, 300, "defaultAnimKey");
    }

    public InvokerViewPageParam(int fromType, int initPos, int animFlags, Rect windowRect,
                                int animDuration, String fromAnimKey) {
        super(fromType, animFlags, windowRect, animDuration, fromAnimKey);
        this.initPos = initPos;
    }

    public static final Creator<InvokerViewPageParam> CREATOR = new Creator<InvokerViewPageParam>() {
        @Override
        public InvokerViewPageParam createFromParcel(Parcel in) {
            return new InvokerViewPageParam(in);
        }

        @Override
        public InvokerViewPageParam[] newArray(int size) {
            return new InvokerViewPageParam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields come first because the Parcel constructor runs super(in) before
        // reading initPos.
        super.writeToParcel(dest, flags);
        dest.writeInt(initPos);
    }

    protected InvokerViewPageParam(Parcel in) {
        super(in);
        initPos = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
