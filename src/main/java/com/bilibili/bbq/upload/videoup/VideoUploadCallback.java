package com.bilibili.bbq.upload.videoup;

import com.bilibili.bbq.upload.videoup.model.TaskSpeed;

/**
 * An UploadListener whose callbacks all do nothing; screens override the ones they show.
 */
public abstract class VideoUploadCallback implements UploadListener {

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onFailure(int errorType, String error_msg) {
    }

    @Override
    public void onSpeed(TaskSpeed taskSpeed) {
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onPause() {
    }
}
