/*
 * Wraps a download failure message together with a numeric error code that callers read back
 * through getErrorCode.
 */
package com.bilibili.lib.downloader.core;

/**
 * 表示下载过程中的一个错误反馈，带有错误代码
 */
public class DownloadError extends Exception {
    int mErrorCode;

    public int getErrorCode() {
        return mErrorCode;
    }

    public DownloadError(int errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }
}
