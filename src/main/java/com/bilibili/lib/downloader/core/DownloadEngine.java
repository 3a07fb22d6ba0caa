package com.bilibili.lib.downloader.core;

import android.content.Context;

import com.bilibili.lib.downloader.DownloadRequest;

/**
 * DownloadEngine 定义下载引擎
 */
public interface DownloadEngine {

    /**
     * 附着上下文
     * @param context 上下文
     */
    DownloadEngine attachContext(Context context);

    /**
     * 开始下载
     *
     * @param request 请求信息
     * @return 下载任务编号
     */
    int enqueue(DownloadRequest request);

    /**
     * 停止下载
     *
     * @param request 任务
     */
    void cancel(DownloadRequest request);
}
