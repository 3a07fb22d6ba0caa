/*
 * Reads whole text files and assets as UTF-8 strings and unpacks zip packages into a folder. Each
 * public method catches an IOException, logs it, and returns null or false. readAll is the shared
 * loop that buffers a stream fully before decoding it.
 */
package com.bilibili.mediautils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tv.danmaku.android.log.BLog;

/** File helpers of the media pipeline: text files, assets and effect packages. */
public final class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String ASSET_PREFIX = "assets:/";

    private FileUtils() {
    }

    /** The file's text, or null if it can't be read. */
    public static String readStringFromFile(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            BLog.e(TAG, "read " + path + " failed: " + e);
            return null;
        }
    }

    /** The text of an asset; a leading "assets:/" of the path is dropped. Null if it can't be read. */
    public static String readStringFromAsset(String path, AssetManager assets) {
        if (path == null || assets == null) {
            return null;
        }
        // Example: "assets:/shaders/a.glsl" opens "shaders/a.glsl", while a path without the
        // prefix is passed as it is.
        String name = path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : path;
        try (InputStream in = assets.open(name)) {
            return readAll(in);
        } catch (IOException e) {
            BLog.e(TAG, "read asset " + name + " failed: " + e);
            return null;
        }
    }

    /** Unpacks the zip file into the folder; false if it can't. Entries leaving the folder are refused. */
    public static boolean unzip(String zipPath, String targetDir) {
        File target = new File(targetDir);
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator makes the prefix test exact: with root "/a/fx/", an entry
            // that resolves to "/a/fx2/b" does not pass.
            String root = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // Canonical paths resolve ".." and links, so an entry such as "../x" ends outside
                // root and the whole unzip returns false. Files written before that entry stay on
                // disk.
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may list a file before its directory entry, or without one, so the parent
                // folder is made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // zin.read returns -1 at the end of the current entry, not of the archive, so
                    // this loop copies exactly one entry.
                    while ((n = zin.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            BLog.e(TAG, "unzip " + zipPath + " failed: " + e);
            return false;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
