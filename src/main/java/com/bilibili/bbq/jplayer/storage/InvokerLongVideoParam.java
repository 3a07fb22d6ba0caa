/*
 * Holds one page bean for opening a long video, plus fixed type values and a fromType from the
 * caller that defaults to 0. Both constructors set type 8192 and videoType 2 whatever the
 * arguments; only the Parcel constructor can restore other values. Parceling writes the parent's
 * type, then pageBean, videoType and fromType, and reads them back in that same order.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;

public class InvokerLongVideoParam extends InvokerParam implements Parcelable {
    public BBQPageBean pageBean;
    public int videoType;
    public int fromType;

    public InvokerLongVideoParam(BBQPageBean pageBean) {
        this(pageBean, 0);
    }

    public InvokerLongVideoParam(BBQPageBean pageBean, int fromType) {
        super(8192);
        this.pageBean = pageBean;
        this.videoType = 2;
        this.fromType = fromType;
    }

    /**
     * The inherited type field is not included in this text.
     */
    @Override
    public String toString() {
        return "InvokerLongVideoParam{" +
                "pageBean=" + pageBean +
                ", videoType=" + videoType +
                ", fromType=" + fromType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.pageBean, flags);
        dest.writeInt(this.videoType);
        dest.writeInt(this.fromType);
    }

    protected InvokerLongVideoParam(Parcel in) {
        super(in);
        this.pageBean = in.readParcelable(BBQPageBean.class.getClassLoader());
        this.videoType = in.readInt();
        this.fromType = in.readInt();
    }

    public static final Parcelable.Creator<InvokerLongVideoParam> CREATOR = new Parcelable.Creator<InvokerLongVideoParam>() {
        @Override
        public InvokerLongVideoParam createFromParcel(Parcel source) {
            return new InvokerLongVideoParam(source);
        }

        @Override
        public InvokerLongVideoParam[] newArray(int size) {
            return new InvokerLongVideoParam[size];
        }
    };
}
