/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder and reports
 * progress to one callback. The first getInstance call builds a shared instance that registers a
 * content observer on the downloads provider and a network listener. Each change notification
 * carrying a download id triggers a status query, which turns byte counts into a percentage and a
 * state constant for the current callback. startDownloading sets that callback and the file name
 * used for reported paths, so reports follow the latest call. onDestroy unregisters both listeners
 * and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.bilibili.bbq.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import app.common.ErrorLogger;
import app.common.NetworkMonitor;

import java.io.File;

@Deprecated
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * Observed for change notifications and also the base of the per-download URIs written in
     * pauseOrContinueDownloading.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * Joined after "bbq" in the enqueue destination, getLocalPath and isFileExist, giving
     * Downloads/bbq/bbq/apk/<name>; all three must build the same path or the existing-file check
     * stops matching.
     */
    private static final String PATH = "/bbq/apk/";

    @SuppressLint("StaticFieldLeak")
    private static DownloadHelper sInstance;

    private final Context mApplicationContext;
    private final DownloadManager mDownloadManager;

    /**
     * Values passed as downloadState; LOADING is reported for every DownloadManager status other
     * than successful or failed.
     */
    public static final int DOWNLOAD_STATE_ERROR = -1;
    public static final int DOWNLOAD_STATE_LOADING = 0;
    public static final int DOWNLOAD_STATE_SUCESS = 1;
    public static final int DOWNLOAD_STATE_NET_ERROR = 2;
    /**
     * Last URL segment from the latest startDownloading; success reports build their path from it,
     * even for a download enqueued by an earlier call.
     */
    private String mApkName;


    public interface OnProcessCallBack {
        /**
         * @param progress       下载进度
         * @param downloadState  下载状态 （下载中0、下载成功1、下载失败-1、网络错误2）
         * @param apkLocalPath   apk下载地址路径
         */
        void onProgressUpdate(int progress, int downloadState, String apkLocalPath);
    }

    /**
     * Observer and listener are live from construction, before any callback is set; status reports
     * are skipped while mCallBack is null.
     */
    private DownloadHelper(Context context) {
        mApplicationContext = context;
        mDownloadManager = (DownloadManager) mApplicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver();
        NetworkMonitor.getInstance().addListener(networkChangedListener);
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadHelper(context);
        }
        return sInstance;
    }

    public void onDestroy() {
        unRegisterReceiver();
        NetworkMonitor.getInstance().removeListener(networkChangedListener);
        sInstance = null;
        mCallBack = null;
    }

    private void registerReceiver() {
        mApplicationContext.getContentResolver()
                .registerContentObserver(CONTENT_URI, true, mDownloadObserver);
    }

    private void unRegisterReceiver() {
        mApplicationContext.getContentResolver().unregisterContentObserver(mDownloadObserver);
    }

    /**
     * 开始下载apk
     *
     * @param url          下载路径
     * @param callBack     进度回调
     * @return 下载任务id，未开始下载时为-1
     */
    public long startDownloading(String url, OnProcessCallBack callBack) {
        mCallBack = callBack;
        mApkName = url.substring(url.lastIndexOf("/") + 1, url.length());
        // A file of the same name already on disk counts as downloaded: success at 100 is reported
        // and -1 returned, so there is no id to pause or cancel.
        if (isFileExist(mApkName)) {
            if(mCallBack != null) {
                mCallBack.onProgressUpdate(100, DOWNLOAD_STATE_SUCESS,getLocalPath(mApkName));
            }
            return -1;
        }
        if(TextUtils.isEmpty(url)) {
            if(mCallBack != null) {
                mCallBack.onProgressUpdate(-1, DOWNLOAD_STATE_ERROR,getLocalPath(mApkName));
            }
            return -1;
        }
        Uri downloadUri = Uri.parse(url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(mApkName);
        request.setMimeType("application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "bbq" + PATH + "" + mApkName);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();

        // The returned id is what observer notifications carry and what the pause and cancel
        // methods expect.
        return mDownloadManager.enqueue(request);
    }

    /**
     * Returns the DownloadManager status, or -1 when no row matches; it also reports that status
     * to the callback, so every caller triggers a report.
     */
    private int queryDownloadStatusById(long downLoadId) {
        int downloadState = -1;
        Cursor c = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downLoadId);
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                downloadState = c.getInt(columnIndex);
                // Progress is currentBytes * 100 / bytesTotal in long arithmetic, e.g. 2,500,000
                // of 10,000,000 bytes gives 25.
                long bytesTotal = c
                        .getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long currentBytes = c
                        .getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // 当下载时total为 -1 ，只能返回0，所以这样处理

                int progress = (bytesTotal == -1 && currentBytes > 0 ? 100
                        : (int) (currentBytes * 100 / bytesTotal));
                Log.d(TAG, "progress:" + progress);
                if (mCallBack != null) {
                    // Successful maps to success with the local path, failed to error with -1 and
                    // a null path, and pending, running or paused to loading.
                    if(downloadState == DownloadManager.STATUS_SUCCESSFUL) {
                        mCallBack.onProgressUpdate(progress, DOWNLOAD_STATE_SUCESS,getLocalPath(mApkName));
                    }else if(downloadState == DownloadManager.STATUS_FAILED) {
                        mCallBack.onProgressUpdate(-1, DOWNLOAD_STATE_ERROR,null);
                    }else {
                        mCallBack.onProgressUpdate(progress, DOWNLOAD_STATE_LOADING,null);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading is logged and reported as error; the return value keeps
            // whatever status was read before it.
            ErrorLogger.log(e);
            mCallBack.onProgressUpdate(-1, DOWNLOAD_STATE_ERROR,null);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return downloadState;
    }

    /**
     *获取apk下载路径
     **/
    private String getLocalPath(String apkName) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "bbq" + PATH + apkName;
    }

    /**
     *判断文件是否存在
     **/
    private boolean isFileExist(String apkName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "bbq" + PATH + apkName);
        Log.d(TAG, "file.exists():" + file.exists());
        return file.exists();
    }

    /**
     *下载中则暂停，已暂停则继续
     **/
    public void pauseOrContinueDownloading(long downLoadId) {
        final int downloadStatus = queryDownloadStatusById(downLoadId);
        if (downloadStatus == DownloadManager.STATUS_RUNNING
                || downloadStatus == DownloadManager.STATUS_PAUSED) {
            try {
                final Uri contentUri = ContentUris.withAppendedId(CONTENT_URI, downLoadId);
                final ContentValues contentValues = new ContentValues();
                final boolean isRunning = downloadStatus == DownloadManager.STATUS_RUNNING;
                // Writes a raw status value straight into the provider row, one value when running
                // and the other when paused.
                contentValues.put(DownloadManager.COLUMN_STATUS, isRunning ? 193 : 192);
                mApplicationContext.getContentResolver().update(contentUri, contentValues, null,
                        null);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * 取消当前下载
     **/
    public void cancelDownload(long downLoadId) {
        if (downLoadId != -1) {
            mDownloadManager.remove(downLoadId);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this instance, so
     * onChange runs on that thread.
     */
    private final ContentObserver mDownloadObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            long downLoadId = -1;
            try {
                // parseId reads the last path segment; a notification without a numeric id yields
                // -1 or throws, and is ignored.
                downLoadId = ContentUris.parseId(uri);
            } catch (Exception e) {
                ErrorLogger.log(e);
                Log.d(TAG, "e:"+e.toString());
            }
            if (-1 == downLoadId) {
                return;
            }
            // Any changed id is queried, not only the latest one enqueued, and its result goes to
            // the current callback.
            queryDownloadStatusById(downLoadId);
        }
    };

    private OnProcessCallBack mCallBack;

    private final NetworkMonitor.Listener networkChangedListener = new NetworkMonitor.Listener() {
        @Override
        public void onChanged(int type) {
            // Any change that leaves no connection reports NET_ERROR with progress -1, whether or
            // not a download is in progress.
            if (!NetworkMonitor.getInstance().isConnected()) {
                if (mCallBack != null) {
                    mCallBack.onProgressUpdate(-1, DOWNLOAD_STATE_NET_ERROR,null);
                }
            }
        }
    };
}
