/*
 * Supplies Fresco's image pipeline with its thread pools. The decode and background pools are
 * sized by the constructor's count. A two-thread pool serves both local storage reads and writes,
 * and a one-thread pool runs lightweight tasks. Thumbnail work shares the background pool. Every
 * thread comes from NamedThreadFactory, which tags it with its pool's label.
 */
package com.bilibili.lib.image;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

final class FrescoExecutorSupplier implements ExecutorSupplier {

    private final Executor decodeExecutor;
    private final Executor backgroundExecutor;
    /**
     * One pool serves both forLocalStorageRead and forLocalStorageWrite, so disk reads and writes
     * compete for the same two threads.
     */
    private final Executor ioExecutor = Executors.newFixedThreadPool(2, new NamedThreadFactory("IO"));
    private final Executor lightweightExecutor;

    /**
     * count must be at least 1, since Executors.newFixedThreadPool throws IllegalArgumentException
     * for zero or negative sizes.
     */
    FrescoExecutorSupplier(int count) {
        decodeExecutor = Executors.newFixedThreadPool(count, new NamedThreadFactory("Decode"));
        backgroundExecutor = Executors.newFixedThreadPool(count, new NamedThreadFactory("Back"));
        lightweightExecutor = Executors.newFixedThreadPool(1, new NamedThreadFactory("LW"));
    }

    @Override
    public Executor forLocalStorageRead() {
        return ioExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return ioExecutor;
    }

    @Override
    public Executor forDecode() {
        return decodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return backgroundExecutor;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return lightweightExecutor;
    }

    @Override
    public Executor forThumbnailProducer() {
        return backgroundExecutor;
    }

    private static class NamedThreadFactory extends PriorityThreadFactory {
        /**
         * Static, so one counter numbers threads across every factory instance. Threads are
         * created lazily as tasks arrive. If the first three created are decode, IO, decode, they
         * are named Fresco#1-Decode, Fresco#2-IO, Fresco#3-Decode.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private String threadName;

        NamedThreadFactory(String name) {
            // Every pool passes the same value, 10, to PriorityThreadFactory, so all Fresco
            // threads get one priority.
            super(10);
            threadName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            final Thread result = super.newThread(r);
            result.setName("Fresco#" + poolNumber.getAndIncrement() + "-" + threadName);
            return result;
        }
    }
}
