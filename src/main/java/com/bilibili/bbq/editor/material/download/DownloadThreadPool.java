package com.bilibili.bbq.editor.material.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ThreadPoolExecutor built through createDefault or create, with a 128-slot work queue and the
 * abort policy. Threads past the core size start only when the queue is full; once the queue is
 * full and the maximum number of threads are busy, execute throws RejectedExecutionException.
 */
public class DownloadThreadPool extends ThreadPoolExecutor {

    /**
     * One more than the processor count, e.g. 9 core threads on an 8-core device.
     */
    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    static DownloadThreadPool createDefault() {
        // Up to 128 threads; idle threads above the core size end after 3000 ms.
        return create(CORE_POOL_SIZE, 128, 3000L);
    }

    static DownloadThreadPool create(int coreSize, int maxSize, long keepAlive) {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(128);
        ThreadPoolExecutor.AbortPolicy handler = new ThreadPoolExecutor.AbortPolicy();

        return new DownloadThreadPool(
                coreSize, maxSize, keepAlive,
                TimeUnit.MILLISECONDS, queue, Executors.defaultThreadFactory(), handler);
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command);
    }

    private DownloadThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }
}
