package app.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.bilibili.lib.mod.ModDownloadCleanTask;
import com.bilibili.lib.mod.ModDownloadRemoteConfigTask;
import com.bilibili.lib.mod.ModEntry;
import com.bilibili.lib.mod.ModTask;
import com.bilibili.lib.mod.LocalConfigTask;
import com.bilibili.lib.mod.RemoteEntryTask;
import com.bilibili.lib.mod.exception.ModException;
import com.bilibili.bbq.utils.misc.FileDigestUtils;
import com.bilibili.bbq.utils.misc.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ModUtils {
    public static String buildUri(String host, String param) {
        return new Uri.Builder()
                .scheme("mod")
                .authority(host)
                .appendPath(param)
                .build().toString();
    }

    /**
     * Creates the request through its no-arg constructor, which is made accessible because the
     * request classes here keep it private. The new instance then fills itself from the URI. Any
     * failure is printed and turned into a null return, including a ModException thrown by
     * parseUri for a URI of the wrong shape.
     */
    public static <T extends ParsableRequest> T createRequest(Uri uri, Class<T> clz) {
        try {
            Constructor<T> constructor = clz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            obj.parseUri(uri);
            return obj;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String taskTag(Class<? extends ModTask> clz) {
        return taskTagWithSuffix(clz, null);
    }

    /**
     * Maps a task class to its tag string. A RemoteEntryTask needs a non-empty suffix, so taskTag
     * throws for it. For the remote config task, a null suffix gives "remote-config-task" and "x"
     * gives "remote-config-task-x". The local config and clean tags ignore the suffix, and any
     * other class throws a RuntimeException.
     */
    public static String taskTagWithSuffix(Class<? extends ModTask> clz, String suffix) {
        String tag;
        if (RemoteEntryTask.class.equals(clz) && !TextUtils.isEmpty(suffix)) {
            tag = "remote-" + suffix;
        } else if (ModDownloadRemoteConfigTask.class.equals(clz)) {
            if (suffix == null) {
                tag = "remote-config-task";
            } else {
                tag = "remote-config-task-" + suffix;
            }
        } else if (LocalConfigTask.class.equals(clz)) {
            tag = "local-config-task";
        } else if (ModDownloadCleanTask.class.equals(clz)) {
            tag = "clean-task";
        } else {
            throw new RuntimeException("invalid task type!!!");
        }
        return tag;
    }

    /**
     * @param file 要删除文件或文件夹
     * @throws ModException 文件删除错误
     */
    public static void deleteFile(File file) throws ModException {
        try {
            FileUtils2.delete(file);
        } catch (Exception e) {
            // Any failure from the delete becomes code 220 carrying only the path; the original
            // cause is dropped.
            throw new ModException(220, file.getPath());
        }
    }

    /**
     * @param src 文件源
     * @param des 文件目的地址
     * @throws ModException
     */
    public static void copyFile(File src, File des) throws ModException {
        try {
            FileHelper.copy(src, des);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ModException(203, e);
        }
    }

    public static void writeStream(InputStream input, File des) throws ModException {
        // A directory target is rejected at the start with code 203, before any attempt to open
        // it.
        if (des.isDirectory()) {
            throw new ModException(203, "invalid file:" + des.getPath());
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(des);
            // input.available() is passed as the buffer size hint. Only the output stream is
            // closed in this method's finally block.
            IoUtils.copy(IoUtils.buffered(input, input.available()), fileOutputStream);

        } catch (IOException e) {
            e.printStackTrace();
            throw new ModException(203, e);
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * @param src 文件源
     * @param des 文件目的地址
     * @throws ModException
     */
    public static void moveFile(File src, File des) throws ModException {
        try {
            FileHelper.move(src, des);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ModException(203, e);
        }
    }

    public static String getFileName(ModEntry entry) {
        String link = entry.getUrl();
        if (!TextUtils.isEmpty(link)) {
            String fileName = Uri.parse(link).getLastPathSegment();
            if (!TextUtils.isEmpty(fileName)) {
                return fileName;
            }
        }

        return null;
    }

    public static void checkFreeSpace(String dir) throws ModException {
        long free = getFreeSpace(dir);
        // The threshold is 20 MiB, which is 20,971,520 bytes. A null dir reads as 0 free bytes, so
        // it always fails with code 224.
        if (free < 20 * 1024 * 1024) {
            throw new ModException(224, "current free space is: " + free);
        }
    }

    /**
     * File.getFreeSpace is tried first. StatFs is used only as a fallback when that call throws,
     * and a failure there becomes code 223.
     */
    private static long getFreeSpace(String dirPath) throws ModException {
        if (dirPath == null) return 0;

        try {
            File dir = new File(dirPath);
            return dir.getFreeSpace();

        } catch (Exception e) {
            try {
                StatFs stat = new StatFs(dirPath);
                // StatFs has no getAvailableBytes before API 18, so block size times available
                // blocks is used instead. Both values are cast to long first so the product cannot
                // overflow an int.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                } else {
                    return stat.getAvailableBytes();
                }
            } catch (Exception e2) {
                throw new ModException(223, e2);
            }
        }
    }

    /**
     * Streams the file through a DigestInputStream, so each read updates the MD5, then returns the
     * digest as hex through FileDigestUtils. Any failure, including a missing file, becomes code
     * 227 with the path.
     */
    public static String computeMd5(File file) throws ModException {
        DigestInputStream stream = null;
        try {
            stream = new DigestInputStream(
                    new FileInputStream(file), MessageDigest.getInstance("MD5"));
            // read all file content
            byte[] buffer = new byte[4096];
            // An empty loop body is enough, because reading alone feeds the digest.
            while (stream.read(buffer) != -1) {
            }

            return FileDigestUtils.toHexString(stream.getMessageDigest().digest());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ModException(227, file.getPath());
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    /**
     * Only opening the file can fail here, with code 225. Once opened, the stream is closed by
     * unzipStream in every case.
     */
    public static void unzipFile(File zip, File desDir) throws ModException {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            unzipStream(in, desDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ModException(225, e);
        }
    }

    /**
     * Extracts every entry under desDir, skipping null names and names containing "../". Code 228
     * is thrown when no entry was handled, so an empty archive or one holding only skipped entries
     * counts as invalid; it is also thrown when a needed directory can't be made. Open failures
     * map to 225 and other I/O errors to 226. Both streams are closed in finally.
     */
    public static void unzipStream(ZipInputStream in, File desDir) throws ModException {
        FileOutputStream out = null;
        try {
            ZipEntry ze = null;
            int bufferSize = 32768;
            byte[] bytes = new byte[bufferSize];
            int bs;
            boolean managedZip = false;
            while ((ze = in.getNextEntry()) != null) {
                String name = ze.getName();
                if (name == null || name.contains("../")) continue;


                if (ze.isDirectory()) {
                    File folder = new File(desDir, name);
                    // A plain file sitting at the folder's path is deleted first, so that mkdirs
                    // can create the folder there.
                    if (!folder.isDirectory()) {
                        folder.delete();
                        boolean flag = folder.mkdirs();
                        if (!flag) {
                            // a failed mkdirs always ends as an invalid zip
                            managedZip = false;
                            break;
                        }
                    }
                } else {
                    File file = new File(desDir, name);
                    File dir = file.getParentFile();
                    // Parent directories are created on demand, because an archive may list a file
                    // before its folder entry, or without one.
                    if (!dir.isDirectory()) {
                        dir.delete();
                        boolean flag = dir.mkdirs();
                        if (!flag) {
                            managedZip = false;
                            break;
                        }
                    }
                    // Existing files are overwritten. out is reassigned for each entry and closed
                    // right after writing, so finally only has to close one left open by an
                    // exception.
                    out = new FileOutputStream(file);
                    while ((bs = in.read(bytes, 0, bufferSize)) != -1)
                        out.write(bytes, 0, bs);

                    out.close();
                    in.closeEntry();
                }

                // Set after each handled entry. It stays false only when nothing was handled or a
                // mkdirs failure broke the loop.
                managedZip = true;
            }

            if (!managedZip) {
                throw new ModException(228, desDir.getPath());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ModException(225, desDir.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ModException(226, desDir.getPath());
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    public interface Task {
        void run();
    }

    /***
     * @param task    任务
     * @param timeout 延迟时间
     */
    public static void runWithDelay(Task task, long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (Exception e) {
        } finally {
            task.run();
        }
    }

    /**
     * A null context counts as offline. Otherwise NetworkUtils2 is asked whether the active
     * network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        return NetworkUtils2.isConnected(NetworkUtils2.getActiveNetworkInfo(context));
    }

    /**
     * A zero denominator gives 0 instead of infinity or NaN. For example, ratio(512, 1024) is 0.5.
     */
    public static float ratio(long up, long down) {
        if (down == 0) return 0f;

        return (float) up / down;
    }
}
