/*
 * Carries three pages, previous, current and next, on top of InvokerViewPageParam's data. The
 * VideoData constructor converts each page with VideoResourceUtils.toPageBean, while the type-only
 * constructor leaves all three null for callers to fill in. Parceling writes the superclass fields
 * first and then the three pages in a fixed order, which the Parcel constructor reads back the
 * same way.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.common.VideoResourceUtils;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean.VideoData;

@Keep
public class InvokerBaseParam extends InvokerViewPageParam implements Parcelable {

    public BBQPageBean previous;
    public BBQPageBean current;
    public BBQPageBean next;

    public InvokerBaseParam(int type) {
        super(type);
    }

    public InvokerBaseParam(VideoData previous, VideoData current, VideoData next, int type) {
        super(type);
        this.previous = VideoResourceUtils.toPageBean(previous);
        this.current = VideoResourceUtils.toPageBean(current);
        this.next = VideoResourceUtils.toPageBean(next);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected InvokerBaseParam(Parcel in) {
        super(in);
        // BBQPageBean's class loader is passed so the app's bean class can be found while
        // unparceling; a page written as null comes back as null.
        previous = in.readParcelable(BBQPageBean.class.getClassLoader());
        current = in.readParcelable(BBQPageBean.class.getClassLoader());
        next = in.readParcelable(BBQPageBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order previous, current, next must stay in step with the Parcel constructor above.
        dest.writeParcelable(previous, flags);
        dest.writeParcelable(current, flags);
        dest.writeParcelable(next, flags);
    }

    public static final Creator<InvokerBaseParam> CREATOR = new Creator<InvokerBaseParam>() {
        @Override
        public InvokerBaseParam createFromParcel(Parcel source) {
            return new InvokerBaseParam(source);
        }

        @Override
        public InvokerBaseParam[] newArray(int size) {
            return new InvokerBaseParam[size];
        }
    };
}
