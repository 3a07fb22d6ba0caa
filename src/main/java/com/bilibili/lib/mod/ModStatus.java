package com.bilibili.lib.mod;

import app.common.Providers;

/**
 * The mod environment the app gives ModResourceClient.init: the policy yields the device's arch,
 * enabled selects the test environment ("env" 2), initStatus lets the manager extract the
 * preinstalled packs once it is initialized.
 */
public class ModStatus {
    private Providers.StringProvider policy;
    private boolean enabled;
    private boolean forced;
    private boolean initStatus;

    public ModStatus(Providers.StringProvider policy, boolean enabled, boolean forced, boolean initStatus) {
        this.policy = policy;
        this.enabled = enabled;
        this.forced = forced;
        this.initStatus = initStatus;
    }

    public Providers.StringProvider getPolicy() {
        return policy;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean getInitStatus() {
        return initStatus;
    }
}
