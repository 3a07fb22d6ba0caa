package com.bilibili.bbq.editor.material.download;

import android.text.TextUtils;

import app.common.CommonUtils;
import app.common.HttpClientProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

/**
 * Runnable that downloads one URL to filePath/fileName with resume support. run checks for a
 * finished file, prepares a working file, opens the HTTP response and copies the body to disk,
 * stopping at the first step that fails. Three files are used: name.temp keeps a partial download
 * between runs, name.temp.<taskId> is written during the run, and the final name appears only by
 * renaming a complete working file. Each outcome is written into the shared DownloadTaskInfo as a
 * state code (3 downloading, 5 success, 6 error, 7 cancelled) and pushed through DownloadNotifier.
 */
public class DownloadTask implements Runnable {

    private DownloadTaskInfo info;
    private File tempFile;    // 下载文件临时地址
    private File downloadingFile;   // 下载时的临时文件
    private File targetFile;    // 下载文件目标地址
    /**
     * Response whose body is being copied; terminate closes it and sets it to null.
     */
    private Response response;

    // 上次更新下载进度的时间（避免更新太频繁，带来无谓损耗）
    private long lastUpdateTime = -1;
    private long lastLoadedSize = -1;

    DownloadTask(@NotNull DownloadTaskInfo task) {
        info = task;
        tempFile = new File(task.getFilePath(), task.getFileName() + ".temp");
        downloadingFile = new File(task.getFilePath(), task.getFileName() + ".temp." + task.getTaskId());
        targetFile = new File(task.getFilePath(), task.getFileName());
    }

    public DownloadTaskInfo getInfo() {
        return info;
    }

    @Override
    public void run() {
        // An existing target file counts as success without any network request.
        if (targetExists()) {
            finishSuccess();
            return;
        }

        if (!prepareFile()) {
            return;
        }

        if (!connect()) {
            return;
        }

        transfer();
    }

