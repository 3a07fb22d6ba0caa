package com.evsavo.player.core.utils;

import java.io.File;

/**
 * Loads a native library the platform's way, from the library path of the process.
 */
public final class NativeLibUtils {
    private NativeLibUtils() {
    }

    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }

    /** The file of the library on java.library.path, or null if none holds it. */
    public static File findLibrary(String name) {
        String path = System.getProperty("java.library.path", "");
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, System.mapLibraryName(name));
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
