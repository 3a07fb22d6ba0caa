/*
 * Reads a text file from the app's assets into one string, returning null when opening or reading
 * fails.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取Asset下的文件
 */
public class AssetFileReader {
    public static String readAssetFile(Context context, String fileName, String dir) {
        String result = null;
        // The asset path is dir + "/" + fileName, so dir "config" and fileName "a.json" give
        // "config/a.json".
        String path = dir + "/" + fileName;
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(context
                    .getResources().getAssets().open(path));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            // readLine strips line terminators, so the lines are joined with nothing between them;
            // an empty asset yields an empty string, not null.
            while ((line = bufReader.readLine()) != null)
                Result += line;
            result = Result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and asset stream; an error
            // while closing is only logged.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
