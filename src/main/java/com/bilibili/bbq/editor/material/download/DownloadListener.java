package com.bilibili.bbq.editor.material.download;

/**
 * 下载状态监听器
 *
 */
public interface DownloadListener {
    /**
     * 下载开始
     *
     * @param taskId 下载任务 id
     */
    void onStart(long taskId);

    /**
     * 下载进行中分发当前进度
     *
     * @param taskId    下载任务id
     * @param speed     下载速度，单位字节/秒
     * @param totalSize 下载文件大小（字节）
     * @param loadSize  已下载文件大小（字节）
     * @param progress  下载进度，范围0-100
     */
    void onProgress(long taskId, float speed, long totalSize, long loadSize, int progress);

    /**
     * @param taskId    下载任务 id
     * @param totalSize 下载文件大小（字节）
     * @param loadSize  已下载文件大小（字节）
     */
    void onLoad(long taskId, long totalSize, long loadSize);

    /**
     * 下载出错
     *
     * @param taskId      下载任务 id
     * @param msg         错误提示信息
     * @param totalSize   下载文件大小（字节）
     * @param currentSize 已下载大小（字节）
     */
    void onError(long taskId, String msg, long totalSize, long currentSize);

    /**
     * 下载成功
     *
     * @param taskId   下载任务 id
     * @param filePath 下载文件路径
     * @param fileName 下载文件名
     */
    void onSuccess(long taskId, String filePath, String fileName);

    /**
     * 下载暂停
     *
     * @param taskId 下载任务 id
     */
    void onPause(long taskId);

    /**
     * 下载取消
     *
     * @param taskId 下载任务 id
     */
    void onCancel(long taskId);
}
