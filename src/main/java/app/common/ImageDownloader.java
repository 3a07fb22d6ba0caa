package app.common;

import android.content.Context;

/**
 * Fetches a net image into a local file before it is shared.
 */
public interface ImageDownloader {

    void download(Context context, String url, String targetFileDir, DownloadCallback callback);

    interface DownloadCallback {
        void onStart();

        void onSuccess(String filePath);

        void onFailed(String url);
    }
}
