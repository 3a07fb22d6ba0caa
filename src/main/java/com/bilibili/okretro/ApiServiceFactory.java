package com.bilibili.okretro;

import app.common.BiliCache;
import app.common.HttpClientProvider;

import com.bilibili.api.base.util.ExecutorHub;
import com.bilibili.base.AppHolder;
import com.bilibili.okretro.call.ApiCallAdapterFactory;
import com.bilibili.okretro.call.DeferredCallAdapterFactory;
import com.bilibili.okretro.call.FlowCallAdapterFactory;
import com.bilibili.okretro.converter.FastJsonConverterFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.http.BaseUrl;

/**
 * Builds the implementation of a service interface: its host comes from the interface's @BaseUrl,
 * its methods return ApiCall (or Flow / Deferred of a GeneralResponse), bodies go through fastjson.
 * One Retrofit per host, all on the client of HttpClientProvider.
 */
public final class ApiServiceFactory {
    /** Parameter providers the app registers for @RequestInterceptor, keyed by their class's hashCode. */
    public static final Map<Integer, Object> REGISTRY = new ConcurrentHashMap<>();

    private static final Map<String, Retrofit> RETROFITS = new ConcurrentHashMap<>();
    private static volatile OkHttpClient client;
    private static volatile BiliCache cache;

    private ApiServiceFactory() {
    }

    public static <T> T create(Class<T> service) {
        BaseUrl baseUrl = service.getAnnotation(BaseUrl.class);
        if (baseUrl == null) {
            throw new IllegalArgumentException(service.getName() + " has no @BaseUrl");
        }
        return retrofit(baseUrl.value()).create(service);
    }

    public static <T> T createService(Class<T> service) {
        return create(service);
    }

    private static Retrofit retrofit(String baseUrl) {
        Retrofit retrofit = RETROFITS.get(baseUrl);
        if (retrofit == null) {
            OkHttpClient okClient = client();
            BiliCache biliCache = cache();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okClient)
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(ApiCallAdapterFactory.create(REGISTRY, okClient, biliCache))
                    .addCallAdapterFactory(FlowCallAdapterFactory.create(REGISTRY, okClient, biliCache))
                    .addCallAdapterFactory(DeferredCallAdapterFactory.create(REGISTRY, okClient, biliCache))
                    .build();
            // kept once it is on the app's cache: a start without an application builds it again later
            if (biliCache == cache) {
                RETROFITS.put(baseUrl, retrofit);
            }
        }
        return retrofit;
    }

    private static OkHttpClient client() {
        if (client == null) {
            synchronized (ApiServiceFactory.class) {
                if (client == null) {
                    client = HttpClientProvider.getClient();
                }
            }
        }
        return client;
    }

    private static BiliCache cache() {
        if (cache == null) {
            if (AppHolder.getApplication() == null) {
                // no application yet: an empty cache for now, the app's one is taken once there is an application
                return new BiliCache(null, 0);
            }
            synchronized (ApiServiceFactory.class) {
                if (cache == null) {
                    // the app's HTTP cache directory once there is an application
                    cache = ExecutorHub.getHttpCache();
                }
            }
        }
        return cache;
    }
}
