/*
 * Keeps one generated service object per interface class, keyed by its fully qualified name.
 * getInstance lazily creates the process-wide singleton under double-checked locking, and
 * getService, synchronized on it, calls ServiceGenerator only on the first request for a class.
 */
package com.bilibili.bbq.editor.submit.api;

import java.util.HashMap;
import java.util.Map;

class ServiceCache {
    /**
     * volatile makes the double-checked read in getInstance see a fully built object.
     */
    private static volatile ServiceCache instance;

    public static ServiceCache getInstance()
    {
        if (instance == null)
        {
            synchronized (ServiceCache.class)
            {
                if (instance == null)
                {
                    instance = new ServiceCache();
                }
            }
        }
        return instance;
    }

    private Map<String, Object> serviceMap = new HashMap<>();

    private ServiceCache()
    {

    }

    public synchronized <T> T getService(Class<T> clazz)
    {
        if (serviceMap.containsKey(clazz.getName()))
        {
            return (T) serviceMap.get(clazz.getName());
        }else
        {
            Object object = com.bilibili.okretro.ServiceGenerator.createService(clazz);
            serviceMap.put(clazz.getName(), object);
            return (T)object;
        }

    }
}
