package com.bilibili.bbq.utils.misc;

import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * Free space of a folder's volume, and file copies.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Bytes available to the app on the volume holding path; 0 when path can't be read. */
    public static long availableSpace(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        FileHelper.copyFile(src, dest);
    }
}