    /**
     * Returns -1 for a null or unsuccessful response, a missing Content-Length header, or one that
     * is not a number.
     */
    private long parseContentLength(Response response) {
        long res = -1;
        if (response == null) {
            return res;
        }

        if (response.isSuccessful()) {
            String headerContent = response.header("Content-Length");
            if (!TextUtils.isEmpty(headerContent)) {
                try {
                    res = Long.parseLong(headerContent);
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return res;
    }

    private boolean prepareFile() {
        // Resume: the partial file's length becomes the start offset, and the rename moves it to
        // this task's working name for the run. If the rename fails, the download starts over from
        // 0.
        if (tempFile.exists()) {    // 临时文件存在，尝试断点续传
            info.setLoadedSize(tempFile.length());
            if (tempFile.renameTo(downloadingFile)) {
                return true;
            }
        }

        info.setLoadedSize(0);
        if (!CommonUtils.createFileIfAbsent(info.getFilePath(), info.getFileName() + ".temp." + info.getTaskId())) {
            reportError("create downloading temp file error!");
            return false;
        }
        return true;
    }

    private boolean connect() {
        // The first request always carries a Range header from the loaded size, which is bytes=0-
        // on a fresh start.
        response = openResponse(true);
        if (response == null || !response.isSuccessful() || response.body() == null) {
            abort("response is null or response is not success");
            return false;
        }
        // 服务器未按 Range 返回部分内容时，从头写入完整内容
        if (info.getLoadedSize() > 0 && response.code() != 206) {
            info.setLoadedSize(0);
        }

        long contentLength;
        // On a resumed 206 reply Content-Length counts only the remaining bytes, so a second
        // request without Range gets the full size. Example: 400 bytes on disk and a 1000-byte
        // file: the ranged reply says 600, the plain one 1000, and 1000 becomes totalSize.
        if (info.getLoadedSize() > 0) {
            Response sizeRes = openResponse(false);
            contentLength = parseContentLength(sizeRes);
            if (sizeRes != null) {
                sizeRes.close();
            }
        } else {
            contentLength = parseContentLength(response);
        }
        if (contentLength == -1) {
            response.close();
            abort("total size is -1");
            return false;
        }
        info.setTotalSize(contentLength);
        return true;
    }

    private void transfer() {
        info.setState(3);    // 3: 下载中
        InputStream inputStream = response.body().byteStream();
        if (inputStream == null) {
            abort("byte stream is null");
            return;
        }

        DownloadNotifier.getInstance().notifyListeners(info.getTaskId());
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        // 1 MiB read buffer; each pass of the loop reads at most that much.
        byte[] bytes = new byte[1048576];
        RandomAccessFile randomAccessFile = null;
        boolean httpIOExceptionHappen = false;
        boolean streamsClosed = false;
        try {
            // Mode "rwd" writes each chunk's content synchronously to the device.
            randomAccessFile = new RandomAccessFile(downloadingFile, "rwd");
            long curLoadFileSize = info.getLoadedSize();
            // Seeking to the loaded size puts resumed data after the bytes already on disk, or at
            // 0 after a reset.
            randomAccessFile.seek(curLoadFileSize);
            BLog.e(info.getTaskId() + " is start ! " + info.toString());
            while (curLoadFileSize < info.getTotalSize()) {
                int len = bufferedInputStream.read(bytes, 0, 1048576);
                // The loop also ends at end of stream or when DownloadManager has set the
                // cancelled flag; completeDownload then works out which case it was.
                if (len == -1 || info.isCancelled()) {
                    break;
                }
                randomAccessFile.write(bytes, 0, len);
                curLoadFileSize += len;
                info.setLoadedSize(curLoadFileSize);
                updateProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            httpIOExceptionHappen = true;
            // abort keeps the written bytes as name.temp for a later resume and reports state 6.
            abort("IO: " + e.getMessage());
        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                inputStream.close();
                bufferedInputStream.close();
                streamsClosed = true;
            } catch (IOException e) {
                e.printStackTrace();
                if (!httpIOExceptionHappen) {
                    abort("close io error: " + e.getMessage());
                }
            }
            // 关闭流失败时已按出错处理
            if (!httpIOExceptionHappen && streamsClosed) {
                completeDownload();
            }
        }
    }

    /**
     * appendRequest adds a Range header asking for bytes from the current loaded size to the end;
     * returns null when the call throws.
     */
    private Response openResponse(boolean appendRequest) {
        Request request = new Request.Builder().get().url(info.getUrl()).build();
        if (appendRequest) {
            request = request.newBuilder().header("Range", "bytes=" + info.getLoadedSize() + "-").build();
        }
        Call call = HttpClientProvider.getClient().newCall(request);
        Response res = null;
        try {
            res = call.execute();
        } catch (Exception e) {
            BLog.e("DownloadTask", "get call exception : " + e.getMessage() + " ; download url = " + info.getUrl());
            e.printStackTrace();
        }
        return res;
    }

    private boolean targetExists() {
        return targetFile.exists();
    }

    private void updateProgress() {
        if (System.currentTimeMillis() - lastUpdateTime < 1000) {   // 两次更新进度的时间间隔至少 1s
            return;
        }
        if (lastUpdateTime > 0) {
            // Elapsed milliseconds are divided by 1000 in long arithmetic first, so 2500 ms counts
            // as 2 s: 3,000,000 new bytes over 2500 ms gives 1,500,000 bytes/s. The 1 s check
            // above keeps that divisor at least 1.
            float speed = (float) (info.getLoadedSize() - lastLoadedSize) / ((System.currentTimeMillis() - lastUpdateTime) / 1000);
            info.setSpeed(speed);
        } else {
            info.setSpeed(0);
        }
        lastUpdateTime = System.currentTimeMillis();
        lastLoadedSize = info.getLoadedSize();

        DownloadNotifier.getInstance().notifyListeners(info.getTaskId());
    }

    private void finishSuccess() {
        BLog.e("DownloadTask", info.getTaskId() + " download successful; fileExist = " + targetFile.exists());
        info.setState(5);    // 5: 下载成功
        DownloadNotifier.getInstance().notifyListeners(info.getTaskId());
    }

    private void reportError(String msg) {
        BLog.e("DownloadTask", msg + " , " + info.getTaskId() + " has a error ! " + info.toString());
        info.setHintMsg(msg);
        info.setState(6);    // 6: 出错
        DownloadNotifier.getInstance().notifyListeners(info.getTaskId());
    }

    private void notifyCancelled() {
        BLog.e("DownloadTask", info.getTaskId() + " download cancel");
        info.setState(7);    // 7: 已取消
        DownloadNotifier.getInstance().notifyListeners(info.getTaskId());
    }

    private void completeDownload() {
        boolean cancelled = info.isCancelled();
        if (cancelled) {
            cancel();
            return;
        }

        // Only an exact match with totalSize counts as complete; a short body, for example from an
        // early end of stream, deletes the working file and reports an error.
        boolean isLoadFull = info.getLoadedSize() == info.getTotalSize();
        if (isLoadFull) {
            // The working file becomes the target by rename, so the target name exists only for a
            // complete download.
            if (!downloadingFile.renameTo(targetFile)) {
                downloadingFile.delete();
                reportError("rename downloaded file error!");
                return;
            }
            finishSuccess();
        } else {
            downloadingFile.delete();
            reportError("downloaded size error! loadedSize=" + info.getLoadedSize() + "; totalSize=" + info.getTotalSize());
        }
    }

    private void cancel() {

        terminate(null, 7);
    }

    private void abort(String msg) {

        terminate(msg, 6);
    }

    /**
     * code 6 reports msg as an error, and any other code reports cancellation. The working file is
     * renamed back to name.temp so prepareFile can resume from it next time; if that rename fails
     * it is deleted and the next run starts from 0.
     */
    private void terminate(String msg, int code) {

        if (response != null) {
            response.close();
            response = null;
        }

        if (!downloadingFile.renameTo(tempFile)) {
            downloadingFile.delete();
        }

        if (code == 6) {
            reportError(msg);
        } else {
            notifyCancelled();
        }
    }
}
