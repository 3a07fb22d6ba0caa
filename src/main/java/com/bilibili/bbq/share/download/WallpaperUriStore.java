/*
 * Holds, for the whole process, the content URI of the latest wallpaper video and the time it was
 * set. applyWallpaper reads both when it notifies the plugin. getInstance creates the single
 * instance lazily with double-checked locking.
 */
package com.bilibili.bbq.share.download;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 共享信息存储类
 * 这个类用于存放向插件发送壁纸更新请求时需要的一些共享信息
 */
public class WallpaperUriStore {
    /**
     * Volatile so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile WallpaperUriStore instance = null;

    private Uri uri;
    private long timestamp;

    private WallpaperUriStore() {
    }

    public static WallpaperUriStore getInstance() {
        if (instance == null) {
            synchronized (WallpaperUriStore.class) {
                if (instance == null) {
                    instance = new WallpaperUriStore();
                }
            }
        }
        return instance;
    }

    public void setUriFromFile(Context context, File file) {
        if (context != null && file != null) {
            setUri(FileProvider.getUriForFile(context, "com.bilibili.qing.fileprovider", file));
        }
    }

    /**
     * A null URI is ignored, keeping the previous URI and timestamp. Otherwise both are replaced
     * together under the class lock.
     */
    public void setUri(Uri uri) {
        if (uri != null) {
            synchronized (WallpaperUriStore.class) {
                this.uri = uri;
                timestamp = System.currentTimeMillis();
            }
        }
    }

    public Uri getUri() {
        return uri;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
