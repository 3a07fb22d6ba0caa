/*
 * Process-wide cache of API service objects, keyed by interface name. getService builds each one
 * with ApiServiceFactory on first request and returns that same object afterwards. Because
 * getService is synchronized, two threads asking for a new interface at once still create it only
 * once.
 */
package app.common;

import com.bilibili.okretro.ApiServiceFactory;

import java.util.HashMap;
import java.util.Map;

class ServiceCache {
    private Map<String, Object> services;
    private static volatile ServiceCache instance;

    private ServiceCache() {
        services = new HashMap<>();
    }

    public static ServiceCache getInstance() {
        if (instance == null) {
            synchronized (ServiceCache.class) {
                if (instance == null) {
                    instance = new ServiceCache();
                }
            }
        }
        return instance;
    }

    public synchronized <T> T getService(Class<T> clazz) {
        if (services.containsKey(clazz.getName())) {
            return (T) services.get(clazz.getName());
        }
        T service = ApiServiceFactory.create(clazz);
        services.put(clazz.getName(), service);
        return service;
    }
}
