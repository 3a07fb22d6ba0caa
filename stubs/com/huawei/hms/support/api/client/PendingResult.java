// Stand-in for the Huawei HMS push SDK (com.huawei.hms, not served by the registries): a pending HMS call; its result is handed to the callback when set.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
