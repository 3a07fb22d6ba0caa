/*
 * Holds one event record: an id, a map of string extras, a type and category code, a business id,
 * a public header and a creation time, plus mutable timestamp, duration, priority, session and
 * debug fields. The short constructor fills in the business id, header and creation time itself
 * and strips null keys and values from extras, while the full constructor takes every value as
 * given. Events are sent through Parcels: writeToParcel and the Parcel constructor handle fields
 * in the same order, and subclasses append their own fields after calling super.
 */
package com.bilibili.lib.neuron.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.common.NeuronManager2;
import app.common.ParcelMapUtils;

import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NeuronEvent  implements Parcelable {
    public final String eventId;
    public boolean debug;
    public final long createTime;
    private final int type;

    public final Map<String, String> extras;
    public final int category;

    public final String businessId;
    public final PublicHeader header;

    /**
     * Starts as an empty string, but after unparcelling it holds whatever readString returns,
     * which can be null if a null was written.
     */
    protected String session = "";


    private long timestamp;
    private long duration;
    private int priority;



    public NeuronEvent(boolean debug, int type, String eventId, Map<String, String> extras, int category) {
        this.debug = debug;
        this.type = type;
        this.eventId = eventId;
        // Filtering edits the caller's map in place rather than a copy, so the map must allow
        // removal through its iterator, and a null map fails at entrySet().
        this.extras = filterNulls(extras);
        this.category = category;
        this.businessId = "001538";
        // The header and creation time are captured once, when the event is built, not when it is
        // sent.
        this.header = NeuronManager2.getInstance().buildPublicHeader();
        this.createTime = System.currentTimeMillis();
    }

    public NeuronEvent(boolean debug, String businessId, String eventId, Map<String, String> extras, long createTime, int type, PublicHeader header, int category) {
        this.debug = debug;
        this.type = type;
        this.eventId = eventId;
        // Unlike the short constructor, extras are kept as passed, with no null filtering.
        this.extras = extras;
        this.category = category;
        this.businessId = businessId;
        this.header = header;
        this.createTime = createTime;
    }


    /**
     * Only the business id is checked: null or "" makes the event invalid, and the other fields
     * are ignored.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(businessId);
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public NeuronEvent setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    private Map<String, String> filterNulls(Map<String, String> extras) {
        Iterator<Map.Entry<String, String>> iterator = extras.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getKey() == null || entry.getValue() == null) {
                iterator.remove();
            }
        }
        return extras;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order must match the reads in the Parcel constructor exactly. Swapping two
        // longs, such as timestamp and duration, would silently exchange their values.
        parcel.writeLong(this.timestamp);
        parcel.writeLong(this.duration);
        parcel.writeString(this.eventId);
        parcel.writeByte(this.debug ? (byte) 1 : (byte) 0);
        parcel.writeLong(this.createTime);
        parcel.writeString(this.businessId);
        ParcelMapUtils.writeMap(parcel, this.extras);
        parcel.writeParcelable(this.header, i);
        parcel.writeString(this.session);
        parcel.writeInt(this.priority);
        parcel.writeInt(this.type);
        parcel.writeInt(this.category);
    }

    public NeuronEvent(Parcel parcel) {
        timestamp = parcel.readLong();
        duration = parcel.readLong();
        eventId = parcel.readString();
        debug = parcel.readByte() != 0;
        createTime = parcel.readLong();
        businessId = parcel.readString();
        extras = new HashMap<>();
        ParcelMapUtils.readMap(parcel, extras);
        // The PublicHeader class loader is passed so the Parcelable header can be resolved when it
        // is read.
        header = parcel.readParcelable(PublicHeader.class.getClassLoader());
        session = parcel.readString();
        priority = parcel.readInt();
        type = parcel.readInt();
        category = parcel.readInt();
    }

    public static final Parcelable.Creator<NeuronEvent> CREATOR = new Creator<NeuronEvent>() {
        public NeuronEvent createFromParcel(Parcel parcel) {
            return new NeuronEvent(parcel);
        }

        public NeuronEvent[] newArray(int i) {
            return new NeuronEvent[i];
        }
    };
}
