package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng page statistics (com.umeng.analytics.MobclickAgent): it measures how long
 * each page stays resumed and logs it instead of sending it.
 */
public class MobclickAgent {
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        Long start = resumedAt.remove(context.getClass().getName());
        if (start != null) {
            Log.i("MobclickAgent", context.getClass().getName() + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
