/*
 * As a Thread, downloads one url into a target file. It opens an HTTP connection with 15-second
 * connect and read timeouts, refuses any status outside 2xx, copies the body in 8 KB blocks, then
 * calls onSuccess with the target path. Any failure deletes the partly written file and calls
 * onFailed with the url, and the streams and connection are closed either way.
 */
package app.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP download of one image to a file on a worker thread; the callback runs on that thread.
 */
public class ImageDownloadTask extends Thread {

    private final String url;
    private final String target;
    private final ImageDownloader.DownloadCallback callback;

    public ImageDownloadTask(String url, String target, ImageDownloader.DownloadCallback callback) {
        this.url = url;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Integer division groups statuses by hundreds: 204 / 100 = 2 passes, while 304 or 404
            // throws and takes the failure path.
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("http " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(new File(target));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            if (callback != null) {
                callback.onSuccess(target);
            }
        } catch (Exception e) {
            new File(target).delete();
            if (callback != null) {
                callback.onFailed(url);
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
