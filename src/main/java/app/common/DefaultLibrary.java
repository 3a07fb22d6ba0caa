/*
 * Singleton BaseLibrary whose load hands the name straight to NativeLibUtils; find is inherited.
 * LibraryLoader returns it when selection throws or the platform prefers the default library.
 */
package app.common;

import android.content.Context;

import com.evsavo.player.core.utils.NativeLibUtils;

public class DefaultLibrary extends BaseLibrary {
    private static DefaultLibrary instance;

    public static DefaultLibrary getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new DefaultLibrary(context);
        return instance;
    }

    private DefaultLibrary(Context context) {
        super(context);
    }

    @Override
    public void load(String name) {
        NativeLibUtils.loadLibrary(name);
    }
}
