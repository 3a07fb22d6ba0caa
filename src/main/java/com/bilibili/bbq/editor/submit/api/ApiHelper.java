/*
 * Static shortcuts: createService returns the per-interface service held by ServiceCache, and
 * enqueue hands the callback to the call's own enqueue.
 */
package com.bilibili.bbq.editor.submit.api;

import com.bilibili.okretro.GeneralResponse;

public class ApiHelper {
    public static <T> T createService(Class<T> clazz)
    {
        return ServiceCache.getInstance().getService(clazz);
    }

    public static <T> void enqueue(com.bilibili.okretro.call.ApiCall<GeneralResponse<T>> call, app.common.ApiCallback<T> callBack)
    {
        call.enqueue(callBack);
    }
}
