/*
 * Asks ConnectivityManager for the active network and maps its type to a small code; a null
 * context or a missing service counts as no network.
 */
package com.bilibili.bbq.utils.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network state reported with an upload: 0 none, 1 Wi-Fi, 2 mobile, 3 any other network.
 */
public final class NetStateUtils {
    private NetStateUtils() {
    }

    public static int getNetState(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also reports 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }
}
