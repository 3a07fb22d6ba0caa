/*
 * Downloads a video into a private cache folder, then passes the file to a WatermarkExporter,
 * reporting both stages to one DownloadCallback as a single 0 to 100 progress. prepareCache must
 * run first: it starts the video engine, sets the bitrate, stores the context and empties the
 * cache folder, and releaseCache later frees the engine and empties the folder again. The fields
 * task and downloader act as the busy state, since startDownload refuses to start while either is
 * set. Each stage clears its own field when it ends.
 */
package com.bilibili.bbq.share.download;

import android.app.Activity;
import android.content.Context;

import app.common.ForegroundTracker;
import app.common.VideoEngine;

import java.io.File;
import java.util.Hashtable;

/**
 * 视频下载类，负责缓存管理以及视频的下载与导出
 */
public class VideoDownloader {

    /**
     * Set only by prepareCache and cleared by releaseCache. startDownload and the export step read
     * it for the files directory, so prepareCache must have succeeded first.
     */
    private Context context;
    /**
     * Non-null only while the download stage runs; every end callback of its listener resets it.
     */
    private DownloadTask task;
    /**
     * Non-null only while the export stage runs, and reset by each of the exporter's end callbacks
     * or by a failed export call.
     */
    private WatermarkExporter downloader;

    public interface DownloadCallback {
        void onStart();
        void onProgress(int progress);
        void onSuccess(String fileName);
        void onFailure();
        void onError(String errMsg);
    }

    /**
     * 准备缓存的方法
     */
    public void prepareCache(Activity activity) {
        // When the engine cannot start, this returns before storing the context or touching the
        // cache folder.
        if (!VideoEngine.initialize(ForegroundTracker.getAppContext())) {
            return;
        }
        Hashtable<String, Object> configs = new Hashtable<>(1);
        //1Mbps
        configs.put("bitrate", 1024 * 1024);
        VideoEngine.getInstance().setProperties(configs);
        context = activity;
        // The same folder path is built again in releaseCache and startDownload, so all three must
        // stay in sync.
        File dir = new File(context.getFilesDir().getPath() + "/downloaded_video");
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            // A plain file that holds the folder name is replaced by a directory. An existing
            // folder is emptied of its top-level entries so an old cache.mp4 does not remain.
            if (!dir.isDirectory()) {
                dir.delete();
                dir.mkdir();
            } else {
                for (String fileName : dir.list()) {
                    new File(dir.getPath(), fileName).delete();
                }
            }
        }
    }

    /**
     * 缓存资源释放
     */
    public void releaseCache() {
        // The engine is released before the cache files are deleted.
        VideoEngine.getInstance().release();
        File dir = new File(context.getFilesDir().getPath() + "/downloaded_video");
        if (dir.exists() && dir.isDirectory()) {
            for (String fileName : dir.list()) {
                new File(dir.getPath(), fileName).delete();
            }
        }
        // After this, prepareCache must run again before the next startDownload.
        context = null;
    }

    /**
     * Stops whichever stage is active. If neither field is set, this does nothing.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(false);
        }
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * 准备下载和导出，进度大致上前50%是下载，后50%是导出
     * @param url 下载地址
     * @param saveFileName 保存路径
     * @param callback 回调，用于根据结果进行UI更新
     * @return 如果成功开始下载，则返回true；否则返回false
     */
    public boolean startDownload(String url, long token, String saveFileName, int cover, int duration, DownloadCallback callback) {
        // Returns false while a download or an export is still in progress.
        if (task == null && downloader == null) {
            task = new DownloadTask(new DownloadTask.DownloadListener() {

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (callback != null) {
                        // Maps the download to the first half of the bar, for example 80 becomes
                        // 40.
                        callback.onProgress(progress / 2);
                    }
                }

                @Override
                public void onSuccess(String srcPath) {
                    // Cleared before the export starts, so from now on cancel reaches only the
                    // exporter.
                    task = null;
                    if (callback != null) {
                        // Holds progress at exactly 50 between the two stages.
                        callback.onProgress(50);
                    }
                    downloader = new WatermarkExporter(new WatermarkExporter.ExportListener() {

                        @Override
                        public void onSuccess(String destFileName) {
                            downloader = null;
                            if (callback != null) {
                                callback.onSuccess(destFileName);
                            }
                        }

                        @Override
                        public void onError() {
                            downloader = null;
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onCancel(String destFileName) {
                            downloader = null;
                            if (callback != null) {
                                // An export cancel reaches the caller as onError carrying the file
                                // name.
                                callback.onError(destFileName);
                            }
                        }

                        @Override
                        public void onProgress(int percentage) {
                            if (callback != null) {
                                // Maps the export to the second half with integer division, for
                                // example 60 gives 50 + 30 = 80, and 99 gives 50 + 49 = 99.
                                callback.onProgress(50 + percentage / 2);
                            }
                        }

                        @Override
                        public void onExportStart() {

                        }
                    });
                    // If the exporter refuses to start, clearing the field lets startDownload be
                    // called again, and the caller gets onFailure.
                    if (!downloader.export(context, srcPath, saveFileName, token, cover, duration)) {
                        downloader = null;
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }

                @Override
                public void onError() {
                    task = null;
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onCancel(String destFileName) {
                    task = null;
                    if (callback != null) {
                        // A cancelled download reaches the caller as onError with a null message.
                        callback.onError(null);
                    }
                }
            });
            // The arguments are the URL, the target folder and the file name, so every download
            // writes the same cache.mp4 in the folder prepareCache emptied.
            task.execute(url, context.getFilesDir().getPath() + "/downloaded_video", "cache.mp4");
            // True only means the task was started, not that the download or export succeeded.
            return true;
        } else {
            return false;
        }
    }
}
