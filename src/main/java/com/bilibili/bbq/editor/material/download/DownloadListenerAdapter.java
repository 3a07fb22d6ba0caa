package com.bilibili.bbq.editor.material.download;

/**
 * Empty bodies for onStart, onLoad, onPause and onCancel, so a subclass only has to implement
 * onProgress, onError and onSuccess.
 */
public abstract class DownloadListenerAdapter implements DownloadListener {

    @Override
    public void onStart(long taskId) {

    }

    @Override
    public void onLoad(long taskId, long totalSize, long loadSize) {

    }

    @Override
    public void onPause(long taskId) {

    }

    @Override
    public void onCancel(long taskId) {

    }
}
