/*
 * Collects header values for an event: the time, app state, mid, app version and channel passed
 * in, together with device brand, model and OS release read from android.os.Build when it is
 * built.
 */
package com.bilibili.lib.neuron.model.material;

import android.os.Build;

public final class PublicHeader2 {
    public final long time;
    public final int version;  //1
    public final String mid;

    public final int appState;

    public final String brand;
    public final String model;
    public final String osVersion;

    public final String appVersion;
    public final String channel;
    public final int platform;     //3


    public PublicHeader2(long time, int appState, String mid, String appVersion, String channel) {
        this.time = time;
        // The version is always 1 and the platform is always 3, whatever the caller passes.
        this.version = 1;
        this.mid = mid;
        this.appState = appState;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.appVersion = appVersion;
        this.channel = channel;
        this.platform = 3;
    }

}
