package com.bilibili.lib.downloader.core;

import android.content.Context;

import com.bilibili.lib.downloader.DownloadRequest;

/**
 * DownloadPreparer 实现下载请求的准备动作
 */
public interface DownloadPreparer {

    /**
     * 预处理 DownloadRequest
     */
    void prepare(DownloadRequest request);

    /**
     * 初始化配置
     */
    void init(Context context);
}
