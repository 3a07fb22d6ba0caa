/*
 * Downloads one URL to a file on a background thread and reports start, percentage progress and
 * the outcome to an optional listener on the main thread. The task runs with a source URL, a
 * target directory and an optional file name. doInBackground fetches through the shared HTTP
 * client, and copyStream writes the body while publishing byte counts. The resulting path, or
 * null, then goes to onPostExecute or onCancelled, and only a non-empty path counts as success.
 */
package com.bilibili.bbq.share.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.HttpClientProvider;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class DownloadTask extends AsyncTask<String, Long, String> {
    public interface DownloadListener {
        void onStart();
        void onProgress(int progress);
        void onSuccess(String downloadPath);
        void onError();
        void onCancel(String downloadPath);
    }

    private DownloadListener listener;

    public DownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onPostExecute(String downloadPath) {
        notifyResult(downloadPath);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        notifyProgress(values);
    }

    @Override
    protected void onCancelled(String downloadPath) {
        notifyCancelled(downloadPath);
    }

    /**
     * A null path counts as failure and reaches onError. It comes from too few arguments, an
     * unsuccessful or bodiless response, or an IOException.
     */
    protected void notifyResult(String downloadPath) {
        super.onPostExecute(downloadPath);
        if (listener != null) {
            if (!TextUtils.isEmpty(downloadPath)) {
                listener.onSuccess(downloadPath);
            } else {
                listener.onError();
            }
        }
    }

    protected void notifyProgress(Long... values) {
        super.onProgressUpdate(values);
        // Percentage from the two published longs: 512 of 2048 bytes gives 25. A total that is not
        // positive (unknown length) reports nothing.
        if (values[1] <= 0) {
            return;
        }
        int progress = (int) (values[0] * 100 / values[1]);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * AsyncTask passes doInBackground's result here when the task is cancelled. copyStream stops
     * early but the path is still returned, so the listener gets the path of the partly written
     * file.
     */
    protected void notifyCancelled(String downloadPath) {
        super.onCancelled(downloadPath);
        if (listener != null) {
            listener.onCancel(downloadPath);
        }
    }

    @Override
    protected String doInBackground(String... inputParams) {
        // The URL and the directory are required; with fewer arguments no request is made.
        if (inputParams == null || inputParams.length < 2) {
            return null;
        }

        String srcUrl = inputParams[0];
        String saveDir = inputParams[1];
        // Without a third argument the name is the text after the last slash, so a URL ending in
        // /clips/v.mp4 saves as v.mp4.
        String fileName = inputParams.length > 2 ? inputParams[2] : srcUrl.substring(srcUrl.lastIndexOf("/") + 1);
        File file = new File(saveDir, fileName);

        Call imageCall = HttpClientProvider.getClient().newCall(new Request.Builder().url(srcUrl).build());
        if (imageCall != null) {
            Response response = null;
            FileOutputStream out = null;
            try {
                response = imageCall.execute();
                ResponseBody body;
                if (response == null || !response.isSuccessful() || (body = response.body()) == null) {
                    return null;
                }
                long contentLen = body.contentLength();
                InputStream ins = body.byteStream();

                out = new FileOutputStream(file);
                copyStream(ins, out, contentLen);

                return file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    response.close();
                }
            }
        }
        return null;
    }

    private void copyStream(InputStream in, OutputStream out, long contentLen) throws IOException {
        int bytesReaded;
        byte[] buffer = new byte[1024 * 1024];

        long curBytes = 0;
        // Reads up to one MiB at a time. The cancellation check runs after a read, so the chunk
        // just read is not written.
        while ((bytesReaded = in.read(buffer)) > 0) {
            if (isCancelled()) {
                break;
            }
            out.write(buffer, 0, bytesReaded);
            curBytes += bytesReaded;
            // OkHttp reports the length as -1 when it is unknown, and notifyProgress then skips
            // the update.
            publishProgress(curBytes, contentLen);
        }
        out.flush();
    }
}
