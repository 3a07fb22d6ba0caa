/*
 * Saves bitmaps as PNG files and decodes image files shrunk toward a requested size, reading the
 * bounds first to choose a sample factor and then decoding again with it.
 */
package com.bilibili.bbq.editor.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ThumbBitmapUtils {

    /**
     * 保存位图到指定的路径
     */
    public static void saveBitmap(Bitmap bmp, String filePath) {
        // A path that cannot be opened is only printed, not thrown, and the stream is closed in
        // finally once it was opened.
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // read only the image size to work out the sample size
        BitmapFactory.decodeFile(pathName, options);
        // Both operands are int, so the division truncates before ceil: a width of 1920 with
        // reqWidth 400 gives 4, and a zero requested size throws ArithmeticException.
        int width = (int) Math.ceil(options.outWidth / reqWidth);
        int height = (int) Math.ceil(options.outHeight / reqHeight);
        // If either ratio is 1 or less, inSampleSize stays unset and the file decodes at full
        // size.
        if (width > 1 && height > 1) {
            if (width > height) {
                options.inSampleSize = width;
            } else {
                options.inSampleSize = height;
            }
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }
}
