/*
 * Measures the byte size of a file, or of a directory by summing every file beneath it
 * recursively, and converts it to B, KB, MB or GB rounded to two decimals. getFileSize picks file
 * or directory measuring, then hands the byte total to formatSize. The switch codes 1 to 4 in
 * formatSize match the getType values of the sizeType constants.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {

    /**
     * Unit codes for getFileSize; each constant's type is the int that getFileSize expects.
     */
    public enum sizeType{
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
     * @param filePath 文件路径
     * @param sizeType 转换的大小（B,KB,MB,GB）
     * @return double值的大小
     */
    public static double getFileSize(String filePath, int sizeType){

        File file = new File(filePath);

        long blockSize = 0;
        try {
            // A missing path leaves the size at 0, and any exception while measuring is logged and
            // also yields 0.
            if(file.exists()){
                if(file.isDirectory()){
                    blockSize = getDirectorySize(file);
                }else{
                    blockSize = getFileLength(file);
                }
            }

        } catch (Exception e) {
            Log.e("获取文件大小", "start ==");
            e.printStackTrace();
            Log.e("获取文件大小", "end ==");
        }

        return formatSize(blockSize, sizeType);

    }


    /**
     * 获取文件的大小
     */
    private static long getFileLength(File file) throws Exception {

        long size = 0;
        if (file != null && file.exists()) {

            size = file.length();
            return size;

        } else {
            return 0;
        }

    }



    /**
     * 获取文件夹大小
     */
    private static long getDirectorySize(File file) throws Exception {

        long size = 0;

        File flist[] = file.listFiles();
        // listFiles returns null when the directory can't be listed, which is counted as size 0.
        if (flist == null) {
            return 0;
        }
        for (int i = 0; i < flist.length; i++) {

            //如果是文件夹也要递归计算大小
            if (flist[i].isDirectory()) {

                size = size + getDirectorySize(flist[i]);

            } else {
                size = size + getFileLength(flist[i]);
            }

        }

        return size;

    }



    /**
     * 格式化单位，保留两位小数
     * @param size 待转换
     * @param sb 一定要指定其值
     */
    private static double formatSize(long  size,int sb) {

        // US symbols force a dot as the decimal separator, so Double.valueOf can parse the
        // formatted text whatever the default locale is.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

        double blockSize = 0.0;

        switch (sb) {

            case 1:
                blockSize = Double.valueOf(df.format((double) size));
                break;

            case 2:
                // Divides by 1024, 1024² or 1024³; for example, 1536 bytes as KB is 1.5, formatted
                // as "1.50" and parsed back to 1.5.
                blockSize = Double.valueOf(df.format((double) size  / (1 << 10)));
                break;

            case 3:
                blockSize = Double.valueOf(df.format((double) size  / (1 << 20)));
                break;

            case 4:
                blockSize = Double.valueOf(df.format((double) size  / (1 << 30)));
                break;

            // Any code outside 1 to 4 returns 0.0 regardless of size.
            default:
                break;
        }
        return blockSize;
    }

}
