package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's identity as the player reports it: its package name (title) and version name
 * (subtitle). Both are empty before the application context exists.
 */
public final class EnvConfig {

    public static Provider provider = new Provider();

    public static class Provider {
        public String getTitle() {
            Context context = ForegroundTracker.getAppContext();
            return context == null ? "" : context.getPackageName();
        }

        public String getSubtitle() {
            Context context = ForegroundTracker.getAppContext();
            if (context == null) {
                return "";
            }
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.versionName == null ? "" : info.versionName;
            } catch (Exception e) {
                return "";
            }
        }
    }
}
