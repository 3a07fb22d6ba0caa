/*
 * Runs submitted Runnables on a lazily built ThreadPoolExecutor that uses this object as both its
 * thread factory and its rejection handler. start must come before execute or executeDelayed,
 * which otherwise throw IllegalStateException. Each task is wrapped with DispatchTask.wrap before
 * it reaches the pool. Delayed tasks first wait on a Handler bound to a lazily started
 * HandlerThread, and are wrapped and submitted only when the delay ends. stop shuts down the pool
 * and quits that looper; start builds the executor only once, so a stopped dispatcher stays
 * stopped.
 */
package app.common;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorDispatcher implements Dispatchers.Dispatcher, RejectedExecutionHandler, ThreadFactory {
    /**
     * Starts at 1, so pool threads are named #1, #2 and so on.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    private final int corePoolSize;
    private final int maxPoolSize;
    private final long keepAliveSeconds;
    private final PriorityBlockingQueue<Runnable> workQueue;

    private ExecutorService executor;
    private Handler handler;

    private PendingTasks pendingTasks;

    public ExecutorDispatcher(int poolSize) {
        corePoolSize = poolSize;
        // Always twice the core size, e.g. 4 gives 8. A poolSize below 1 makes the
        // ThreadPoolExecutor constructor in start throw IllegalArgumentException.
        maxPoolSize = 2 * corePoolSize;
        keepAliveSeconds = 30L;
        // With no comparator the queue uses natural ordering, so every wrapped task put in it must
        // be Comparable.
        workQueue = new PriorityBlockingQueue<Runnable>();
    }

    @Override
    public void start() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                    workQueue, this, this);
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
    }

    @Override
    public boolean isRunning() {
        return executor != null && !executor.isShutdown();
    }

    @Override
    public void execute(Runnable runnable) {
        if (executor == null) {
            throw new IllegalStateException("pls call #start to initialize.");
        }

        executor.execute(DispatchTask.wrap(this, runnable));
    }

    @Override
    public void executeDelayed(final Runnable runnable, long delayMills) {
        if (executor == null) {
            throw new IllegalStateException("pls call #start to initialize.");
        }

        // Locked so that concurrent first calls start only one HandlerThread.
        synchronized (this) {
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("thread-executor-scheduler");
                handlerThread.setPriority(Thread.NORM_PRIORITY);
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
        }

        if (delayMills < 0) delayMills = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(DispatchTask.wrap(ExecutorDispatcher.this, runnable));
            }
        }, delayMills);
    }

    @Override
    public void cancel(Runnable runnable) {
        if (pendingTasks != null && runnable instanceof DispatchTask) {
            pendingTasks.remove(((DispatchTask) runnable).task);
        }
    }

    @Override
    public void stop() {
        if (executor != null) {
            executor.shutdown();
        }
        synchronized (this) {
            if (handler != null) {
                // Quitting the looper discards delayed posts that have not fired yet, and the
                // handler field stays set.
                handler.getLooper().quit();
            }
        }
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "ExecutorDispatcher #" + threadCounter.getAndIncrement());
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (!executor.isShutdown()) {
            // Drop the head of the queue to make room for the rejected task.
            executor.getQueue().poll();
            // The resubmit may be rejected again and re-enter this method; once the pool is shut
            // down the task is dropped without an exception.
            executor.execute(r);
        }
    }
}
