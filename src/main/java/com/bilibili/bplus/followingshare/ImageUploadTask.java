/*
 * Uploads local image files one after another on an AsyncTask worker and reports through
 * UploadCallback. onSuccess gets all responses once every file has uploaded, onFailed fires on the
 * first missing file or failed upload, and onCancel fires when there are no paths. Every callback
 * runs on the worker thread, because each is made from doInBackground.
 */
package com.bilibili.bplus.followingshare;

import com.bilibili.qing.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.common.ImageUploader;

import com.bilibili.bplus.followingshare.api.entity.FollowingUploadImageResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUploadTask extends
        AsyncTask<Void, Void, Void> {
    /**
     * Created fresh at the start of an upload run; handleUploadResult compares its size with
     * filePaths.length to detect completion.
     */
    private ArrayList<FollowingUploadImageResponse> uploadedImages;
    /**
     * Holds the application context rather than the activity, so the task itself keeps no activity
     * reference; it is used only for string resources and upload records.
     */
    @SuppressLint("StaticFieldLeak")
    private Context appContext;
    private String[] filePaths;
    private UploadCallback callback;

    public ImageUploadTask(Activity activity, String[] filePaths, UploadCallback callback) {
        this.appContext = activity.getApplicationContext();
        this.filePaths = filePaths;
        this.callback = callback;
    }

    /**
     * Appends a successful response and calls onSuccess only when the count reaches the number of
     * paths. With three paths, the first two results return early and the third triggers the
     * callback. A null result becomes a generic upload failure.
     */
    private void handleUploadResult(FollowingUploadImageResponse result) {
        if (result != null) {
            uploadedImages.add(result);
            if (uploadedImages.size() != filePaths.length) {
                return;
            }
            if (callback != null) {
                callback.onSuccess(uploadedImages);
            }
        } else {
            handleUploadError(new Exception(appContext.getString(R.string.upload_failure)));
        }
    }


    /**
     * Only an UploadException passes its own message through; any other exception is reported with
     * the generic upload-failure string, and null is ignored.
     */
    private void handleUploadError(Exception ex) {
        if (ex != null) {
            if (ex instanceof UploadException) {
                callback.onFailed(ex.getMessage());
            } else {
                callback.onFailed(appContext.getString(R.string.upload_failure));
            }
        }
    }

    /**
     * Works through the paths in order and stops at the first problem, so no later file is
     * attempted.
     */
    protected Void uploadFiles(Void... voids) {
        if (filePaths != null && filePaths.length != 0) {
            uploadedImages = new ArrayList<>();
            for (String filePath : filePaths) {
                FollowingUploadImageResponse result;
                File file = new File(filePath);
                if (!file.exists()) {
                    // Earlier files may already be uploaded and held in uploadedImages when this
                    // aborts.
                    handleUploadError(new Exception(appContext.getString(R.string.following_file_not_exit)));
                    return null;
                }
                // Size in kilobytes rounded to two decimals: 2000 bytes gives 1.953125, times 100
                // is 195.3125, which rounds to 195, and divided by 100 gives 1.95.
                float imageSize = (float) Math.round(file.length() / 1024.0f * 100) / 100;
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("biz", "draw");
                paramMap.put("category", "daily");
                // Blocking network call on the worker thread; a null response counts as failure.
                result = ImageUploader.uploadImage(file, "file_up", paramMap);
                if (result != null) {
                    result.imageSize = imageSize;
                }
                // Reports first and then records the file, so a failed upload is still recorded.
                handleUploadResult(result);
                UploadRecords.record(UploadRecords.forContext(appContext), file);
                // handleUploadResult has already reported this failure.
                if (result == null) {
                    return null;
                }
            }
        } else {
            // Null or empty paths count as a cancel, not a failure.
            callback.onCancel();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return uploadFiles(voids);
    }

    protected void handlePostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        handlePostExecute(aVoid);
    }

    protected void reportProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        reportProgress(values);
    }

    /**
     * The only exception type whose message handleUploadError forwards.
     */
    class UploadException extends Exception {

    }

    public interface UploadCallback {
        void onCancel();

        void onSuccess(List<FollowingUploadImageResponse> images);

        void onFailed(String msg);
    }
}
