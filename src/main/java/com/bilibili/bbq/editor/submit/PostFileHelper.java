/*
 * Queues uploads through the shared VideoUploadManager and copies a file into the public
 * DCIM/Camera folder. The copy runs on an AsyncTask worker thread. When it ends, its completion
 * callback on the main thread broadcasts a media scan request for the target file. Callers learn
 * only whether the copy was started, not whether it succeeded.
 */
package com.bilibili.bbq.editor.submit;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;


import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.upload.videoup.ResultListener;
import com.bilibili.bbq.upload.videoup.VideoUploadManager;
import com.bilibili.bbq.utils.misc.FileUtils;
import com.bilibili.bbq.utils.misc.NetworkUtils;

import java.io.File;
import java.io.IOException;

import tv.danmaku.android.log.BLog;

public class PostFileHelper {

    public void upload(Context context, PreUploadRequestBean preUpload,
                              String path, boolean forceUpload, ResultListener listener) {
        // Without a network only a toast is shown, and the listener is not called.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        } else {
            VideoUploadManager manager = VideoUploadManager.getInstance(context);
            int id = 0;
            manager.addToUploadList(preUpload, path, id, forceUpload, listener);
        }
    }

    // 将文件保存到相册
    public boolean saveToCamera(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // 从路径中获取文件名称
        String fileName = path.substring(path.lastIndexOf("/"));
        // fileName keeps its leading slash, so /sdcard/out/v.mp4 gives /v.mp4. A path with no
        // slash makes substring(-1) throw before the try.
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String externalPath = appDir.getAbsolutePath();
        try {
            File sourceFile = new File(path);
            // 目标路径为相册
            File targetFile = new File(externalPath + "/Camera/" + fileName);
            // Requires strictly more free bytes at the DCIM path than the source length; otherwise
            // nothing is copied and false is returned.
            if (FileUtils.availableSpace(externalPath) > sourceFile.length()) {
                new CopyFileTask(() -> notifyMediaScanner(context, targetFile))
                        .execute(new File[]{sourceFile, targetFile});
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // True here means only that the copy task was started.
        return true;
    }

    private static void notifyMediaScanner(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    private static class CopyFileTask extends AsyncTask {
        private OnCompleteListener listener;
        public CopyFileTask(OnCompleteListener listener) {
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return copyFile((File[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishCopy((String) o);
        }

        /**
         * Expects the source file and then the target. Fewer than two files or a null entry skips
         * the copy, and a failed copy is only logged, so the completion callback still fires and
         * the scanner is notified either way. Always returns null.
         */
        protected String copyFile(File... files) {
            if (files.length > 1) {
                File from = files[0];
                File to = files[1];
                if (from != null && to != null) {
                    try {
                        FileUtils.copyFile(from, to);
                        BLog.e("PostTask", "拷贝成功");
                    } catch (IOException e) {
                        BLog.e("PostTask", "拷贝失败");
                    }
                }
            }
            return null;
        }

        protected void finishCopy(String result) {
            super.onPostExecute(result);
            if (listener != null) {
                // 执行回调方法
                listener.onComplete();
                // Cleared after the call so the callback runs at most once per task.
                listener = null;
            }
        }

        public interface OnCompleteListener {
            void onComplete();
        }
    }
}
