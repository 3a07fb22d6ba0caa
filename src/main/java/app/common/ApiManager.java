/*
 * Caches API service proxies by class name and runs calls while tracking the ones not yet
 * answered. getService creates a proxy through ApiServiceFactory on the first request for a class
 * and returns the cached object afterwards. enqueue adds the call to pendingCalls and wraps the
 * callback so that the call is removed before the caller's callback runs, on both response and
 * failure.
 */
package app.common;

import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiManager {

    /**
     * 记录着所有已经执行但尚未得到结果返回的 call 对象。
     */
    private List<ApiCall> pendingCalls;

    /**
     * 记录着所有已经创建过的 API 接口服务对象，避免重复创建
     */
    private Map<String, Object> cache;

    public ApiManager() {
        cache = new HashMap<>();
        pendingCalls = new ArrayList<>();
    }

    /**
     * 获取 API 接口服务
     * 统一管理之后调用方式如下：
     * ApiService apiService = manager.getService(ApiService.class);
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        // The cast is unchecked; an entry under a name always holds the proxy created for the
        // class with that name.
        if (cache.containsKey(service.getName())) {
            return (T) cache.get(service.getName());
        }

        Object instance = ApiServiceFactory.create(service);
        cache.put(service.getName(), instance);

        return (T) instance;
    }

    /**
     * 执行请求，并在返回结果后将其从未完成列表中移除，再交给 callback。
     */
    public <T> void enqueue(ApiCall<GeneralResponse<T>> call, final retrofit2.Callback<GeneralResponse<T>> callback) {
        // Added before enqueue, so a callback that arrives at once still finds the call to remove.
        pendingCalls.add(call);
        call.enqueue(new retrofit2.Callback<GeneralResponse<T>>() {
            @Override
            public void onResponse(retrofit2.Call<GeneralResponse<T>> bCall, retrofit2.Response<GeneralResponse<T>> response) {
                // Removal comes first, so when the caller's callback runs the list no longer holds
                // this call.
                pendingCalls.remove(bCall);
                callback.onResponse(bCall, response);
            }

            @Override
            public void onFailure(retrofit2.Call<GeneralResponse<T>> bCall, Throwable throwable) {
                pendingCalls.remove(bCall);
                callback.onFailure(bCall, throwable);
            }
        });
    }
}
