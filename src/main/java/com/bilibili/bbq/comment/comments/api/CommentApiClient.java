package com.bilibili.bbq.comment.comments.api;

import app.common.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

/**
 * Api client for making comment calls in a uniform way.
 */
public class CommentApiClient {

    /**
     * Returns the cached api service for the given service interface.
     */
    public static <T> T createService(final Class<T> serviceClass) {
        // Repeated calls return the same instance per interface, so each service proxy is created
        // once.
        return ApiServiceCache.getInstance().getService(serviceClass);
    }

    /**
     * Enqueues the call with the given callback.
     *
     * @param apiCall  the call to enqueue.
     * @param callback a callback for handling returned data.
     */
    public static <T> void enqueue(final ApiCall<GeneralResponse<T>> apiCall,
                                          final ApiCallback<T> callback) {
        // The callback is typed on T, not on the GeneralResponse wrapper.
        apiCall.enqueue(callback);
    }

}
