/*
 * Gathers device, account and build details to go with crash reports. buildHeaders fills an
 * insertion-ordered map of string values, calling three private helpers for screen size, network
 * type and heap figures. buildBytes returns a log tail only for one crash type. Each helper
 * catches its own exceptions and falls back to a fixed string, so one failing source does not stop
 * the rest.
 */
package com.bilibili.bbq.environ.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.common.CrashLogDumper;
import app.common.ForegroundTracker;

import com.bilibili.api.BiliConfig;
import com.bilibili.api.ClientInfo;
import com.bilibili.bbq.account.AccountService;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnvironmentInfo {
    /**
     * Entries keep the order in which they are put. The map is filled inside one try block, so an
     * exception stops the filling and the map returned holds only the entries added before it.
     */
    public synchronized static Map<String, String> buildHeaders(int crashType, String errorType, String errorMessage, String errorStack) {
        final LinkedHashMap<String, String> map = new LinkedHashMap<>();

        try {
            // Concatenating with "" turns the numeric user id into its decimal string.
            map.put("mid", "" + AccountService.getInstance().getUserId());
            String buvidValue = ClientInfo.getToken();
            // The Buvid and Buvid3 keys are left out entirely when their values are null or empty,
            // so receivers must not assume they are present.
            if (!TextUtils.isEmpty(buvidValue)) {
                map.put("Buvid", buvidValue);
            }
            String buvid3Value = ClientInfo.getDeviceId();
            if (!TextUtils.isEmpty(buvid3Value)) {
                map.put("Buvid3", buvid3Value);
            }
            map.put("build", String.valueOf(BiliConfig.getVersionCode()));
            map.put("environment", BiliConfig.getHost());
            map.put("channel", BiliConfig.getAppSecret());
            map.put("resolution", getResolution());
            map.put("network", getNetworkType());
            map.put("memory", getMemoryInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    public synchronized static byte[] buildBytes(int crashType, String errorType, String errorMessage, String errorStack) {
        // Only crash type 2 gets bytes, the tail of the crash log read with a limit of 75000. Every
        // other type gets null, so callers must handle null.
        if (crashType == 2) {
            return CrashLogDumper.readLogTail(75000);
        }
        return null;
    }

    /**
     * 屏幕分辨率
     */
    private static String getResolution() {
        try {
            DisplayMetrics dm = ForegroundTracker.getAppContext().getResources().getDisplayMetrics();
            // Width comes first, joined by a capital X, so a 1080 by 2340 display gives
            // "1080X2340". It returns "" if the context or resources throw.
            return dm.widthPixels + "X" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 网络类型
     */
    private static String getNetworkType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    ForegroundTracker.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is unavailable or not connected, gives "none". A
            // connected Wi-Fi network gives "wifi", and a connected mobile network of any
            // generation gives "4g". Other connected types and any exception fall through to
            // "other".
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return "4g";
                }
            } else {
                return "none";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "other";
    }

    /**
     * 内存
     */
    private static String getMemoryInfo() {
        try {
            Runtime runtime = Runtime.getRuntime();
            // Dividing by 1048576 (1024 × 1024) turns bytes into megabytes, so 52428800 free bytes
            // is reported as "freeMemory 50.0M".
            float freeMemory = (runtime.freeMemory() * 1.0f) / 1048576;
            float totalMemory = (runtime.totalMemory() * 1.0f) / 1048576;
            float maxMemory = (runtime.maxMemory() * 1.0f) / 1048576;
            return String.format("freeMemory %sM, totalMemory %sM, maxMemory %sM", freeMemory, totalMemory, maxMemory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
