package com.bilibili.bbq.utils.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileHelper {

    private FileHelper() {
    }

    /**
     * Copies src over dest, creating or truncating dest.
     */
    public static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Copies a file, or a folder with everything in it, over dest.
     */
    public static void copy(File src, File dest) throws IOException {
        File[] children = src.listFiles();
        if (children == null) {
            File parent = dest.getParentFile();
            if (parent != null) {
                prepareDir(parent);
            }
            copyFile(src, dest);
            return;
        }
        prepareDir(dest);
        for (File child : children) {
            copy(child, new File(dest, child.getName()));
        }
    }

    /**
     * Creates an empty file, and its folders, when it does not exist yet.
     */
    public static void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            prepareDir(parent);
        }
        if (!file.exists() && !file.createNewFile() && !file.exists()) {
            throw new IOException("cannot create " + file);
        }
    }

    public static void prepareDir(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create folder " + dir);
        }
    }

    /**
     * Renames src to dest; across file systems it copies and deletes src.
     */
    public static void move(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null) {
            prepareDir(parent);
        }
        if (!src.renameTo(dest)) {
            copyFile(src, dest);
            if (!src.delete()) {
                throw new IOException("cannot delete " + src);
            }
        }
    }
}
