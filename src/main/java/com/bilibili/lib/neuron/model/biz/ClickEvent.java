/*
 * Marks an event as type 2 through the short constructor and otherwise reuses the base event's
 * fields and Parcel format. Its own CREATOR makes unparcelling yield a ClickEvent instead of the
 * base class.
 */
package com.bilibili.lib.neuron.model.biz;

import android.os.Parcel;

import com.bilibili.lib.neuron.model.NeuronEvent;
import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.Map;

public final class ClickEvent extends NeuronEvent {
    public ClickEvent(boolean debug, String eventId, Map<String, String> params, int category) {
        super(debug, 2, eventId, params, category);
    }

    /**
     * The type argument is stored as given, so this path does not force the value 2.
     */
    public ClickEvent(boolean debug, String businessId, String eventId, Map<String, String> extras, long createTime, int type, PublicHeader header, int category) {
        super(debug, businessId, eventId, extras, createTime, type, header, category);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // No fields are added, so the Parcel layout is exactly the base event's.
        super.writeToParcel(parcel, i);
    }

    public ClickEvent(Parcel parcel) {
       super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClickEvent> CREATOR = new Creator<ClickEvent>() {
        @Override
        public ClickEvent createFromParcel(Parcel parcel) {
            return new ClickEvent(parcel);
        }

        @Override
        public ClickEvent[] newArray(int i) {
            return new ClickEvent[i];
        }
    };
}
