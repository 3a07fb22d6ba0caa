package app.common;

import android.content.Context;

import java.io.File;

/**
 * Names the target file after the url's hash inside the target folder, then leaves the transfer
 * to downloadTo.
 */
public abstract class BaseImageDownloader implements ImageDownloader {

    @Override
    public void download(Context context, String url, String targetFileDir, DownloadCallback callback) {
        File dir = new File(targetFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String target = new File(dir, "share_" + Integer.toHexString(url.hashCode()) + ".jpg").getAbsolutePath();
        downloadTo(url, target, callback);
    }

    protected abstract void downloadTo(String url, String target, DownloadCallback callback);
}
