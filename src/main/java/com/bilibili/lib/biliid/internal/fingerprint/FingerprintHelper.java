package com.bilibili.lib.biliid.internal.fingerprint;

import android.os.Build;

import java.util.UUID;

import app.common.EnvironmentManager;

/**
 * The device's local fingerprint: a digest of its build facts, stored in the environment so a
 * changed device can be told from a restarted one.
 */
public final class FingerprintHelper {
    public static final String KEY_LOCAL = "fp_local";

    public static void refresh() {
        String facts = Build.BRAND + '|' + Build.MODEL + '|' + Build.DEVICE + '|' + Build.HARDWARE + '|' + Build.FINGERPRINT;
        EnvironmentManager.getInstance().putString(KEY_LOCAL, UUID.nameUUIDFromBytes(facts.getBytes()).toString());
    }
}
