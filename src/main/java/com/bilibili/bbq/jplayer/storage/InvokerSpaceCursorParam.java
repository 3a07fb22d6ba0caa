/*
 * Extends the cursor-style invoker parameters with the owner id upMid, a pageType and an isMe
 * flag, and makes them Parcelable. Every convenience constructor funnels into the six-argument
 * one. That constructor passes the before, current and after VideoData and the fixed value 1 to
 * InvokerCursorParam, and isMe defaults to false when not given. Parcel data is the superclass
 * fields followed by upMid, pageType and isMe.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

@Keep
public class InvokerSpaceCursorParam extends InvokerCursorParam implements Parcelable {

    /**
     * Values 1, 2 and 3, derived from FROM_PULL_UP_DETAIL; they match the same-named constants in
     * InvokerSpaceParam.
     */
    public static final int FROM_PULL_UP_DETAIL = 1;
    public static final int FROM_SPACE_LIKE = FROM_PULL_UP_DETAIL + 1;
    public static final int FROM_SPACE_WORK = FROM_PULL_UP_DETAIL + 2;


    public long upMid;
    public int pageType;
    public boolean isMe;


    /**
     * The single VideoData given here is passed in the current position, with null on both sides.
     */
    public InvokerSpaceCursorParam(BBQVideoUrlBean.VideoData dataAfter, long upMid, int pageType) {
        this(null, dataAfter, null, upMid, pageType, false);
    }


    public InvokerSpaceCursorParam(BBQVideoUrlBean.VideoData dataBefore, BBQVideoUrlBean.VideoData dataCurrent, BBQVideoUrlBean.VideoData dataAfter, long upMid, int pageType) {
        this(dataBefore, dataCurrent, dataAfter, upMid, pageType, false);
    }


    public InvokerSpaceCursorParam(BBQVideoUrlBean.VideoData dataBefore, BBQVideoUrlBean.VideoData dataCurrent, BBQVideoUrlBean.VideoData dataAfter, long upMid, int pageType, boolean isMe) {
        super(dataBefore, dataCurrent, dataAfter, 1);
        this.upMid = upMid;
        this.pageType = pageType;
        this.isMe = isMe;
    }

    public InvokerSpaceCursorParam(Parcel in) {
        super(in);
        upMid = in.readLong();
        pageType = in.readInt();
        isMe = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(upMid);
        dest.writeInt(pageType);
        // isMe becomes byte 1 or 0, and the Parcel constructor treats any non-zero byte as true.
        dest.writeByte((byte) (isMe ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InvokerSpaceCursorParam> CREATOR = new Creator<InvokerSpaceCursorParam>() {
        @Override
        public InvokerSpaceCursorParam createFromParcel(Parcel in) {
            return new InvokerSpaceCursorParam(in);
        }

        @Override
        public InvokerSpaceCursorParam[] newArray(int size) {
            return new InvokerSpaceCursorParam[size];
        }
    };
}
