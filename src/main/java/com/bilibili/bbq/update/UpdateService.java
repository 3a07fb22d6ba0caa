package com.bilibili.bbq.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import java.io.File;

import tv.danmaku.android.log.BLog;

/**
 * Downloads the update APK that UpdateHelper offers (the UpdateBean under "EXTRA_UPDATE_INFO")
 * through DownloadHelper, then opens the package installer on the downloaded file and stops.
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateBean bean = intent == null ? null : intent.getParcelableExtra("EXTRA_UPDATE_INFO");
        if (bean == null || bean.download == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        DownloadHelper.getInstance(getApplicationContext()).startDownloading(bean.download, (progress, downloadState, apkLocalPath) -> {
            if (downloadState == DownloadHelper.DOWNLOAD_STATE_SUCESS) {
                File apk = new File(apkLocalPath);
                // From Android N on, a file uri may not leave the app: the installer reads the APK through the file provider.
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
                stopSelf(startId);
            } else if (downloadState != DownloadHelper.DOWNLOAD_STATE_LOADING) {
                BLog.w(TAG, "update download failed: " + downloadState);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DownloadHelper.getInstance(getApplicationContext()).onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
