/* Stand-in for the SenseTime face SDK (com.sensetime.stmobile), a native vendor library that can
 * not be had. Without its licence and native engine, every engine call refuses with an error code
 * and detects nothing. */
package com.sensetime.stmobile;

/** Stand-in: where the native libraries would be loaded from. */
public final class STLibLoader {
    private static String libraryPath;

    private STLibLoader() {
    }

    public static void setLibraryPath(String path) {
        libraryPath = path;
    }

    public static String getLibraryPath() {
        return libraryPath;
    }
}
