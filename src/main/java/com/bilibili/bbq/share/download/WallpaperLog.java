/*
 * Writes text to a log file named wallpaper.log in a fixed folder on external storage, and exposes
 * that file's path and File. writeLog creates the folder and the file when missing, and catches
 * and ignores exceptions from creating, opening and writing the file.
 */
package com.bilibili.bbq.share.download;

import android.os.Environment;

import app.common.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WallpaperLog {

    public static void log(String log) {
        writeLog(log, true);
    }

    /**
     * The stream is always opened in append mode. The flag only decides whether a yyyy-MM-dd
     * HH:mm:ss.SSS timestamp and a colon go before the text. No newline is added, so entries run
     * together unless the text ends with one.
     */
    public static void writeLog(String log, Boolean append) {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "com.bilibili.qing");
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdir();
        }

        OutputStream out = null;
        try {
            File logFile = new File(folder, "wallpaper.log");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            out = new FileOutputStream(logFile, true);
            if (append) {
                StringBuilder sb = new StringBuilder().append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    .format(new Date())).append(": ");
                out.write(sb.toString().getBytes());
            }
            out.write(log.getBytes());
        } catch (Exception e) {

        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static String getLogPath() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "com.bilibili.qing", "wallpaper.log").getAbsolutePath();
    }

    public static File getLogFile() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "com.bilibili.qing", "wallpaper.log");
    }
}
