/*
 * Callbacks for one mux job's start, progress, error and finish, tagged by task id.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.mux;

/**
 * 合成事件监听
 */

public interface MuxListener {
    void onStart();
    void onProgress(int progress);
    void onError(String error);
    void onFinish (String videoPath,MuxInfo cacheInfo);
    String getTaskId();
}
