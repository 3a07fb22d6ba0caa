package com.bilibili.lib.neuron.model.material;

import android.os.Build;

/**
 * The app and device facts sent with every posted event (EventEncoder's AppInfo), taken from the
 * app's neuron delegate when asked for.
 */
public final class AppMaterial {
    public final String appId;
    public final int platform;
    public final String abi;
    public final String channel;
    public final String brand;
    public final String osVersion;
    public final String model;
    public final String deviceId;
    public final String network;

    public AppMaterial(String appId, int platform, String channel, String osVersion, String deviceId, String network) {
        this.appId = appId;
        this.platform = platform;
        this.abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        this.channel = channel;
        this.brand = Build.BRAND;
        this.osVersion = osVersion;
        this.model = Build.MODEL;
        this.deviceId = deviceId;
        this.network = network;
    }
}
