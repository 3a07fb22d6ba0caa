/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, using
 * the application held by AppHolder. Both methods return false when there is no application, no
 * connectivity service or no active network.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bilibili.base.AppHolder;

public final class NetworkUtils {

    public static boolean isNetworkAvailable() {
        Context context = AppHolder.getApplication();
        // Without an application connectivity cannot be queried, so the network is reported as
        // unavailable.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager
                .getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isMeteredNetwork() {
        Context context = AppHolder.getApplication();
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager
                .getActiveNetworkInfo() : null;
        // A disconnected network is never reported as metered.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return isMeteredType(networkInfo.getType());
    }

    /**
     * Only the listed mobile types and WiMAX count as metered; Wi-Fi, Ethernet and every other
     * type return false.
     */
    private static boolean isMeteredType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_WIMAX:
                return true;
            default:
                break;
        }
        return false;
    }

}
