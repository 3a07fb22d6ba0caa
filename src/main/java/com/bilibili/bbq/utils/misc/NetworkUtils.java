package com.bilibili.bbq.utils.misc;

import android.content.Context;

/**
 * Whether the device has a connected network.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetStateUtils.getNetState(context) != 0;
    }
}
