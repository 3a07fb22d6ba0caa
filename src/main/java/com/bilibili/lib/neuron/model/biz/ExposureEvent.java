/*
 * Extends the base event with a list of exposure content items and fixes the type at 3 in its
 * short constructor. When parcelled, the base fields come first and the list follows, so the
 * reading constructor must call super before it reads the list.
 */
package com.bilibili.lib.neuron.model.biz;

import android.os.Parcel;

import com.bilibili.lib.neuron.model.NeuronEvent;
import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ExposureEvent extends NeuronEvent {
    private final List<ExposureContent> contents;

    public ExposureEvent(boolean debug, String eventId, List<ExposureContent> exposureContents, Map<String, String> extras, int category) {
        super(debug, 3, eventId, extras, category);
        // The list is stored by reference, not copied.
        this.contents = exposureContents;
    }

    public ExposureEvent(boolean debug, String businessId, String eventId, Map<String, String> extras, long createTime, int type, PublicHeader header, List<ExposureContent> contents, int category) {
        super(debug, businessId, eventId, extras, createTime, type, header, category);

        this.contents = contents;
    }

    public List<ExposureContent> getContents() {
        return contents;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // writeList records each item's class with it, which is why the reader needs a class
        // loader that can resolve ExposureContent.
        parcel.writeList(this.contents);
    }

    public ExposureEvent(Parcel parcel) {
        super(parcel);
        // A new ArrayList is filled on read, so the result holds its own list even if a null list
        // was written.
        contents = new ArrayList<>();
        parcel.readList(contents, ExposureContent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExposureEvent> CREATOR = new Creator<ExposureEvent>() {
        public ExposureEvent createFromParcel(Parcel parcel) {
            return new ExposureEvent(parcel);
        }

        public ExposureEvent[] newArray(int i) {
            return new ExposureEvent[i];
        }
    };
}
