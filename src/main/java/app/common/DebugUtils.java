package app.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the running process and build.
 */
public final class DebugUtils {
    private DebugUtils() {
    }

    public static String getCurrentProcessName() {
        return ForegroundTracker.getProcessName();
    }

    /**
     * The main process is the one named by the package alone, without a ":suffix".
     */
    public static boolean isMainProcess() {
        String name = getCurrentProcessName();
        return name != null && name.indexOf(':') == -1;
    }

    public static boolean isDebuggable() {
        Context context = ForegroundTracker.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
