/*
 * Process-wide dispatcher that forwards UI-thread posts, background posts and main-thread checks
 * to a delegate, which starts as a DefaultExecutor. The two static Executor adapters let code
 * expecting java.util.concurrent.Executor post work through the singleton, which is looked up at
 * each execute call.
 */
package app.common;

import java.util.concurrent.Executor;

public class TaskExecutor
        extends ThreadDispatcher {
    private ThreadDispatcher delegate;
     private ThreadDispatcher defaultImpl;

    private static volatile TaskExecutor instance;
    private static final Executor backgroundExecutor = new Executor() {
        public void execute(Runnable command) {
            TaskExecutor.getInstance().runOnBackground(command);
        }
    };
    private static final Executor mainExecutor = new Executor() {
        public void execute(Runnable command) {
            TaskExecutor.getInstance().runOnUiThread(command);
        }
    };

    private TaskExecutor() {
        this.defaultImpl = new DefaultExecutor();
        this.delegate = defaultImpl;
    }

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock once the
     * instance is published. The synchronized recheck builds exactly one instance.
     */
    public static TaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    public void runOnUiThread(Runnable task) {
        delegate.runOnUiThread(task);
    }

    public void runOnBackground(Runnable task) {
        delegate.runOnBackground(task);
    }

    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
