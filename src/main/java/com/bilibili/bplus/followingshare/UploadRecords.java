/*
 * Keeps, in a private preferences file, the time of each image file's last upload, keyed by the
 * file's absolute path. Recording a file again overwrites its time, and lastUpload returns 0 for a
 * file that was never recorded.
 */
package com.bilibili.bplus.followingshare;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Remembers which image files were sent for upload, and when.
 */
public final class UploadRecords {

    private UploadRecords() {
    }

    public static SharedPreferences forContext(Context context) {
        return context.getSharedPreferences("bplus_upload_records", Context.MODE_PRIVATE);
    }

    public static void record(SharedPreferences records, File file) {
        records.edit().putLong(file.getAbsolutePath(), System.currentTimeMillis()).apply();
    }

    public static long lastUpload(SharedPreferences records, File file) {
        return records.getLong(file.getAbsolutePath(), 0L);
    }
}
