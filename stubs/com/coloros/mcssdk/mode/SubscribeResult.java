// Stand-in for the OPPO push SDK (com.coloros.mcssdk, not served by the registries): one entry (alias, account or tag) of a subscribe call's result.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private String content;

    public String getContent() {
        return content;
    }
}
