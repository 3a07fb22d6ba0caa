/*
 * Process-wide cache of the current network kind, kept current by a connectivity broadcast and by
 * on-demand refreshes. init stores the application context, reads the active network and registers
 * the receiver, whose broadcasts trigger a refresh on a background executor. updateNetwork maps
 * NetworkInfo to a small code and, only when that code changes, stores type, names and subtype and
 * posts one NotifyTask per listener. The getters re-read the system when the last reading is at
 * least a second old; state reads and writes share the class monitor, while listeners use their
 * own list lock.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

@SuppressLint("MissingPermission")
public final class NetworkMonitor {
    @SuppressLint("StaticFieldLeak")
    private static volatile NetworkMonitor sInstance = null;

    private Context context;
    private BroadcastReceiver receiver;
    private IntentFilter filter;

    private int networkType;
    private int networkSubType;
    private String typeName;
    private String subTypeName;
    private String extraInfo;
    private long lastUpdateTime;
    private final List<Listener> listeners;

    private NetworkMonitor() {
        // Starts as 3 (not connected); a first reading of any other code counts as a change and
        // notifies listeners.
        this.networkType = 3;
        this.networkSubType = 3;
        this.lastUpdateTime = 0L;
        this.listeners = Collections.synchronizedList(new ArrayList<Listener>(4));

        this.filter = new IntentFilter();
        this.filter.setPriority(990);
        this.filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public static NetworkMonitor getInstance() {
        // Double-checked locking; the volatile field makes the published instance fully visible to
        // other threads.
        if (sInstance == null) {
            synchronized (NetworkMonitor.class) {
                if (sInstance == null) {
                    sInstance = new NetworkMonitor();
                }
            }
        }
        return sInstance;
    }

    public void init(@NonNull Context context) {
        this.context = context.getApplicationContext();
        // The state is read once before the receiver is registered, so getters have a value before
        // any broadcast arrives.
        refreshOrReset();
        this.receiver = new ConnectivityReceiver();
        this.context.registerReceiver(receiver, filter);
    }

    private void refreshIfStale() {
        long delta = SystemClock.elapsedRealtime() - lastUpdateTime;
        // 1000L / 1 is 1000 ms: a reading younger than one second is reused as is.
        if (delta < 1000L / 1) {
            return;
        }
        refresh();
    }

    private void refreshOrReset() {
        if (context == null) {
            // Taken when no context is stored; lastUpdateTime 0 makes the next getter refresh, and
            // no listener is notified.
            reset();
        } else {
            refresh();
        }
    }

    private void reset() {
        synchronized (NetworkMonitor.class) {
            lastUpdateTime = 0L;
            networkType = 3;
            typeName = "";
            subTypeName = "";
            extraInfo = "";
        }
    }

    private void updateNetwork(@Nullable NetworkInfo networkInfo) {
        // 1: wifi, 2: mobile, 5: ethernet, 4: other, 3: not connected
        final int networkType;
        // A null NetworkInfo and a disconnected one both map to 3.
        if (networkInfo == null || !NetworkUtils2.isConnected(networkInfo)) {
            networkType = 3;
        } else if (NetworkUtils2.isWifi(networkInfo)) {
            networkType = 1;
        } else if (NetworkUtils2.isMobile(networkInfo)) {
            networkType = 2;
        } else if (NetworkUtils2.isEthernet(networkInfo)) {
            networkType = 5;
        } else {
            networkType = 4;
        }
        // The timestamp moves even when nothing changed, so refreshIfStale waits another second
        // either way.
        lastUpdateTime = SystemClock.elapsedRealtime();
        // Unlocked fast path; the check is repeated under the lock because two threads may refresh
        // at once.
        if (this.networkType == networkType) {
            return;
        }

        synchronized (NetworkMonitor.class) {
            if (this.networkType == networkType) {
                return;
            }
            final String typeName = networkInfo == null ? "" : networkInfo.getTypeName();
            final String subTypeName = networkInfo == null ? "" : networkInfo.getSubtypeName();
            final String extraInfo = networkInfo == null ? "" : NetworkUtils2.getExtraInfo(networkInfo.getType(), networkInfo.getSubtype());
            // With no NetworkInfo the subtype becomes 4.
            final int networkSubType = networkInfo == null ? 4 :
                    NetworkUtils2.getSubType(networkInfo.getType(), networkInfo.getSubtype());

            BLog.event("Network", "network changed: " + this.networkType + "=>" + networkType);
            this.networkType = networkType;
            this.typeName = typeName;
            this.subTypeName = subTypeName;
            this.extraInfo = extraInfo;
            this.networkSubType = networkSubType;
            // Called while the class lock is held, so the tasks are posted before another update
            // can change the state.
            notifyListeners();
        }
    }

    private void refresh() {
        updateNetwork(NetworkUtils2.getActiveNetworkInfo(context));
    }


    public int getNetworkType() {
        refreshIfStale();
        synchronized (NetworkMonitor.class) {
            return networkType;
        }
    }

    public boolean isMobile() {
        refreshIfStale();
        synchronized (NetworkMonitor.class) {
            return 2 == networkType;
        }
    }

    public boolean isConnected() {
        refreshIfStale();
        synchronized (NetworkMonitor.class) {
            return 1 == networkType ||
                    2 == networkType ||
                    5 == networkType;
        }
    }

    /**
     * Adding the same listener twice throws IllegalStateException rather than adding a duplicate.
     */
    public void addListener(@NonNull Listener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                throw new IllegalStateException("already exists");
            }
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull Listener listener) {
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return;
            }
            // Removing a listener that is not registered changes nothing.
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        synchronized (listeners) {
            if (listeners.isEmpty()) {
                return;
            }
        }

        // Every listener receives the same captured code; delivery happens in posted tasks on
        // BackgroundExecutor, not on the calling thread.
        synchronized (listeners) {
            int networkType = this.networkType;
            for (Listener listener : listeners) {
                if (listener != null) {
                    BackgroundExecutor.post(0, new NotifyTask(listener, networkType));
                }
            }
        }
    }

    public interface Listener {
        void onChanged(int newNetworkType);
    }

    private final class ConnectivityReceiver extends BroadcastReceiver {
        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshOrReset();
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh runs on BackgroundExecutor rather than in onReceive, and the same
            // Runnable instance is reused for every broadcast.
            BackgroundExecutor.post(2, refreshTask);
        }
    }

    /**
     * Holds the code captured at notification time, so a later change does not alter what this
     * listener is told.
     */
    private static class NotifyTask implements Runnable {
        Listener listener;
        int networkType;

        NotifyTask(@NonNull Listener listener, int networkType) {
            this.listener = listener;
            this.networkType = networkType;
        }

        @Override
        public void run() {
            listener.onChanged(networkType);
        }
    }
}
