/*
 * Downloads one URL into dir/fileName in the background and reports the outcome to a
 * DownloadListener on this Handler's Looper thread. start() enqueues an OkHttp request whose
 * callback streams the body into the file and posts state codes through postState; handleMessage
 * turns each code into a listener call and resets the flags. A partly written file is deleted on
 * pause or failure, and an existing file whose length equals the reported content length is
 * treated as already complete.
 */
package app.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.danmaku.android.log.BLog;

/**
 * Uses the implicit no-argument Handler constructor, so it must be created on a thread that has a
 * Looper; listener calls run there.
 */
public class DownloadTask extends Handler {
    private DownloadListener listener;

    private String url;

    private String dir;

    private String fileName;

    /**
     * Set by pause() on the caller's thread and read by the copy loop on an OkHttp thread, hence
     * volatile.
     */
    private volatile boolean isPaused = false;

    private boolean isCanceled = false;

    /**
     * Cleared again by resetFlags() after success, pause or failure, which is what lets start()
     * run a second time.
     */
    private boolean isStarted = false;

    private static final int TYPE_SUCCESS = 0;
    private static final int TYPE_FAILED = 1;
    private static final int TYPE_CANCELED = 2;
    private static final int TYPE_PAUSED = 3;
    private static final int TYPE_PROGESS = 4;

    public DownloadTask(DownloadListener listener, String url, String dir, String fileName) {
        this.listener = listener;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
    }

    public synchronized void start() {
        // Repeated start() calls during a running download return here; without a listener no
        // request is made.
        if ((listener == null) || (isStarted)) {
            return;
        }

        isStarted = true;

        //1.如果当前文件已经下载完成则直接回调onSuccess()
        final File target = new File(dir, fileName);
        // Taken before the request; a missing file gives 0. The client below has 5-second connect,
        // read and write timeouts.
        final long loadedLength = target.length();

        //2.否则删除旧文件重新下载
        new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.SECONDS).build()
                .newCall(new Request.Builder()
                        .url(url)
                        .build())
                .enqueue(new okhttp3.Callback() {
                    // Both callbacks run on an OkHttp worker thread, so they report through
                    // postState rather than calling the listener.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (target.exists()) {
                            target.delete();
                        }

                        postState(TYPE_FAILED, -1);

                        BLog.e("download", "download error ,the url is " + url + ",because " + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!response.isSuccessful() || response.body() == null || response.body().byteStream() == null) {
                            postState(TYPE_FAILED, -1);
                            target.delete();
                            return;
                        }

                        long totalLength = response.body().contentLength();

                        // OkHttp reports -1 for an unknown length, which no file length equals, so
                        // such bodies are always fetched again; a kept 2048-byte file against a
                        // 2048-byte body ends here as success.
                        if (loadedLength == totalLength) {
                            response.close();
                            postState(TYPE_SUCCESS, -1);
                            return;
                        }

                        // Starting from a deleted file makes the rw RandomAccessFile begin empty
                        // and write from offset 0.
                        target.delete();

                        InputStream is = response.body().byteStream();
                        RandomAccessFile saveFile = null;

                        try {
                            saveFile = new RandomAccessFile(target, "rw");

                            byte[] b = new byte[1024 * 1024];

                            int total = 0, len;

                            while ((len = is.read(b)) != -1) {
                                // Flags are checked only after a read returns, so a pause takes
                                // effect once the next chunk arrives, and that chunk is not
                                // written.
                                if (isPaused) {
                                    postState(TYPE_PAUSED, -1);
                                    return;
                                } else if (isCanceled) {
                                    postState(TYPE_CANCELED, -1);
                                    return;
                                } else {
                                    total += len;
                                    saveFile.write(b, 0, len);

                                    // An unknown (-1) or zero length posts no progress.
                                    if (totalLength > 0) {
                                        // 100L forces long arithmetic; e.g. 31457280 of 125829120
                                        // bytes gives 25.
                                        int percent = (int) (total * 100L / totalLength);
                                        postState(TYPE_PROGESS, percent);
                                    }
                                }
                            }

                            postState(TYPE_SUCCESS, -1);

                        } catch (FileNotFoundException e) {
                            postState(TYPE_FAILED, -1);
                        } catch (IOException e) {
                            postState(TYPE_FAILED, -1);
                        } finally {
                            try {
                                is.close();

                                if (saveFile != null)
                                    saveFile.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Only sets the flag; the paused callback and file deletion follow from the copy loop via
     * handleMessage.
     */
    public void pause() {
        isPaused = true;
    }

    public boolean isStarted() {
        return isStarted;
    }

    private void resetFlags() {
        isCanceled = false;
        isPaused = false;
        isStarted = false;
    }

    private void postState(int state, int progessData) {
        // -1 means no payload; percentages from the loop are never negative, so they never clash
        // with it.
        if (progessData == -1) {
            this.sendEmptyMessage(state);
        } else {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("progress", progessData);
            message.setData(bundle);
            message.what = state;
            this.sendMessage(message);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (listener == null) {
            return;
        }

        File target = new File(dir, fileName);

        switch (msg.what) {
            case TYPE_SUCCESS:
                resetFlags();
                listener.onSuccess();
                break;

            case TYPE_PAUSED:
                // Removing the partial file means a later start() downloads from zero instead of
                // resuming.
                if (target.exists()) {
                    target.delete();
                }
                resetFlags();
                listener.onPaused();
                break;

            case TYPE_CANCELED:
                // The flags are not reset here, so a later start() on this task
                // returns at once.
                listener.onCancel();
                break;

            case TYPE_FAILED:
                if (target.exists()) {
                    target.delete();
                }
                resetFlags();
                listener.onError();
                break;

            case TYPE_PROGESS:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int progress = bundle.getInt("progress");
                    listener.onProgress(progress);
                }
                break;
        }
    }
}
