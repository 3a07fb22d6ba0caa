/*
 * Stand-in for the MSA device-identifier SDK (OAID): loading its native library. Nothing is native
 * here, so the entry only records that it was made.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    private static volatile boolean entered;

    public static void InitEntry(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        entered = true;
    }

    static boolean isEntered() {
        return entered;
    }
}
