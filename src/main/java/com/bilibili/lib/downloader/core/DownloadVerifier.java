package com.bilibili.lib.downloader.core;

import com.bilibili.lib.downloader.DownloadRequest;

/**
 * DownloadVerifier 用于验证下载文件
 */
public interface DownloadVerifier {
    /**
     * 校验下载内容
     *
     * @param request 下载请求
     * @exception DownloadError 校验失败
     */
    void verify(DownloadRequest request) throws DownloadError;
}
