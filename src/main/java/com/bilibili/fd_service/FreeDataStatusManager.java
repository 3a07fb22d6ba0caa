/*
 * Singleton that tracks whether free data is currently active and tells listeners when that
 * changes. Network changes arrive through onChanged from NetworkMonitor, and service changes
 * through onStatusChanged from StatusCallback. Each recomputes state under LOCK and posts one
 * ListenerNotifier per listener to the handler from BackgroundExecutor.getHandler(2). Active means
 * state 64, which updateState sets only on a mobile network with a free-data order. isActive also
 * requires flowEnabled and reads the network type itself while state still holds its starting
 * value.
 */
package com.bilibili.fd_service;

import android.os.Handler;

import app.common.BackgroundExecutor;
import app.common.FreeDataNetInterceptor;
import app.common.NetworkMonitor;

import com.bilibili.base.AppHolder;
import com.bilibili.fd_service.unicom.StatusCallback;
import com.bilibili.fd_service.unicom.UnicomFreeDataUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理流量状态并通知监听者。
 */
public class FreeDataStatusManager implements NetworkMonitor.Listener, StatusCallback {

    private static final Object LOCK = new Object();
    private static FreeDataStatusManager instance = null;

    /**
     * CopyOnWriteArrayList lets notifyListeners iterate without a ConcurrentModificationException.
     * No method here adds listeners beyond the one in the constructor.
     */
    private final List<StatusListener> listeners;

    // network state; 3 until first read, 64 while free data is active
    private int state = 3;
    // whether the current environment has a free data order
    private AtomicBoolean flowEnabled;

    /**
     * The order flag is first read on use rather than in the constructor. Every caller already
     * holds LOCK.
     */
    private void initFlowState() {
        if (flowEnabled == null) {
            flowEnabled = new AtomicBoolean(UnicomFreeDataUtils.isFreeDataOrder(AppHolder.getApplication()));

        }
    }


    private FreeDataStatusManager() {
        listeners = new CopyOnWriteArrayList<>();

        listeners.add(FreeDataNetInterceptor.getInstance());
    }

    public static FreeDataStatusManager getInstance() {
        if (instance == null) {
            synchronized (FreeDataStatusManager.class) {
                if (instance == null) {
                    instance = new FreeDataStatusManager();
                }
            }
        }
        return instance;
    }

    public boolean isActive() {
        synchronized (LOCK) {
            initFlowState();
            // While state still holds its starting value 3, the network type is read now. After
            // that, the stored state is used until the next event.
            if (this.state == 3) {
                updateState(NetworkMonitor.getInstance().getNetworkType());
            }
            return state == 64 && flowEnabled.get();

        }
    }

    @Override
    public void onStatusChanged(boolean available) {
        synchronized (LOCK) {
            updateState(NetworkMonitor.getInstance().getNetworkType());
            // notify listeners
            notifyListeners();
        }
    }


    @Override
    public void onChanged(int newState) { // from NetworkMonitor
        synchronized (LOCK) {
            updateState(newState);
            // notify listeners
            notifyListeners();
        }
    }

    private void updateState(int newState) {
        initFlowState();
        // The order is re-read on every update, so a change takes effect at the next network or
        // status event.
        flowEnabled.set(UnicomFreeDataUtils.isFreeDataOrder(AppHolder.getApplication()));
        // Example: on mobile with an order, state becomes 64 whatever newState is. On mobile
        // without an order, or on any non-mobile network, state is just newState.
        if (NetworkMonitor.getInstance().isMobile()) {
            this.state = flowEnabled.get() ? 64 : newState;
        } else {
            this.state = newState;
        }
    }

    private void notifyListeners() {
        // Each Runnable captures the active value at posting time, so a later change does not
        // alter a notification already queued. Listeners run on that handler's thread, not the
        // caller's.
        Handler handler = BackgroundExecutor.getHandler(2);
        for (StatusListener listener : listeners) {
            handler.post(new ListenerNotifier(listener, this.state == 64));
        }
    }

    public interface StatusListener {
        void onStatusChanged(boolean active);
    }

    static class ListenerNotifier implements Runnable {
        StatusListener listener;
        boolean active;

        ListenerNotifier(StatusListener listener, boolean active) {
            this.listener = listener;
            this.active = active;
        }

        @Override
        public void run() {
            listener.onStatusChanged(this.active);
        }
    }
}
