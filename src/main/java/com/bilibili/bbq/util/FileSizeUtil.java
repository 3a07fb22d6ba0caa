/*
 * Measures a file, or a directory summed recursively over all its files, and returns the size in
 * bytes, KB, MB or GB rounded to two decimals. getFileSize picks the file or directory route and
 * treats a missing path or any exception as 0. formatSize then divides by the matching power of
 * 1024.
 */
package com.bilibili.bbq.util;

import android.util.Log;

import app.common.ErrorLogger;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 获取文件或文件夹大小
 */
public class FileSizeUtil {
    /**
     * getType gives 1 to 4, the int codes that getFileSize's sizeType parameter and formatSize's
     * switch expect.
     */
    public enum sizeType {
        B(1), KB(2), MB(3), GB(4);

        int type;

        sizeType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 获取文件指定文件的指定单位的大小
     *
     * @param filePath 文件路径
     * @param sizeType 获取大小的类型
     * @return double值的大小
     */
    public static double getFileSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (!file.exists()) {
                blockSize = 0;
            } else {
                if (file.isDirectory()) {
                    blockSize = getDirectorySize(file);
                } else {
                    blockSize = getFileLength(file);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the size becomes 0.
            Log.e("获取文件大小", "start ==" );
            ErrorLogger.log(e);
            Log.e("获取文件大小", "end ==" );
            blockSize = 0;
        }
        return formatSize(blockSize, sizeType);
    }

    private static long getFileLength(File fileLength) throws Exception {
        return (fileLength != null && fileLength.exists()) ? fileLength.length() : 0;
    }

    private static long getDirectorySize(File directory) throws Exception {
        long sizes = 0;
        File[] fileList = directory.listFiles();
        // listFiles returns null for an unreadable directory, which counts as 0.
        if (fileList == null) {
            return 0;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                sizes += getDirectorySize(fileList[i]);
            } else {
                sizes += getFileLength(fileList[i]);
            }
        }
        return sizes;
    }

    /**
     * E.g. 1536 bytes with type 2 is 1.5, formatted "1.50" and parsed to 1.5; 1,000,000 bytes with
     * type 3 is about 0.954, formatted ".95" and parsed to 0.95.
     */
    private static double formatSize(long fileS, int sizeType) {
        // Locale.US keeps '.' as decimal separator so Double.valueOf can parse the result
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSizeLong = 0;
        switch (sizeType) {
            case 1:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case 2:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case 3:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case 4:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            // Any other type code returns 0.
            default:
                break;
        }
        return fileSizeLong;
    }
}
