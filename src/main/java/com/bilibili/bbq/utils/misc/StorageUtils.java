package com.bilibili.bbq.utils.misc;

import android.os.StatFs;

/**
 * Storage space queries.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Bytes free for the app on the file system holding path; 0 when the path cannot be read.
     */
    public static long getAvailableSize(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
