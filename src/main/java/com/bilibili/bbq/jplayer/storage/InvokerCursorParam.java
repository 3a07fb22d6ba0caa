/*
 * Adds a source label and a string-to-string map of key parameters to the three-page param. Every
 * public constructor passes into the six-argument one, using "" for from and null for the map when
 * they are not given. A null map leaves the empty HashMap from the field initializer in place, so
 * a constructed object always has a map to write into. Parceling appends from and then the map
 * after the parent's data, in the order the Parcel constructor reads them.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean.VideoData;

import java.util.HashMap;
import java.util.Map;

public class InvokerCursorParam extends InvokerBaseParam implements Parcelable {

    public String from;
    /**
     * The initializer runs before any constructor body, so the map is already empty and non-null
     * when the constructor decides whether to replace it.
     */
    public Map<String, String> keyParams = new HashMap<>();

    /**
     * All three pages are null, so the parent stores whatever toPageBean returns for null.
     */
    public InvokerCursorParam(int type) {
        this(null, null, null, "", type, null);
    }

    public InvokerCursorParam(VideoData data, int type) {
        this(null, data, null, "", type, null);
    }

    public InvokerCursorParam(VideoData data, String from, int type) {
        this(null, data, null, from, type, null);
    }

    public InvokerCursorParam(VideoData previous, VideoData current, VideoData next, int type) {
        this(previous, current, next, "", type, null);

    }

    public InvokerCursorParam(VideoData previous, VideoData current, VideoData next, int type, Map<String, String> keyParams) {
        this(previous, current, next, "", type, keyParams);

    }

    public InvokerCursorParam(VideoData previous, VideoData current, VideoData next, String from, int type, Map<String, String> keyParams) {
        super(previous, current, next, type);
        this.from = from;
        if (keyParams != null) {
            // The caller's map is stored by reference, not copied, so later changes made by the
            // caller show up here.
            this.keyParams = keyParams;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.from);
        dest.writeMap(this.keyParams);
    }

    protected InvokerCursorParam(Parcel in) {
        super(in);
        this.from = in.readString();
        // readHashMap always rebuilds the map as a HashMap, whatever map type was written.
        this.keyParams = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Parcelable.Creator<InvokerCursorParam> CREATOR = new Parcelable.Creator<InvokerCursorParam>() {
        @Override
        public InvokerCursorParam createFromParcel(Parcel source) {
            return new InvokerCursorParam(source);
        }

        @Override
        public InvokerCursorParam[] newArray(int size) {
            return new InvokerCursorParam[size];
        }
    };
}
