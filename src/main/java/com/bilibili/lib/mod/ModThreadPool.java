/*
 * Runs mod tasks one at a time on a single background-priority thread, taking queued work in
 * priority order.
 */
package com.bilibili.lib.mod;

import android.os.Process;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ModThreadPool extends ThreadPoolExecutor {
    public ModThreadPool() {
        // A PriorityBlockingQueue without a comparator orders by natural ordering, so queued tasks
        // must be Comparable.
        super(1, 1, 300, TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(),
                new ModThreadFactory());
    }

    private static class ModThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable task) {
            Runnable wrapTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set inside the new thread because setThreadPriority applies to the
                        // calling thread. If it fails, the task still runs at the thread's default
                        // priority.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    } catch (Throwable t) {
                        // ignore
                    }
                    task.run();
                }
            };
            String threadName = "ModThreadFactory" + "-" + threadCounter.getAndIncrement();
            return new Thread(wrapTask, threadName);
        }
    }
}
