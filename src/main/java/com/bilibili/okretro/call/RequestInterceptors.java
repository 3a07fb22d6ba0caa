/*
 * Picks the parameter provider that rewrites a service method's outgoing request, and keeps one
 * instance per provider class. providerClass reads the method's @RequestInterceptor and falls back
 * to BaseParamsProvider. intercept looks that class up in the shared map; on a miss it builds one
 * and stores it, so later requests of the same class reuse it. register lets RegisteredCallAdapter
 * put an app-held instance in the map first, and intercept then uses that instance.
 */
package com.bilibili.okretro.call;

import app.common.BaseParamsProvider;

import com.bilibili.okretro.anno.RequestInterceptor;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

/**
 * Applies a service method's parameter provider (its @RequestInterceptor, else
 * BaseParamsProvider) to the request. One provider instance per class.
 */
final class RequestInterceptors {
    private static final Map<Class<?>, BaseParamsProvider> PROVIDERS = new ConcurrentHashMap<>();

    private RequestInterceptors() {
    }

    static Class<? extends BaseParamsProvider> providerClass(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof RequestInterceptor) {
                return ((RequestInterceptor) annotation).value();
            }
        }
        return BaseParamsProvider.class;
    }

    static void register(Class<?> cls, BaseParamsProvider provider) {
        PROVIDERS.put(cls, provider);
    }

    static Request intercept(Annotation[] annotations, Request request) {
        Class<? extends BaseParamsProvider> cls = providerClass(annotations);
        BaseParamsProvider provider = PROVIDERS.get(cls);
        if (provider == null) {
            try {
                // The class needs a no-argument constructor that newInstance can call; otherwise
                // intercept throws IllegalStateException with the reflective cause.
                provider = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
            PROVIDERS.put(cls, provider);
        }
        return provider.intercept(request);
    }
}
