package com.bilibili.lib.mod;

import app.common.Providers;

/**
 * There are no setters, so a new instance has a null policy and both flags false.
 */
public class ModStatus {
    private Providers.StringProvider policy;
    private boolean enabled;
    private boolean forced;

    public Providers.StringProvider getPolicy() {
        return policy;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isForced() {
        return forced;
    }
}
