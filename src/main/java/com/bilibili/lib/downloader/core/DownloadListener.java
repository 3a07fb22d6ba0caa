package com.bilibili.lib.downloader.core;

import com.bilibili.lib.downloader.DownloadRequest;

/**
 * 下载监听
 */
public interface DownloadListener {
    /**
     * 下载进度
     */
    void onProgress(DownloadRequest request, long totalBytes, long downloaded, int progress, long speed);

    /**
     * 下载成功
     */
    void onComplete(DownloadRequest request);

    /**
     * 下载失败
     *
     * @param errorCode 错误代码
     * @param errorMsg  错误提示
     */
    void onFailed(DownloadRequest request, int errorCode, String errorMsg);

    /**
     * 当前任务是否已经取消
     */
    boolean isCanceled();
}
