/*
 * Chooses which BaseLibrary variant serves native-library requests from platform preferences and
 * CPU architecture, then routes load and find calls through it. Selection runs again on each call,
 * but the variants are singletons, so repeat calls reuse the same object.
 */
package app.common;

import android.content.Context;

import com.evsavo.player.core.utils.CpuInfo;
import com.evsavo.player.core.utils.CpuUtils;
import com.evsavo.player.core.utils.PlatformUtils;

import java.io.File;

import tv.danmaku.android.log.BLog;

public class LibraryLoader {
    public static final String TAG = "b.qd";

    /**
     * Decision order: a system-library preference returns SystemLibrary without checking the CPU;
     * otherwise x86 gets X86Library, a default-library preference gets DefaultLibrary, and every
     * other case gets ArmLibrary. Any exception falls back to DefaultLibrary.
     */
    public static final BaseLibrary selectLibrary(Context context) {
        try {
            CpuInfo deviceInfo = CpuInfo.getInstance();
            boolean isX86 = false;

            if (!PlatformUtils.prefersSystemLibrary()) {
                isX86 = CpuUtils.isX86();
                if (!isX86) {
                    if (PlatformUtils.prefersDefaultLibrary()) {
                        return DefaultLibrary.getInstance(context);
                    }
                    if (deviceInfo.isMultiAbi()) {
                        if (deviceInfo.isArm64()) {
                            return ArmLibrary.getInstance(context);
                        }
                        return ArmLibrary.getInstance(context);
                    } else {
                        return ArmLibrary.getInstance(context);
                    }
                }
            }

            if (isX86) {
                return X86Library.getInstance(context);
            }
            return SystemLibrary.getInstance(context);
        } catch (Exception e) {
            return DefaultLibrary.getInstance(context);
        }
    }

    /**
     * Logs under TAG, then delegates to whichever variant selectLibrary picks.
     */
    public static void loadLibrary(Context context, String name) {
        BaseLibrary library = selectLibrary(context);
        BLog.i(TAG, "loadLibrary " + name);
        library.load(name);
    }

    public static File findLibrary(Context context, String name) {
        BaseLibrary library = selectLibrary(context);
        BLog.i(TAG, "findLibrary " + name);
        return library.find(name);
    }
}
