/*
 * Recognises service methods that return ApiCall<X>. For each call it builds an ApiCall that
 * reuses only the request Retrofit built from the method's arguments, and passes along the
 * method's annotations, the client and the cache.
 */
package com.bilibili.okretro.call;

import app.common.BiliCache;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Turns service methods declared to return ApiCall&lt;X&gt; into ApiCalls of X.
 */
public final class ApiCallAdapterFactory extends CallAdapter.Factory {
    private final Map<Integer, ?> registry;
    private final OkHttpClient okClient;
    private final BiliCache biliCache;

    private ApiCallAdapterFactory(Map<Integer, ?> registry, OkHttpClient okClient, BiliCache biliCache) {
        this.registry = registry;
        this.okClient = okClient;
        this.biliCache = biliCache;
    }

    public static ApiCallAdapterFactory create(Map<Integer, ?> registry, OkHttpClient okClient, BiliCache biliCache) {
        return new ApiCallAdapterFactory(registry, okClient, biliCache);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, final Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != ApiCall.class) {
            // Returning null lets Retrofit try the next factory, such as the Flow and Deferred
            // ones.
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("ApiCall return type must be parameterized as ApiCall<Foo>");
        }
        // Example: ApiCall<? extends Foo> gives Foo, the type the body is converted into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // RegisteredCallAdapter wraps the inner adapter together with the registry and this
        // method's annotations.
        return new RegisteredCallAdapter<>(new CallAdapter<Object, ApiCall<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ApiCall<Object> adapt(Call<Object> call) {
                // Only call.request() is taken from the Retrofit call; that call itself is never
                // executed.
                return new ApiCall<>(call.request(), responseType, annotations, okClient, biliCache);
            }
        }, registry, annotations);
    }
}
