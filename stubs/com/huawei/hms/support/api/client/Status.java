// Stand-in for the Huawei HMS push SDK (com.huawei.hms, not served by the registries): the status code of an HMS call (0 is success).
package com.huawei.hms.support.api.client;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
