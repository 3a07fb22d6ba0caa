package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;

/**
 * What the hotfix code asks of the running app: a debuggable build, whether any screen is in
 * front, and a restart that waits for the screen to go off.
 */
public final class HotfixEnvironment {
    public static boolean isDebug() {
        Context context = ForegroundTracker.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isInBackground() {
        return ForegroundTracker.isInBackground();
    }

    /**
     * Runs the restart once the screen turns off, when the user no longer sees the app die.
     */
    public static class ScreenWaitRestarter {
        public ScreenWaitRestarter(Context context, final Runnable restart) {
            final Context app = context.getApplicationContext();
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        app.unregisterReceiver(this);
                        restart.run();
                    }
                }
            }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }
}
