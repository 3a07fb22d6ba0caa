package com.evsavo.player.core.utils;

import android.os.Build;

/**
 * The ABIs this device runs: more than one means 32 and 64 bit libraries both load.
 */
public final class CpuInfo {
    private static CpuInfo instance;
    private final String[] abis;

    private CpuInfo() {
        abis = Build.SUPPORTED_ABIS != null ? Build.SUPPORTED_ABIS : new String[0];
    }

    public static synchronized CpuInfo getInstance() {
        if (instance == null) {
            instance = new CpuInfo();
        }
        return instance;
    }

    public boolean isMultiAbi() {
        return abis.length > 1;
    }

    public boolean isArm64() {
        return abis.length > 0 && abis[0].startsWith("arm64");
    }
}
