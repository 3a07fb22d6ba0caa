/*
 * Writes a bitmap to the given file path as PNG. It prints the stack trace rather than rethrowing
 * when the file cannot be opened, and it always closes the stream once it has been opened.
 */
package com.bilibili.bbq.editor.submit;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapSaver {

    public static void saveBitmap(Bitmap bitmap, String fileName) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
