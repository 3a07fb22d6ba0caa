// Stand-in for the Huawei HMS push SDK (com.huawei.hms, not served by the registries): the connection to the HMS service app, which this host has not: never connected.
package com.huawei.hms.api;

public class HuaweiApiClient {
    public boolean isConnected() {
        return false;
    }
}
