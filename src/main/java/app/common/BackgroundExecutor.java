package app.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Four numbered background threads (0 to 3), each with its own looper, for work that must run off
 * the main thread and in order with the other work of the same number.
 */
public final class BackgroundExecutor {

    private static final int COUNT = 4;
    private static final Handler[] handlers = new Handler[COUNT];

    private BackgroundExecutor() {
    }

    public static synchronized Handler getHandler(int which) {
        if (handlers[which] == null) {
            HandlerThread thread = new HandlerThread("bg-executor-" + which);
            thread.start();
            handlers[which] = new Handler(thread.getLooper());
        }
        return handlers[which];
    }

    public static void post(int which, Runnable task) {
        getHandler(which).post(task);
    }

    public static void execute(int which, Runnable task) {
        getHandler(which).post(task);
    }

    public static void postDelayed(int which, Runnable task, long delayMillis) {
        getHandler(which).postDelayed(task, delayMillis);
    }

    public static boolean isInThread(int which) {
        return Looper.myLooper() == getHandler(which).getLooper();
    }
}
