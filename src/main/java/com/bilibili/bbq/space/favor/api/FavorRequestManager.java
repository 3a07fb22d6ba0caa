/*
 * Caches service instances by class name and tracks enqueued calls so they can be cancelled
 * together. enqueue records the call, and its wrapper callback removes it before forwarding the
 * result. cancelAll cancels whatever is still listed and empties the list.
 */
package com.bilibili.bbq.space.favor.api;

import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavorRequestManager {
    private Map<String, Object> serviceCache = new HashMap<>();
    private List<ApiCall> pendingCalls = new ArrayList<>();

    public <T> T getService(Class<T> cls) {
        // There is one instance per interface name: the first request creates it through
        // ApiServiceFactory, and later requests reuse it.
        if (serviceCache.containsKey(cls.getName())) {
            return (T) serviceCache.get(cls.getName());
        }
        T server = ApiServiceFactory.createService(cls);
        serviceCache.put(cls.getName(), server);
        return server;
    }

    public <T> void enqueue(final ApiCall<GeneralResponse<T>> call, final ApiCallback<T> callback) {
        // The call is recorded before it is started, so cancelAll can reach it from the moment it
        // is enqueued.
        pendingCalls.add(call);
        call.enqueue(new ApiCallback<T>() {
            @Override
            public void onDataSuccess(T data) {
                pendingCalls.remove(call);
                callback.onDataSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                pendingCalls.remove(call);
                callback.onError(t);
            }
        });
    }

    public void cancelAll() {
        // Walks the list from the end, skipping null entries and calls already cancelled; the list
        // is then emptied in one step.
        for (int i = pendingCalls.size() - 1; i >= 0; i--) {
            ApiCall call = pendingCalls.get(i);
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
        pendingCalls.clear();
    }
}
