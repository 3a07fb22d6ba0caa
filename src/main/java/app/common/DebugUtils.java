package app.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Process and build facts: the name of the current process (secondary processes carry a
 * ":suffix"), and whether the app is a debuggable build.
 */
public class DebugUtils {

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }

    public static boolean isMainProcess() {
        String name = getCurrentProcessName();
        return name == null || name.indexOf(':') == -1;
    }

    public static boolean isDebuggable() {
        Context context = ForegroundTracker.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
