/*
 * Pairs a content id with a map of string parameters and writes both to a Parcel, first the id and
 * then the map. Items like this travel inside the list held by an exposure event.
 */
package com.bilibili.lib.neuron.model.biz;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.ParcelMapUtils;

import java.util.HashMap;
import java.util.Map;

public final class ExposureContent implements Parcelable {
    private final String contentId;
    private Map<String, String> params;

    public ExposureContent(String contentId, Map<String, String> params) {
        this.contentId = contentId;
        // The map is stored by reference, so later changes the caller makes to it show up here.
        this.params = params;
    }

    public String getContentId() {
        return contentId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.contentId);
        ParcelMapUtils.writeMap(parcel, this.params);
    }

    protected ExposureContent(Parcel parcel) {
        contentId = parcel.readString();
        // A fresh HashMap is filled on read, so an unparcelled instance always holds a HashMap,
        // whatever map type was written.
        params = new HashMap<>();
        ParcelMapUtils.readMap(parcel, params);
    }

    public static final Creator<ExposureContent> CREATOR = new Creator<ExposureContent>() {
        public ExposureContent createFromParcel(Parcel parcel) {
            return new ExposureContent(parcel);
        }

        public ExposureContent[] newArray(int i) {
            return new ExposureContent[i];
        }
    };
}
