/*
 * Runs each request as one pooled task: download prepares the file and streams the body, then the
 * verifier runs and the listener hears completion. A DownloadError reports its own code; any other
 * exception reports ERROR_IO.
 */
package com.bilibili.lib.downloader;

import android.content.Context;

import app.common.HttpClientProvider;

import com.bilibili.lib.downloader.core.DownloadEngine;
import com.bilibili.lib.downloader.core.DownloadError;
import com.bilibili.lib.downloader.core.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads requests on a fixed number of threads with the app's HTTP client. A forced download
 * starts from nothing; a resumable one asks for the rest of a partial file; an existing complete
 * file is kept otherwise. The verifier runs on the finished file; the listener hears progress,
 * completion or failure (with the error's code) on the download thread.
 */
public class DownloadManager implements DownloadEngine {
    public static final int ERROR_HTTP = 1000;
    public static final int ERROR_IO = 1001;
    public static final int ERROR_CANCELED = 1002;

    private final ExecutorService executor;
    private final AtomicInteger ids = new AtomicInteger();
    private Context context;

    public DownloadManager(int threads) {
        executor = Executors.newFixedThreadPool(Math.max(1, threads));
    }

    @Override
    public DownloadEngine attachContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    @Override
    public int enqueue(final DownloadRequest request) {
        executor.execute(() -> run(request));
        // The id is the next value of a counter starting at 1; it is not stored, so cancel works
        // on the request object instead.
        return ids.incrementAndGet();
    }

    @Override
    public void cancel(DownloadRequest request) {
        // Only sets a flag; download checks it after each read that returned data, so a kept file
        // or a download that ends before reading any data still completes.
        request.canceled = true;
    }

    private void run(DownloadRequest request) {
        DownloadListener listener = request.getListener();
        try {
            download(request);
            if (request.getVerifier() != null) {
                request.getVerifier().verify(request);
            }
            if (listener != null) {
                listener.onComplete(request);
            }
        } catch (DownloadError e) {
            if (listener != null) {
                listener.onFailed(request, e.getErrorCode(), e.getMessage());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(request, ERROR_IO, String.valueOf(e.getMessage()));
            }
        }
    }

    private void download(DownloadRequest request) throws Exception {
        File dest = request.getDestFile();
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (request.isForceDownload() && dest.exists()) {
            dest.delete();
        }
        // Example: a resumable request with a 307200-byte partial file starts at 307200 and sends
        // "Range: bytes=307200-"; force has already deleted the file, so force plus resumable
        // starts at 0.
        long start = request.isResumable() && dest.exists() ? dest.length() : 0;
        if (!request.isResumable() && dest.exists()) {
            return;
        }
        Request.Builder http = new Request.Builder().url(request.getUrl());
        if (start > 0) {
            http.header("Range", "bytes=" + start + "-");
        }
        try (Response response = HttpClientProvider.getClient().newCall(http.build()).execute()) {
            // With a range sent, 416 means the server has nothing past start; this is taken as an
            // already complete file and returns without error.
            if (response.code() == 416 && start > 0) {
                return;
            }
            if (!response.isSuccessful()) {
                throw new DownloadError(ERROR_HTTP, "HTTP " + response.code());
            }
            // Only a 206 continues the file; a 200 answer to a ranged request opens the file
            // without append, which truncates it and writes from the first byte.
            boolean append = start > 0 && response.code() == 206;
            ResponseBody body = response.body();
            // With 716800 bytes remaining after 307200 already held, total is 1024000; after one
            // 8192-byte read, done is 315392 and progress is 30. An unknown length (-1) without
            // append leaves total at -1 and progress at 0.
            long total = (append ? start : 0) + body.contentLength();
            long done = append ? start : 0;
            long began = System.currentTimeMillis();
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(dest, append)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        // The streams close on the throw and the partial file stays, so a later
                        // resumable request continues from it.
                        throw new DownloadError(ERROR_CANCELED, "canceled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (request.getListener() != null) {
                        // At least 1 ms avoids dividing by zero; the rate passed on is in bytes
                        // per second.
                        long elapsed = Math.max(1, System.currentTimeMillis() - began);
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        request.getListener().onProgress(request, total, done, progress, done * 1000 / elapsed);
                    }
                }
            }
        }
    }
}
