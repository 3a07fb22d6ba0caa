/*
 * Finds the file path of the most recently added image or video in shared external media.
 * fetchLatestMediaPath runs the query on a background thread and passes the result to the callback
 * on the UI thread. The result is null when neither table yields a dated row.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.database.Cursor;
import android.provider.MediaStore;

import app.common.ForegroundTracker;

import bolts.Task;

public class LatestMediaController extends ParamController<String> {
    public interface ResultCallback<T> {
        void onTaskFinish(T data);
    }

    /**
     * Index 1 is the file path column and index 2 the added time used for sorting; the query code
     * relies on this order.
     */
    private final String[] imageProjection = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};
    private final String[] videoProjection = new String[]{
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DATE_ADDED};

    public void fetchLatestMediaPath(ResultCallback<String> callback) {
        Task.callInBackground(this::queryLatestMediaPath).continueWith(t -> {
            callback.onTaskFinish(t.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private String queryLatestMediaPath() throws Exception {
        //query
        long latestImageDate = 0;
        long latestVideoDate = 0;
        String latestImagePath = "";
        String latestVideoPath = "";
        // Sorted newest first, so only the first row is read. A null cursor or an empty table
        // leaves the date at 0 and the path empty.
        Cursor imageCursor = ForegroundTracker.getAppContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                null, null,
                imageProjection[2] + " DESC");
        if (imageCursor != null) {
            if (imageCursor.moveToFirst()) {
                latestImagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(imageProjection[1]));
                latestImageDate = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(imageProjection[2]));
            }
            imageCursor.close();
        }

        Cursor videoCursor = ForegroundTracker.getAppContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection,
                null, null,
                videoProjection[2] + " DESC");
        if (videoCursor != null) {
            if (videoCursor.moveToFirst()) {
                latestVideoPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoProjection[1]));
                latestVideoDate = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(videoProjection[2]));
            }
            videoCursor.close();
        }
        if (latestImageDate == 0 && latestVideoDate == 0) {
            return null;
        }
        // Ties go to the video: an image and a video both added at time 500 return the video path.
        // An image wins only with a strictly later time.
        return latestImageDate > latestVideoDate ? latestImagePath : latestVideoPath;
    }
}
