/*
 * Entry point for network calls: services come from a shared cache so each interface is built
 * once, and calls are queued asynchronously with the given callback.
 */
package app.common;

import app.common.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

public class ApiHelper {

    public static <T> T create(Class<T> clazz) {
        return ServiceCache.getInstance().getService(clazz);
    }

    public static <T> void enqueue(ApiCall<GeneralResponse<T>> call, ApiCallback<T> callback) {
        call.enqueue(callback);
    }
}
