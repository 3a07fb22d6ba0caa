package com.bilibili.okretro.call;

import app.common.BaseParamsProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Call;
import retrofit2.CallAdapter;

/**
 * Wraps the adapter of one service method. The registry holds parameter providers that the app
 * registered, keyed by their class's hashCode; when the method's @RequestInterceptor names one of
 * them, that instance (not a fresh one) adds the method's parameters.
 */
final class RegisteredCallAdapter<R, T> implements CallAdapter<R, T> {
    private final CallAdapter<R, T> delegate;
    private final Map<Integer, ?> registry;
    private final Annotation[] annotations;

    RegisteredCallAdapter(CallAdapter<R, T> delegate, Map<Integer, ?> registry, Annotation[] annotations) {
        this.delegate = delegate;
        this.registry = registry;
        this.annotations = annotations;
    }

    @Override
    public Type responseType() {
        return delegate.responseType();
    }

    @Override
    public T adapt(Call<R> call) {
        Class<?> cls = RequestInterceptors.providerClass(annotations);
        Object provider = registry.get(cls.hashCode());
        if (provider instanceof BaseParamsProvider) {
            RequestInterceptors.register(cls, (BaseParamsProvider) provider);
        }
        return delegate.adapt(call);
    }
}
