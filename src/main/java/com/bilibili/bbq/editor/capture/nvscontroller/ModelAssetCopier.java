/*
 * Copies bundled assets named with an "assets:/" prefix into a sdkmodels folder on external
 * storage and returns the absolute path of the copy. It returns an empty string when the name
 * lacks the prefix or nothing could be copied. copyAssetDir walks an asset directory recursively
 * and hands each leaf to copyAssetFile, which writes one file.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import app.common.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ModelAssetCopier {
    public static String copyAssetFile(Context context, String assetFile) {
        if (assetFile.startsWith("assets:/")) {
            assetFile = assetFile.replace("assets:/", "");
        } else {
            return "";
        }

        File modelDirFile = new File(Environment.getExternalStorageDirectory(), "com.bilibili.qing/sdkmodels");
        if (!modelDirFile.exists() || !modelDirFile.isDirectory()) {
            modelDirFile.mkdirs();
        }
        File dstFile = new File(modelDirFile, assetFile);
        // An existing destination file is returned as is, without comparing it to the asset, so a
        // file is copied at most once while it stays on disk.
        if (dstFile.exists()) return dstFile.getAbsolutePath();
        if (!dstFile.getParentFile().exists()) dstFile.getParentFile().mkdirs();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetFile);
            out = new FileOutputStream(dstFile);
            int readLen = 0;
            byte[] buffer = new byte[1024 * 1024];
            while ((readLen = in.read(buffer)) > 0) {
                out.write(buffer, 0, readLen);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The output stream is closed before the partial file is deleted.
            IoUtils.closeQuietly(out);
            dstFile.delete();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }

        // After a copy error the partial file is removed, so no path is returned for it.
        if (dstFile.exists()) {
            return dstFile.getAbsolutePath();
        }

        return "";
    }

    public static String copyAssetDir(Context context, String assetDir) {
        String relativeDir;
        if (assetDir.startsWith("assets:/")) {
            relativeDir = assetDir.replace("assets:/", "");
        } else {
            return "";
        }

        AssetManager assets = context.getAssets();
        String[] files;
        try {
            files = assets.list(relativeDir);
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
            return "";
        }
        // An asset path that lists no entries is treated as a file; an empty asset directory also
        // lists nothing, so it goes through copyAssetFile too.
        if (files.length == 0) {
            return copyAssetFile(context, assetDir);
        }
        File modelDirFile = new File(Environment.getExternalStorageDirectory(), "com.bilibili.qing/sdkmodels");
        if (!modelDirFile.exists() || !modelDirFile.isDirectory()) {
            modelDirFile.mkdirs();
        }
        File dstDir = new File(modelDirFile, relativeDir);
        if (!dstDir.exists() || !dstDir.isDirectory()) {
            dstDir.mkdirs();
        }

        for (int i = 0; i < files.length; i++) {
            // The child path keeps the "assets:/" prefix so that the recursive call passes the
            // prefix check.
            String currentPath = assetDir + "/" + files[i];
            copyAssetDir(context, currentPath);
        }

        // The directory path is returned whatever the results of the child copies were.
        return dstDir.getAbsolutePath();
    }
}
