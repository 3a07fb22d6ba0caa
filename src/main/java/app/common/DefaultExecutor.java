/*
 * Implements the dispatcher's three operations: isMainThread compares the current thread with the
 * main looper's, runOnUiThread always posts, even from the main thread, so the runnable runs
 * later, and runOnBackground queues onto a two-thread pool.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TaskExecutor's own implementation: background work on a small pool, UI work on the main looper.
 */
public class DefaultExecutor extends ThreadDispatcher {
    private final ExecutorService background = Executors.newFixedThreadPool(2);
    private volatile Handler mainHandler;

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    @Override
    public void runOnBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
