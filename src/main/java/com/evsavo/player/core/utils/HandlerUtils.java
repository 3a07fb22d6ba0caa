package com.evsavo.player.core.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Shared handlers by index: 0 is the main thread, every other index gets its own background
 * thread, started on first use.
 */
public final class HandlerUtils {
    private static final Handler[] handlers = new Handler[4];

    private HandlerUtils() {
    }

    public static synchronized Handler getHandler(int index) {
        if (handlers[index] == null) {
            if (index == 0) {
                handlers[index] = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread thread = new HandlerThread("player-handler-" + index);
                thread.start();
                handlers[index] = new Handler(thread.getLooper());
            }
        }
        return handlers[index];
    }
}
