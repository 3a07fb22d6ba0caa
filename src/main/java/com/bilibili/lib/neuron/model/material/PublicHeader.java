/*
 * Holds one event's header as immutable fields and moves it across a Parcel. The two public
 * constructors fill different subsets of fields and both route into one private constructor. The
 * stored form sets appId, deviceId and network, and leaves userId, osVersion, processName and
 * logId empty. The new-event form sets userId, osVersion and processName, and leaves appId,
 * deviceId, network and logId empty. The parcel carries all eleven fields, so a header read back
 * keeps whichever fields it was built with.
 */
package com.bilibili.lib.neuron.model.material;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The per-event header: who sent the event from which build and device. Built by
 * NeuronManager2.buildPublicHeader for new events, rebuilt from storage by EventSerializer, and
 * carried across processes inside NeuronEvent's parcel.
 */
public final class PublicHeader implements Parcelable {
    public final String appId;
    public final int platform;
    public final int versionCode;
    public final String deviceId;
    public final String channel;
    public final String network;
    public final String userId;
    public final String osVersion;
    public final String processName;
    public final String model;
    public final String logId;

    /** The stored form (EventSerializer). */
    public PublicHeader(String appId, int platform, int versionCode, String deviceId, String channel, String network) {
        // The model is taken from the current device's Build.MODEL, not from storage, and logId is
        // always empty in this form.
        this(appId, platform, versionCode, deviceId, channel, network, "", "", "", Build.MODEL, "");
    }

    /** A new event's header, from the app's delegate (NeuronManager2). */
    public PublicHeader(String userId, String channel, int versionCode, int platform, String osVersion, String processName) {
        // The argument order differs from the stored form, with userId first and platform fourth,
        // so a swapped pair of ints or strings compiles without complaint.
        this("", platform, versionCode, "", channel, "", userId, osVersion, processName, Build.MODEL, "");
    }

    private PublicHeader(String appId, int platform, int versionCode, String deviceId, String channel, String network,
                         String userId, String osVersion, String processName, String model, String logId) {
        this.appId = appId;
        this.platform = platform;
        this.versionCode = versionCode;
        this.deviceId = deviceId;
        this.channel = channel;
        this.network = network;
        this.userId = userId;
        this.osVersion = osVersion;
        this.processName = processName;
        this.model = model;
        this.logId = logId;
    }

    @Override
    public int describeContents() {
        // The parcel holds only strings and ints and no file descriptors, so no content flags are
        // needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here is the wire format: createFromParcel reads the same eleven values
        // in the same sequence, so any field added, removed or moved must change both places.
        parcel.writeString(appId);
        parcel.writeInt(platform);
        parcel.writeInt(versionCode);
        parcel.writeString(deviceId);
        parcel.writeString(channel);
        parcel.writeString(network);
        parcel.writeString(userId);
        parcel.writeString(osVersion);
        parcel.writeString(processName);
        parcel.writeString(model);
        parcel.writeString(logId);
    }

    public static final Creator<PublicHeader> CREATOR = new Creator<PublicHeader>() {
        @Override
        public PublicHeader createFromParcel(Parcel p) {
            // Java evaluates arguments left to right, so these reads happen in writeToParcel's
            // order and fill the private constructor's parameters position by position.
            return new PublicHeader(p.readString(), p.readInt(), p.readInt(), p.readString(), p.readString(),
                    p.readString(), p.readString(), p.readString(), p.readString(), p.readString(), p.readString());
        }

        @Override
        public PublicHeader[] newArray(int size) {
            return new PublicHeader[size];
        }
    };
}
