package app.common;

import android.content.Context;

/** Entry of the push library: its settings and its running core, started once by init. */
public final class PushFacade {
    private static final PushConfig config = new PushConfig();
    private static volatile PushCore core;

    public static void init(Context context) {
        getService(context.getApplicationContext()).start();
    }

    public static PushConfig getConfig() {
        return config;
    }

    public static PushCore getService() {
        return getService(ForegroundTracker.getAppContext());
    }

    private static synchronized PushCore getService(Context context) {
        if (core == null) {
            core = new PushCore(context);
        }
        return core;
    }
}
