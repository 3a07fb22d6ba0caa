/*
 * Lazily creates one process-wide instance that owns a bounded background thread pool, a
 * main-thread executor and a disk HTTP cache. Every static getter goes through getInstance, which
 * builds the instance with double-checked locking. The cache is built only the first time
 * getHttpCache is called, under the same class lock, so AppHolder must return an application by
 * then.
 */
package com.bilibili.api.base.util;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import app.common.BiliCache;

import com.bilibili.base.AppHolder;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorHub {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Gives at least two core threads even on a single-core device; for example, 8 CPUs gives 8
     * core threads and 9 maximum threads.
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT, 2);

    private static final long MAX_MEMORY = Runtime.getRuntime().maxMemory();
    private static final int MIN_CACHE_SIZE = 8 * 1024 * 1024; // 8MiB
    /**
     * One thirty-second of the heap limit, but never below 8 MiB. For example, a 512 MiB heap
     * gives 16 MiB, while a 128 MiB heap gives 4 MiB, so the 8 MiB floor applies.
     */
    private static final int CACHE_SIZE = Math.max(MIN_CACHE_SIZE, (int) (MAX_MEMORY / 32));

    private static volatile ExecutorHub instance;
    private final MainThreadExecutor mainExecutor;
    private final ExecutorService executor;
    /**
     * Volatile so the unlocked null check in initHttpCache sees a fully built cache.
     */
    private volatile BiliCache httpCache;

    private ExecutorHub() {
        this.executor = createExecutor();
        this.mainExecutor = new MainThreadExecutor();
    }

    public static MainThreadExecutor getMainExecutor() {
        return getInstance().mainExecutor;
    }

    public static ExecutorService getExecutor() {
        return getInstance().executor;
    }

    public static BiliCache getHttpCache() {
        return getInstance().initHttpCache();
    }

    private static ExecutorHub getInstance() {
        if (instance == null) {
            synchronized (ExecutorHub.class) {
                if (instance == null) {
                    instance = new ExecutorHub();
                }
            }
        }
        return instance;
    }

    private BiliCache initHttpCache() {
        if (httpCache == null) {
            // Locks on the class object, the same monitor that getInstance uses.
            synchronized (ExecutorHub.class) {
                if (httpCache == null) {
                    Application application = AppHolder.getApplication();
                    this.httpCache = createHttpCache(application);
                }
            }
        }
        return httpCache;
    }

    private static ExecutorService createExecutor() {
        // The extra thread above the core size starts only once the 256-slot queue is full, and it
        // exits after 30 idle seconds. When both the pool and the queue are full, the oldest
        // queued task is dropped to make room for the new one, so a submit never fails with a
        // rejection.
        return new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE + 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(256),
                new ThreadFactory() {

                    // Numbers threads from 1 upward within this pool, for example
                    // "ExecutorDispatcher #1".
                    private final AtomicInteger counter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "ExecutorDispatcher #" + counter.getAndIncrement());
                    }
                }, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    private BiliCache createHttpCache(Context context) {
        File path = null;
        // Uses the external cache directory only when external storage is mounted and that
        // directory exists; otherwise it falls back to the internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            path = new File(context.getExternalCacheDir(), "okretro");
        }
        if (path == null) {
            path = new File(context.getCacheDir(), "okretro");
        }

        // A plain file sitting at the path is deleted first, so mkdirs can create the directory
        // there.
        if (!path.isDirectory()) {
            path.delete();
            path.mkdirs();
        }

        return new BiliCache(path, CACHE_SIZE);
    }
}
