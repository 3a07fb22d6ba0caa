/*
 * Lazily created single owner of the download thread pool; submit hands a task to the pool and
 * builds a new pool first if the current one has been shut down.
 */
package com.bilibili.bbq.editor.material.download;

public class DownloadExecutor {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadExecutor instance;

    static DownloadExecutor getInstance() {
        if (instance == null) {
            synchronized (DownloadExecutor.class) {
                if (instance == null) {
                    instance = new DownloadExecutor();
                }
            }
        }
        return instance;
    }

    private DownloadExecutor() {

        pool = DownloadThreadPool.createDefault();
    }

    private DownloadThreadPool pool;    // 下载线程池

    void submit(DownloadTask task) {
        recreatePoolIfShutdown();
        pool.execute(task);
    }

    /**
     * ThreadPoolExecutor.remove only drops a task still waiting in the queue; a task already
     * running keeps going.
     */
    void remove(DownloadTask task) {
        pool.remove(task);
    }

    // 判断线程池是否有效
    private void recreatePoolIfShutdown() {
        if (pool.isShutdown()) {
            pool = DownloadThreadPool.createDefault();
        }
    }
}
