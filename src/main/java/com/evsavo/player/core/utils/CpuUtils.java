/*
 * Maps the device's preferred ABI, the first entry of Build.SUPPORTED_ABIS, to a processor family;
 * a null or empty list gives UNKNOWN.
 */
package com.evsavo.player.core.utils;

import android.os.Build;

/**
 * The processor family of this device, read from the ABIs it supports.
 */
public final class CpuUtils {
    public enum ARCH {
        ARM, ARM64, X86, X86_64, UNKNOWN
    }

    private CpuUtils() {
    }

    public static ARCH getArch() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("arm64")) return ARCH.ARM64;
        if (abi.startsWith("armeabi")) return ARCH.ARM;
        if (abi.equals("x86_64")) return ARCH.X86_64;
        if (abi.equals("x86")) return ARCH.X86;
        return ARCH.UNKNOWN;
    }

    /**
     * True for both 32 and 64 bit x86, judged only by the primary ABI.
     */
    public static boolean isX86() {
        ARCH arch = getArch();
        return arch == ARCH.X86 || arch == ARCH.X86_64;
    }
}
