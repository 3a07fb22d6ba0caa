/*
 * Deletes a file or a whole folder tree depth-first, and writes or reads a file's full contents as
 * UTF-8 text, making any missing parent folders before a write.
 */
package app.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small file helpers: delete a file or a whole folder, write and read UTF-8 text.
 */
public final class FileUtils2 {
    /**
     * Children go first because a folder deletes only when empty; a child that fails is ignored,
     * and the result is only whether this file itself went away.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static void write(File file, CharSequence text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
