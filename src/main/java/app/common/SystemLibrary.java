/*
 * Singleton BaseLibrary that overrides both load and find to defer to NativeLibUtils.
 * LibraryLoader returns it when the platform prefers the system library, or as the last choice on
 * non-x86 paths.
 */
package app.common;

import android.content.Context;

import com.evsavo.player.core.utils.NativeLibUtils;

import java.io.File;

public class SystemLibrary extends BaseLibrary {
    private static SystemLibrary instance;

    public static SystemLibrary getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new SystemLibrary(context);
        return instance;
    }

    private SystemLibrary(Context context) {
        super(context);
    }

    @Override
    public void load(String name) {
        NativeLibUtils.loadLibrary(name);
    }

    @Override
    public File find(String name) {
        return NativeLibUtils.findLibrary(name);
    }
}
