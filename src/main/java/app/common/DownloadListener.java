package app.common;

/**
 * DownloadTask calls these from handleMessage, on the looper thread of its Handler.
 */
public interface DownloadListener {
    // 下载成功
    void onSuccess();

    // 下载进度
    void onProgress(int progress);

    // 下载失败
    void onError();

    // 取消下载
    void onCancel();

    // 暂停下载
    void onPaused();
}
