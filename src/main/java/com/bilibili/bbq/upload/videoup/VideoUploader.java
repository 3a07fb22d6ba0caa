/*
 * Uploads one draft's video file on a background thread and reports start, progress and errors
 * through a handler to any added listeners. The constructor records the file size in the handler
 * and starts the network monitor and logging. start() then launches a thread that runs upload(),
 * which checks the network and the file and builds the init, chunk and commit task chain once. It
 * then runs the chain with the parameters from buildParams(). The task chain is kept in fields, so
 * a later start() reuses the chain built on the first run.
 */
package com.bilibili.bbq.upload.videoup;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bbq.upload.videoup.model.TaskMessage;

import app.common.AppLog;
import app.common.DraftEntity;
import app.common.NetworkMonitor;
import app.common.UploadChunkTask;
import app.common.UploadCommitTask;
import app.common.UploadInitTask;
import app.common.UploadProgress;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class VideoUploader {
    /**
     * Created in the constructor and never reassigned, so methods here use it without a null
     * check.
     */
    private volatile VideoUploadHander handler;
    /**
     * Head of the task chain; it stays null until the first upload() run builds the chain.
     */
    private volatile UploadInitTask uploadTask;
    /**
     * Kept apart from the chain so each run can set the file size and start time on the last task.
     */
    private volatile UploadCommitTask commitTask;
    private volatile Context context;
    private volatile Thread uploadThread;
    private volatile DraftEntity params;


    /**
     * A missing file gives length 0 here; upload() sets the total again from the file before each
     * run.
     */
    public VideoUploader(Context context, DraftEntity params) {
        this.context = context;
        this.params = params;
        handler = new VideoUploadHander(context);
        File file = new File(params.videoPath);
        handler.setTotalBytes(file.length());
        NetworkMonitor.getInstance().init(context.getApplicationContext());
        AppLog.init(context);
    }

    public void addListener(UploadListener listener) {
        if (null == listener) {
            return;
        }
        if (null != handler) {
            handler.addListener(listener);
        }
    }

    /**
     * A null listener is ignored, as in addListener.
     */
    public void removeListener(UploadListener listener) {
        if (null == listener) {
            return;
        }
        handler.removeListener(listener);
    }

    /**
     * Synchronized, so threads from repeated start() calls run one at a time on this instance.
     */
    private synchronized void upload() {
        handler.sendEmptyMessage(TaskMessage.UPLOAD_MSG_TASK_START);

        if (!NetworkMonitor.getInstance().isConnected()) {
            UploadProgress.sendTextMessage(handler, TaskMessage.UPLOAD_MSG_NET_ERROR, "网络异常");
            return;
        }

        File file = new File(params.videoPath);
        // An empty file is rejected like a missing one, and the task chain is not built.
        if (!file.exists() || file.length() == 0) {
            UploadProgress.sendTextMessage(handler, TaskMessage.UPLOAD_MSG_INNER_ERROR_FILE_NOT_FOUND,
                    "上传失败，视频文件不存在");
            return;
        }

        // Tasks are chained: init -> chunk upload -> commit
        if (null == uploadTask) {
            // Built back to front: commit has no next task, chunk hands on to commit, and init
            // hands on to chunk, so executing init runs all three.
            UploadCommitTask taskOne = new UploadCommitTask(null, context);
            commitTask = taskOne;
            UploadChunkTask taskTwo = new UploadChunkTask(taskOne, context);
            taskTwo.setFilePath(params.videoPath);
            uploadTask = new UploadInitTask(taskTwo, context);
            uploadTask.setHandler(handler);
        }
        // Refreshed on every run because the file may have changed since the chain was built.
        commitTask.setFileSize(file.length());
        commitTask.setStartTime(System.currentTimeMillis());
        handler.setTotalBytes(file.length());
        // Reports 0 of the file's bytes so listeners reset before the tasks send progress.
        UploadProgress.sendValueMessage(handler, 0, file.length());
        uploadTask.execute(buildParams());
    }

    /**
     * All four keys are always present: ConcurrentHashMap rejects null values, so null or empty
     * fields become "". A svid of 42 becomes "42" for biz_id.
     */
    private ConcurrentHashMap<String, String> buildParams() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(this.params.preUrls)) {
            params.put("urls", this.params.preUrls);
        } else {
            params.put("urls", "");
        }
        params.put("biz_id", this.params.svid + "");

        if (!TextUtils.isEmpty(this.params.preAuth)) {
            params.put("auth", this.params.preAuth);
        } else {
            params.put("auth", "");
        }

        if (!TextUtils.isEmpty(this.params.env)) {
            params.put("env", this.params.env);
        } else {
            params.put("env", "");
        }
        return params;
    }

    /**
     * The start message goes out on the caller's thread, before the network and file checks. Each
     * call starts a new thread.
     */
    public void start() {
        handler.state = 1;
        handler.sendEmptyMessage(TaskMessage.UPLOAD_MSG_TASK_START);
        uploadThread = new Thread(() -> upload());
        uploadThread.start();
    }
}
