/*
 * Lazily creates one process-wide holder that builds each api service interface through
 * ApiServiceFactory on first request and returns that same instance afterwards, keyed by the
 * interface's class name.
 */
package com.bilibili.bbq.comment.comments.api;

import com.bilibili.okretro.ApiServiceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches created api services by the name of their interface.
 */
class ApiServiceCache {

    /**
     * volatile so the double-checked lazy initialisation in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ApiServiceCache instance;

    private Map<String, Object> serviceMap = new HashMap<>();

    private ApiServiceCache() {
    }

    public static ApiServiceCache getInstance() {
        if (instance == null) {
            synchronized (ApiServiceCache.class) {
                if (instance == null) {
                    instance = new ApiServiceCache();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized, so two first calls for the same interface cannot both reach
     * ApiServiceFactory.create and store different instances.
     */
    public synchronized <T> T getService(final Class<T> serviceClass) {
        if (serviceMap.containsKey(serviceClass.getName())) {
            return (T) serviceMap.get(serviceClass.getName());
        }
        Object service = ApiServiceFactory.create(serviceClass);
        serviceMap.put(serviceClass.getName(), service);
        return (T) service;
    }

}
