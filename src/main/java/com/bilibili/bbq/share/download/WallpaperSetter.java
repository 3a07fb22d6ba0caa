/*
 * Works with a separate live-wallpaper plugin app. It checks that the plugin is installed at a
 * minimum version and installs it from an APK bundled in assets. It downloads a video into a
 * private folder and then points the plugin at that file. The path that cacheVideo reports on
 * success can be passed to applyWallpaper. applyWallpaper records a content URI for the file in
 * WallpaperUriStore and grants the plugin read access to it. It then either sends a command
 * straight to the plugin, when the plugin is already the active wallpaper, or opens the system
 * live-wallpaper screens. The task field allows only one download at a time.
 */
package com.bilibili.bbq.share.download;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.common.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class WallpaperSetter {

    /**
     * Supplies the package manager, the assets, the files directory and the activity launches for
     * every method here.
     */
    private Context context;
    /**
     * Non-null only while a cacheVideo download runs, and reset by each end callback of the
     * listener.
     */
    private DownloadTask task;

    public interface WallpaperCallback {
        void onStart();
        //0-100%
        void onProgress(int progress);
        void onSuccess(String srcPath);
        void onFailure();
        void onError(String errMsg);
    }

    public WallpaperSetter(Context context) {
        this.context = context;
    }

    public boolean isWallpaperPluginInstalled() {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic package info only, which is enough to read the name and the
        // version code.
        List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
        if (pkgList != null && !pkgList.isEmpty()) {
            for (PackageInfo info : pkgList) {
                // The match ignores case and returns at the first hit. A plugin whose version code
                // is below 109 is treated the same as one that is not installed.
                if ("com.bilibili.qing.wallpaperplugin".equalsIgnoreCase(info.packageName)) {
                    return info.versionCode >= 109;
                }
            }
        }
        return false;
    }

    // 将assets中的插件安装包复制到应用私有目录（N 以下安装器只读 file uri，仍用外部存储），然后依次尝试调起安装界面
    public boolean installWallpaperPlugin() {
        File sd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new File(context.getFilesDir(), "wallpaper_video")
                : new File(Environment.getExternalStorageDirectory(), "com.bilibili.qing");
        if (!sd.exists() || !sd.isDirectory()) {
            sd.mkdir();
        }
        File file = new File(sd, "WallpaperPlugin.apk");
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("WallpaperPlugin.apk");
            out = new FileOutputStream(file);
            // Copies in 1 MiB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch(IOException e) {
            e.printStackTrace();
            WallpaperLog.log("ERROR: failed to copy apk file\n");
            WallpaperLog.log(e.toString() + "\n");
            return false;
        } finally {
            // Both streams are closed whether or not the copy failed, including on the early
            // return false.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }

        if (!file.exists()) {
            WallpaperLog.log("ERROR: dest apk file not exist\n");
            return false;
        }
        // Three launch attempts follow in order, and each returns true as soon as startActivity
        // does not throw. True means an installer screen was opened, not that the install
        // finished.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From N on, a file URI cannot be handed to another app, so the APK is shared
                // through the FileProvider authority with a read grant.
                Uri fileProviderUri = FileProvider.getUriForFile(context, "com.bilibili.qing.fileprovider", file);
                intent.setDataAndType(fileProviderUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.fromFile(file));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Below N this targets the system package installer activity by name.
                intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            WallpaperLog.log("ERROR: failed to start intent\n");
            WallpaperLog.log(e.toString() + "\n");
        }

        // Second attempt: a generic view intent with a file URI and the APK type, with no explicit
        // component.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            WallpaperLog.log("ERROR: failed to start intent\n");
            WallpaperLog.log(e.toString() + "\n");
        }

        try {
            // Last attempt: ACTION_INSTALL_PACKAGE, using the provider URI from N on and a file
            // URI below it.
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileProviderUri = FileProvider.getUriForFile(context, "com.bilibili.qing.fileprovider", file);
                intent.setData(fileProviderUri);
            } else {
                intent.setData(Uri.fromFile(file));
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            WallpaperLog.log("ERROR: install failed\n");
            WallpaperLog.log(e.toString() + "\n");
        }
        return false;
    }

    public boolean cacheVideo(String url, WallpaperCallback callback) {
        // Refuses to start a second download while one is running; the running one keeps its
        // callback.
        if (task != null) {
            return false;
        }
        // This is the same folder that installWallpaperPlugin uses for the APK from N on, so
        // emptying it here also deletes a copied APK.
        File dir = new File(context.getFilesDir().getPath() + "/wallpaper_video");
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            if (!dir.isDirectory()) {
                dir.delete();
                dir.mkdir();
            } else {
                for (String fileName : dir.list()) {
                    new File(dir.getPath(), fileName).delete();
                }
            }
        }
        task = new DownloadTask(new DownloadTask.DownloadListener() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    // Progress is passed through unchanged.
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(String filePath) {
                // Cleared before the callback runs, so the callback can start another cacheVideo.
                task = null;
                if (callback != null) {
                    callback.onSuccess(filePath);
                }
            }

            @Override
            public void onError() {
                task = null;
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onCancel(String filePath) {
                task = null;
                if (callback != null) {
                    callback.onError(filePath);
                }
            }
        });
        // The file is always named video.mp4 inside the folder that was just emptied.
        task.execute(url, context.getFilesDir().getPath() + "/wallpaper_video", "video.mp4");
        return true;
    }

    // return values: -1 failed, 1 succeed, 2 started service but not sure
    public int applyWallpaper(String filePath) {
        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            WallpaperLog.log("ERROR: video file not exist\n" + filePath + "\n");
            return -1;
        }
        // Logged before the plugin is notified, so the log records that the file changed but has
        // not been read yet.
        WallpaperLog.log("WARN: video file updated, but not read by wallpaper yet\n" + filePath + "\n");
        // Stores a content URI and a new timestamp in the shared store, then gives the plugin
        // package read permission on that URI.
        WallpaperUriStore.getInstance().setUriFromFile(context, videoFile);
        context.grantUriPermission("com.bilibili.qing.wallpaperplugin", WallpaperUriStore.getInstance().getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);

        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        // When the plugin is already the active live wallpaper, the video is swapped through its
        // content provider with no UI, and the method returns 1.
        if (wallpaperInfo != null && wallpaperInfo.getPackageName().equals("com.bilibili.qing.wallpaperplugin")) {
            try{
                Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.bilibili.qing.wallpaperplugin.wallpapercommand").build();
                Bundle bundle = new Bundle();
                // The bundle carries the URI string and the timestamp, which setUri refreshes on
                // every call.
                bundle.putString("uri", WallpaperUriStore.getInstance().getUri().toString());
                bundle.putLong("timestamp", WallpaperUriStore.getInstance().getTimestamp());
                context.getContentResolver().call(contentUri, "wp_change", null, bundle);
                // The log file is deleted only after the provider call returns without throwing.
                File sharedFile = new File(WallpaperLog.getLogPath());
                if (sharedFile.exists()) {
                    sharedFile.delete();
                }
                return 1;
            } catch (Exception e) {
                WallpaperLog.log("ERROR: change wallpaper method call failed\n");
                WallpaperLog.log(e.toString() + "\n");
                return -1;
            }
        }

        try {
            // When the plugin is not the active wallpaper, this opens the system preview for its
            // service. It returns 2 because the user still has to confirm.
            ComponentName componentName = new ComponentName("com.bilibili.qing.wallpaperplugin", "com.bilibili.qing.wallpaperplugin.LiveWallpaperService");
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            context.startActivity(intent);
            return 2;
        } catch (ActivityNotFoundException e) {
            WallpaperLog.log("WARN: change wallpaper intent failed, try start chooser instead\n");
            WallpaperLog.log(e.toString() + "\n");
        }
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            context.startActivity(intent);
            return 2;
        } catch (ActivityNotFoundException e) {
            WallpaperLog.log("ERROR: start wallpaper chooser failed\n");
            WallpaperLog.log(e.toString() + "\n");
            e.printStackTrace();
            return -1;
        }
    }

    public void cancel() {
        if (task != null) {
            // Does nothing when no download is running.
            task.cancel(false);
        }
    }
}
