/*
 * Tracks the device's connectivity as a small integer state and tells registered listeners when it
 * changes. getState queries the active network again at most once per second, maps it through
 * ConfigParam to a state code and caches the type names and generation. A real change is applied
 * under the class lock and then passed to each listener as a task on background executor 0. The
 * single process-wide instance is created lazily.
 */
package com.bilibili.lib.biliid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import app.common.BackgroundExecutor;
import app.common.ForegroundTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * <pre>
 * Monitor the state of network, and notify the observers
 *
 * The current state of network can be got in realtime,
 * and also notify the listener asynchronously when network change event happened
 *
 */
@SuppressLint("MissingPermission")
public final class NetworkMonitor {

    /**
     * Captures the state at notify time, so each listener gets that value even if the state
     * changes again before the task runs.
     */
    private static class NotifyTask implements Runnable {
        Listener listener;
        int state;

        NotifyTask(Listener listener, int state) {
            this.listener = listener;
            this.state = state;
        }

        @Override
        public void run() {
            listener.onStateChanged(state);
        }
    }

    public interface Listener {
        /**
         * This method will be called asynchronously on a background executor,
         * If we want to do some job in main thread,
         * we can do this by posting a task to the main thread
         *
         * @param state the new network state
         */
        void onStateChanged(int state);

    }

    /**
     * Network state
     */
    private int state = 3;
    private String networkTypeName;
    private String networkSubtypeName;
    private String networkDescription;
    private int networkGeneration = 3;

    /**
     * Elapsed-realtime millis of the last query; starting at 0, the first getState queries at once
     * when uptime is at least one second.
     */
    private long lastCheckTime = 0;

    /**
     * A synchronized list still needs its lock held while iterating, which notifyListeners does.
     */
    private final List<Listener> listeners = Collections.synchronizedList(new ArrayList<Listener>(4));

    private IntentFilter filter;

    @SuppressLint("StaticFieldLeak")
    private volatile static NetworkMonitor instance;
    private Context context;


    private NetworkMonitor() {
        context = ForegroundTracker.getAppContext();
        filter = new IntentFilter();
        filter.setPriority(990);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }


    private void refreshIfStale() {
        long now = SystemClock.elapsedRealtime();
        // E.g. with the last check at 5000 ms, a call at 5600 returns the cached state and one at
        // 6200 queries again.
        if (now - lastCheckTime < 1000) {
            return;
        }
        refresh();
    }

    private void onNetworkChanged(NetworkInfo networkInfo) {

        int newState;

        // No info or no connection gives 3; otherwise Wi-Fi gives 1, 4G 2, 3G 5 and any other
        // connection 4, checked in that order.
        if (networkInfo == null || !ConfigParam.isConnected(networkInfo)) {
            newState = 3;
        } else {
            if (ConfigParam.isWifi(networkInfo)) {
                newState = 1;
            } else if (ConfigParam.is4G(networkInfo)) {
                newState = 2;
            } else if (ConfigParam.is3G(networkInfo)) {
                newState = 5;
            } else {
                newState = 4;
            }
        }
        // Stamped before the equality check, so an unchanged result still restarts the one-second
        // window.
        lastCheckTime = SystemClock.elapsedRealtime();
        if (state == newState) {
            return;
        }
        synchronized (NetworkMonitor.class) {
            // Checked again inside the lock so two threads seeing the same change notify only
            // once.
            if (state == newState) {
                return;
            }
            // Names, description and generation are refreshed only together with a state change; a
            // null info stores empty strings and generation 4.
            String cachedTypeName = networkInfo == null ? "" : networkInfo.getTypeName();
            String cachedSubtypeName = networkInfo == null ? "" : networkInfo.getSubtypeName();
            String cachedDescription = networkInfo == null ? "" : ConfigParam
                    .getNetworkDescription(networkInfo.getType(), networkInfo.getSubtype());

            int cachedNetworkGeneration = networkInfo == null ? 4 : ConfigParam
                    .getNetworkGeneration(networkInfo.getType(), networkInfo.getSubtype());
            BLog.event("Network", "network changed: " + state + "=>" + newState);
            state = newState;
            networkTypeName = cachedTypeName;
            networkSubtypeName = cachedSubtypeName;
            networkDescription = cachedDescription;
            networkGeneration = cachedNetworkGeneration;
            // Called while holding the class lock, but listeners run later on the executor, not
            // inside it.
            notifyListeners();
        }

    }


    private void refresh() {
        NetworkInfo info = ConfigParam.getActiveNetworkInfo(context);
        onNetworkChanged(info);
    }

    public int getState() {
        refreshIfStale();
        synchronized (NetworkMonitor.class) {
            return state;
        }
    }


    private void notifyListeners() {
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return;
            }
        }

        synchronized (listeners) {
            // Every listener in one pass gets the same state snapshot.
            int cachedState = state;
            for (Listener listener : listeners) {
                // Null entries are skipped rather than posted.
                if (listener == null) continue;
                BackgroundExecutor.post(0, new NotifyTask(listener, cachedState));
            }
        }
    }

}
