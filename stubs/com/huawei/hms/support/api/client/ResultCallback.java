// Stand-in for the Huawei HMS push SDK (com.huawei.hms, not served by the registries): the callback of a pending HMS call.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
