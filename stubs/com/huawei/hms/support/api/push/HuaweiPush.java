// Stand-in for the Huawei HMS push SDK (com.huawei.hms, not served by the registries): the token request; without an HMS connection it fails with the SDK's "not connected" code.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiPush {
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(new Status(client != null && client.isConnected() ? 0 : 907135001)));
        }
    }
}
