/*
 * Sorts the device CPU into one ARCH value. getArch reads the first supported ABI and falls back
 * to the lower-cased os.arch property only when that ABI is missing or empty. isX86 narrows that
 * result to the two Intel families.
 */
package tv.danmaku.android.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The CPU family of the device, from its primary ABI and the os.arch of the runtime.
 */
public final class CpuUtils {
    public enum ARCH {
        ARM, ARM64, X86, X86_64, MIPS, UNKNOWN
    }

    public static ARCH getArch() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        String arch = abi.isEmpty() ? String.valueOf(System.getProperty("os.arch")).toLowerCase(Locale.US) : abi;
        // The 64-bit test must run before the plain "arm" prefix test, because an ABI such as
        // "arm64-v8a" also starts with "arm". If os.arch is unset, String.valueOf gives "null",
        // which matches no branch and ends as UNKNOWN.
        if (arch.startsWith("arm64") || arch.equals("aarch64")) {
            return ARCH.ARM64;
        } else if (arch.startsWith("arm")) {
            return ARCH.ARM;
        } else if (arch.equals("x86_64") || arch.equals("amd64")) {
            return ARCH.X86_64;
        } else if (arch.equals("x86") || arch.matches("i[3-6]86")) {
            return ARCH.X86;
        } else if (arch.startsWith("mips")) {
            return ARCH.MIPS;
        }
        return ARCH.UNKNOWN;
    }

    /**
     * The context argument is never read. Both X86 and X86_64 count as true.
     */
    public static boolean isX86(Context context) {
        ARCH arch = getArch();
        return arch == ARCH.X86 || arch == ARCH.X86_64;
    }
}
