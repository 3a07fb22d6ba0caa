/*
 * Reports and clears the app's cached files on a settings TextView. The work covers two folders: a
 * cache directory under Android/data on the storage root, and a video_edit folder under the app's
 * files dir. Both are resolved and created if missing when the class loads, and are kept in the
 * static cacheDirs array. showCacheSize and clearCache each write a status string to the view at
 * once. They then walk the disk on a Bolts background thread and post the size text back on the UI
 * thread.
 */
package com.bilibili.bbq.space.setting;

import com.bilibili.qing.R;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import app.common.ForegroundTracker;

import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

public class CleanCacheUtil {
    private final static String TAG = "CleanCacheUtil";

    // 文案类型：计算中 / 缓存大小 / 清理中
    private static final int STATE_CALCULATING = 28673;
    private static final int STATE_SIZE = 28674;
    private static final int STATE_CLEANING = 28675;

    /**
     * Filled during static initialization, so ForegroundTracker must already return the
     * application context the first time this class is used.
     */
    private static File[] cacheDirs = new File[] {
            getCacheDir(ForegroundTracker.getAppContext()),
            getVideoEditDir(ForegroundTracker.getAppContext())
    };

    /**
     * Writes the calculating text first, then sums both folders off the main thread; the
     * background step returns null on any exception.
     */
    public static void showCacheSize(TextView textView) {
        if (textView == null) return;

        textView.setText(getCacheText(STATE_CALCULATING));
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String text = null;
                try {
                    text = getCacheText(STATE_SIZE);
                } catch (Exception e) {
                    // return null on failure
                }
                return text;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                String text = task.getResult();
                // An empty or null result makes the continuation sum the folders again, this time
                // on the UI thread, so the view ends on a size text rather than the calculating
                // text.
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                } else {
                    textView.setText(getCacheText(STATE_SIZE));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shows the cleaning text, deletes both folders in the background, then shows what is left,
     * for example "0M" once everything is gone.
     */
    public static void clearCache(TextView textView) {
        if (textView == null) return;

        String currentText = (String) textView.getText();
        // A tap is ignored while the view reads as calculating or cleaning, so a clean cannot
        // start during a size pass or overlap another clean.
        if (!TextUtils.isEmpty(currentText) &&
                (currentText.equals(getCacheText(STATE_CALCULATING)) ||
                        currentText.equals(getCacheText(STATE_CLEANING)))) {
            return;
        }

        textView.setText(getCacheText(STATE_CLEANING));
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String text = null;
                try {
                    if (cacheDirs != null) {
                        for (File dir: cacheDirs) {
                            // Each folder is removed with its contents and is not recreated here;
                            // the next size pass counts a missing folder as 0 through
                            // getFileBytes, which logs that the file does not exist.
                            deleteRecursively(dir);
                        }
                    }
                    text = getCacheText(STATE_SIZE);
                } catch (Exception e) {
                    // return null on failure
                }
                return text;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                String text = task.getResult();
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                } else {
                    textView.setText(getCacheText(STATE_SIZE));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * STATE_SIZE walks the disk on the calling thread; the other keys read string resources, and
     * any unlisted key falls through to the calculating text.
     */
    private static String getCacheText(int state) {
        Context context = ForegroundTracker.getAppContext();
        switch (state) {
            case STATE_SIZE:
                return cacheDirs != null ? sumCacheSize(cacheDirs) : "0M";
            case STATE_CLEANING:
                return context.getString(R.string.setting_clean_cache_clean);
            case STATE_CALCULATING:
            default:
                return context.getString(R.string.setting_clean_cache_calculate);
        }
    }

    /**
     * Any exception is logged and the whole entry counts as 0. An unlistable subdirectory counts
     * as 0 itself (see getDirSize).
     */
    private static long getFileSize(File f) {
        long size = 0;
        try {
            if (f.isDirectory()) {
                size = getDirSize(f);
            } else {
                size = getFileBytes(f);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("获取失败！%s", e.fillInStackTrace()));
        }
        return size;
    }

    // 递归文件夹里文件体积总数
    private static String sumCacheSize(File[] dirs) {
        long size = 0;
        for (File dir : dirs) {
            size += getFileSize(dir);
        }
        return formatSize(size);
    }

    /**
     * Subdirectories recurse and other entries add getFileBytes; an exception at any depth unwinds
     * the whole walk back to getFileSize.
     */
    private static long getDirSize(File f) throws Exception {
        long size = 0;
        // listFiles() returns null for an unreadable or missing directory; it counts as 0.
        File flist[] = f.listFiles();
        if (flist == null) {
            return 0;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirSize(flist[i]);
            } else {
                size = size + getFileBytes(flist[i]);
            }
        }
        return size;
    }

    /**
     * Null and missing paths count as 0, and the missing case is logged. Opening the stream first
     * means a file that cannot be opened throws instead of counting.
     */
    private static long getFileBytes(File f) throws Exception {
        long size = 0;
        if (f == null) {
            return 0;
        }
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            // The size comes from the file length, which is a long value.
            size = f.length();
            fis.close();
        } else {
            Log.e(TAG, "文件不存在!");
        }
        return size;
    }

    // 验证长度并且格式化输出
    private static String formatSize(long filesize) {
        // Integer division drops remainders, so anything under one MiB reads 0M: 5,000,000 bytes
        // gives 5000000 / 1024 = 4882, then 4882 / 1024 = 4, shown as "4M".
        if (filesize <= 0) {
            return "0M";
        }
        return filesize / 1024 / 1024 + "M";
    }

    /**
     * The path is storage root + /Android/data/<package>/cache, created with all parents if
     * missing; the root is external storage when it exists, otherwise the internal files dir,
     * under which the same nested path is built.
     */
    private static File getCacheDir(Context context) {
        String cache_relative_path = File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "cache";
        File dir = new File(getStorageRoot(context), cache_relative_path);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private static File getVideoEditDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable. The fallback is
        // a video_edit subdirectory of the internal files dir.
        File videoEditDir = context.getExternalFilesDir("video_edit");
        if (videoEditDir == null) {
            videoEditDir = new File(context.getFilesDir(), "video_edit");
        }
        // mkdir creates only the last segment, so it relies on the parent directory already
        // existing.
        if (!videoEditDir.exists()) {
            videoEditDir.mkdir();
        }
        return videoEditDir;
    }

    private static File getStorageRoot(Context context) {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard.exists()) return sdcard;
        return context.getFilesDir();
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; delete results are
     * ignored, so an entry that cannot be removed remains and still counts in the next size pass.
     */
    private static void deleteRecursively(File file) {
        if (file == null) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File dirOrFile: files) {
                    deleteRecursively(dirOrFile);
                }
            }
        }
        file.delete();
    }
}
