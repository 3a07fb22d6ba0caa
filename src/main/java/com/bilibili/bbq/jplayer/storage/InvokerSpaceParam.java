/*
 * Describes a space page list to open, holding upMid, pageType and isMe on top of
 * InvokerDataListParam, and makes it Parcelable. The public constructors accept a Context, a
 * Fragment or a View as the host and forward to a private constructor. That constructor passes
 * exactly one of the three as non-null to the superclass, together with the fixed value 1, an
 * empty page title, the start position, the flags and the window rect. Short forms fill in isMe
 * false, initPos 0, flags 272 and a null rect. Serialised data is the superclass fields, then
 * upMid, pageType and isMe, read back in the same order.
 */
package com.bilibili.bbq.jplayer.storage;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

@Keep
public class InvokerSpaceParam extends InvokerDataListParam implements Parcelable {

    /**
     * Values 1, 2 and 3, the same as the matching constants in InvokerSpaceCursorParam.
     */
    public static final int FROM_PULL_UP_DETAIL = 1;
    public static final int FROM_SPACE_LIKE = FROM_PULL_UP_DETAIL + 1;
    public static final int FROM_SPACE_WORK = FROM_PULL_UP_DETAIL + 2;


    public long upMid;
    public int pageType;
    public boolean isMe;


    public InvokerSpaceParam(long upMid, int pageType, Context context) {
        this(upMid, pageType, false, context);
    }

    public InvokerSpaceParam(long upMid, int pageType, Fragment fragment) {
        this(upMid, pageType, false, fragment);
    }


    public InvokerSpaceParam(long upMid, int pageType, View view) {
        this(upMid, pageType, false, view);
    }

    /**
     * Adds the defaults initPos 0, flags 272 and windowRect null; for example new
     * InvokerSpaceParam(5, FROM_SPACE_LIKE, ctx) arrives here with isMe false, then reaches the
     * private constructor with pageTitle "" and with fragment and view null.
     */
    public InvokerSpaceParam(long upMid, int pageType, boolean isMe, Context context) {
        this(upMid, pageType, isMe, context, 0, 272, null);
    }

    public InvokerSpaceParam(long upMid, int pageType, boolean isMe, Fragment fragment) {
        this(upMid, pageType, isMe, fragment, 0, 272, null);
    }

    public InvokerSpaceParam(long upMid, int pageType, boolean isMe, View view) {
        this(upMid, pageType, isMe, view, 0, 272, null);
    }

    public InvokerSpaceParam(long upMid, int pageType, boolean isMe, Context context, int initPos, int flags, Rect windowRect) {
        this(upMid, pageType, isMe, "", initPos, flags, windowRect, context, null, null);
    }

    public InvokerSpaceParam(long upMid, int pageType, boolean isMe, Fragment fragment, int initPos, int flags,
                             Rect windowRect) {
        this(upMid, pageType, isMe, "", initPos, flags, windowRect, null, fragment, null);
    }

    public InvokerSpaceParam(long upMid, int pageType, boolean isMe, View view, int initPos, int flags, Rect windowRect) {
        this(upMid, pageType, isMe, "", initPos, flags, windowRect, null, null, view);
    }


    /**
     * Apart from the Parcel constructor, this is the only path to the superclass, so every
     * hand-built instance gets the value 1 along with the title, position and host chosen by the
     * public overloads.
     */
    private InvokerSpaceParam(long upMid, int pageType, boolean isMe, String pageTitle, int initPos, int flags, Rect windowRect, Context context,
                              Fragment fragment, View view) {
        super(1, initPos, flags, windowRect, pageTitle, context, fragment, view);
        this.upMid = upMid;
        this.pageType = pageType;
        this.isMe = isMe;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(upMid);
        dest.writeInt(pageType);
        // isMe is stored as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(isMe ? (byte)0x01 : (byte)0x0);
    }

    protected InvokerSpaceParam(Parcel in) {
        super(in);
        upMid = in.readLong();
        pageType = in.readInt();
        isMe = in.readByte() != (byte)0x0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InvokerSpaceParam> CREATOR = new Creator<InvokerSpaceParam>() {
        @Override
        public InvokerSpaceParam createFromParcel(Parcel in) {
            return new InvokerSpaceParam(in);
        }

        @Override
        public InvokerSpaceParam[] newArray(int size) {
            return new InvokerSpaceParam[size];
        }
    };
}
