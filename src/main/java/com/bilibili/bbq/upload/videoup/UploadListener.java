/*
 * Callback contract through which upload progress, speed, success, pause, and failures with a
 * numeric error type reach observers.
 */
package com.bilibili.bbq.upload.videoup;

import com.bilibili.bbq.upload.videoup.model.TaskSpeed;

public interface UploadListener {

    void onProgress(int progress);

    void onFailure(int errorType, String error_msg);

    void onSpeed(TaskSpeed taskSpeed);

    void onSuccess(String result);

    void onPause();
}
