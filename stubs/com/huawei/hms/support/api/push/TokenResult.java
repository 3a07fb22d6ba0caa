// Stand-in for the Huawei HMS push SDK (com.huawei.hms, not served by the registries): the answer to a token request; the token itself comes later to PushReceiver.onToken.
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Status;

public class TokenResult {
    private final Status status;

    public TokenResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
