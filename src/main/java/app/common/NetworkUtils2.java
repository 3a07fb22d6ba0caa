/*
 * Classifies a network from a NetworkInfo or from its type and subtype numbers.
 * getActiveNetworkInfo returns null when there is no context, no connectivity service, or a
 * SecurityException. isConnected accepts null, but isWifi, isMobile and isEthernet need a non-null
 * info. getExtraInfo turns type and subtype into a short label, using getSubType for mobile
 * networks.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the kind of the active network from its NetworkInfo.
 */
public final class NetworkUtils2 {
    private NetworkUtils2() {
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    public static boolean isWifi(NetworkInfo info) {
        // info must not be null here, or this throws.
        return info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(NetworkInfo info) {
        return info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isEthernet(NetworkInfo info) {
        return info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * The generation of a mobile network (2 to 5); 0 for any other network.
     */
    public static int getSubType(int type, int subType) {
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Only the listed subtypes give 2, 4 or 5; every other mobile subtype, unknown ones
        // included, counts as 3.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 3;
        }
    }

    /**
     * A short name of the network: wifi, ethernet, 2g to 5g, or other.
     */
    public static String getExtraInfo(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (type == ConnectivityManager.TYPE_ETHERNET) {
            return "ethernet";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // Example: TYPE_MOBILE with NETWORK_TYPE_LTE gives 4, so "4g"; an unlisted subtype
            // gives "3g".
            return getSubType(type, subType) + "g";
        }
        return "other";
    }
}
