package app.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handlers by thread number: 0 is the main thread; any other number gets its own background
 * thread, started the first time it is asked for.
 */
public final class HandlerThreads {
    public static final int THREAD_UI = 0;

    private static final Handler[] handlers = new Handler[8];

    private HandlerThreads() {
    }

    public static synchronized Handler getHandler(int thread) {
        if (thread < 0 || thread >= handlers.length) {
            throw new IllegalArgumentException("no thread " + thread);
        }
        if (handlers[thread] == null) {
            if (thread == THREAD_UI) {
                handlers[thread] = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread handlerThread = new HandlerThread("handler-thread-" + thread);
                handlerThread.start();
                handlers[thread] = new Handler(handlerThread.getLooper());
            }
        }
        return handlers[thread];
    }

    public static void post(int thread, Runnable runnable) {
        getHandler(thread).post(runnable);
    }
}
