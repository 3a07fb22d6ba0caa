/*
 * Mutable state of one download task: request values read through getters, plus progress figures
 * that DownloadTask writes on its worker thread and DownloadNotifier reads on the main thread.
 */
package com.bilibili.bbq.editor.material.download;

/**
 * 下载任务信息
 *
 */
public class DownloadTaskInfo {

    private DownloadRequest request;    // 初始化信息
    private long totalSize; //下载文件总大小
    private long loadedSize;    // 已经下载的文件大小
    private int progress;   // 下载进度
    private float speed;    // 下载速度
    /**
     * Codes as dispatched by DownloadNotifier: 1 start, 2 pause, 3 downloading, 4 load, 5 success,
     * 6 error, 7 cancelled; 0 until first set.
     */
    private int state;  // 下载状态
    private String hintMsg; // 下载状态提示信息
    /**
     * Set by DownloadManager to ask for cancellation; the transfer loop and dispatch both check
     * it, and once set it takes priority over state.
     */
    private boolean cancelled;  // mCancel 表示任务是否需要取消

    /**
     * Keeps the result of request.clone() rather than the caller's object; id, url, path and name
     * are all read from it.
     */
    DownloadTaskInfo(DownloadRequest request) {
        this.request = request.clone();
    }

    public long getTaskId() {
        return request.taskId;
    }

    // 是否后台下载
    public boolean isBackground() {
        return request.isBackground;
    }

    public String getUrl() {
        return request.url;
    }

    public String getFilePath() {
        return request.filePath;
    }

    public String getFileName() {
        return request.fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long size) {
        totalSize = size;
    }

    public long getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(long size) {
        loadedSize = size;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float sp) {
        speed = sp;
    }

    public int getState() {
        return state;
    }

    public void setState(int res) {
        state = res;
    }

    public String getHintMsg() {
        return hintMsg;
    }

    public void setHintMsg(String msg) {
        hintMsg = msg;
    }

    public boolean isCancelled() {

        return cancelled;
    }

    public void setCancelled(boolean cancelled) {

        this.cancelled = cancelled;
    }

    @Override
    public String toString() {
        return "DownloadTaskInfo{" +
                "mRequest=" + request +
                ", mTotalSize=" + totalSize +
                ", mLoadedSize=" + loadedSize +
                ", mDownloadProgress=" + progress +
                ", mDownloadSpeed=" + speed +
                ", mDownloadState=" + state +
                ", mDownloadHintMsg='" + hintMsg + '\'' +
                ", mCancel=" + cancelled +
                '}';
    }
}
