/*
 * Adapts the player's native-library hook to LibraryLoader: one shared instance holds the
 * application context and forwards each load or find request, so the CPU-based library choice runs
 * again on every call.
 */
package app.common;

import android.content.Context;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class AppLibLoader implements IjkLibLoader {
    private Context appContext;
    private static AppLibLoader instance;

    public static synchronized AppLibLoader getInstance(Context context) {
        // A null context before any instance exists yields null; once the instance exists, the
        // argument is ignored.
        if (instance == null && context != null) {
            instance = new AppLibLoader(context);
        }
        return instance;
    }

    private AppLibLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
        LibraryLoader.loadLibrary(appContext, libName);
    }

    public File findLibrary(String libName) {
        return LibraryLoader.findLibrary(appContext, libName);
    }
}
