/*
 * Lays out mod files under the app's private mod_resource directory. The cache, preinstall and
 * patch roots each hold pool/resource/version paths, and a per-resource lock file in the cache
 * tree stores a JSON version history under a file lock. Static helpers pick a density level from
 * the screen and build relative paths, while instances resolve files for one Context.
 * writeEntryState waits for the file lock, but readEntryState gives up when the lock is not free.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bilibili.bbq.utils.misc.FileHelper;
import app.common.IoUtils;
import app.common.ModUtils;

import com.bilibili.lib.mod.exception.ModException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class ModStorage {

    private File cacheDir;
    private File preinstallDir;
    private File patchDir;
    /**
     * These are parallel arrays indexed by densityIndex, which initDirs sets to 0, 1 or 2.
     */
    private static final int[] densityLevels = {1, 2, 3};
    private static final String[] densityDirs = {"hdpi", "xhdpi", "xxhdpi"};
    static int densityIndex = 0;

    static boolean initDirs(Context context) {
        try {
            File root = context.getDir("mod_resource", Context.MODE_PRIVATE);
            // Each call deletes the cache, preinstall and patch trees, so anything stored there
            // earlier is lost.
            ModUtils.deleteFile(new File(root, "cache"));
            ModUtils.deleteFile(new File(root, "preinstall"));
            ModUtils.deleteFile(new File(root, "patch"));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int densityDpi = dm.densityDpi;
            // Buckets densityDpi: up to 240 (DENSITY_HIGH) gives 0, up to 320 (DENSITY_XHIGH)
            // gives 1, and anything above gives 2. For example, 480 dpi gives index 2 and
            // getDensityLevel 3.
            if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                densityIndex = 0;
            } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                densityIndex = 1;
            } else {
                densityIndex = 2;
            }
            return true;
        } catch (ModException mc) {
            // A ModException reports its own code and any other exception reports 222. Both cases
            // return false, leaving densityIndex unchanged if the failure came before it was set.
            ModReportTracker.trackStatusCode(mc.getCode(), mc.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ModReportTracker.trackStatusCode(222, e.getMessage());
        }
        return false;
    }

    static int getSdkVersionCode() {
        // For example, SDK 29 gives 29000.
        return Build.VERSION.SDK_INT * 1000;
    }

    static int getDensityLevel() {
        return densityLevels[densityIndex];
    }

    static String getConfigPath() {
        return "mod" + File.separator + "config.json";
    }

    static String getModPath(String pool,String resource) {
        return "mod" + File.separator + pool + File.separator + resource;
    }

    static boolean isPatchFile(String name) {
        return "_saw2.tt".equals(name);
    }

    ModStorage(Context context) {
        // Only builds File paths; no directory is created here.
        File root = context.getDir("mod_resource", Context.MODE_PRIVATE);
        cacheDir = new File(root, "cache");
        preinstallDir = new File(root, "preinstall");
        patchDir = new File(root, "patch");
    }

    void updateEntryState(ModEntry entry) {
        writeEntryState(entry, entry.getVersion());
    }

    void writeEntryState(ModEntry entry, int version) {
        RandomAccessFile raf = null;
        FileLock lock = null;
        try {
            File verFile = getLockFile(entry.getPool(), entry.getResource());
            File dir = verFile.getParentFile();
            // Creates a sibling marker file, makes sure the resource directory exists, and creates
            // the lock file if it is absent.
            FileHelper.createFile(new File(dir, "_sawv.tt"));
            FileHelper.prepareDir(dir);
            if (!verFile.isFile()) {
                //create placeholder lock file
                FileHelper.createFile(verFile);
            }
            // dir plus this name resolves to the lock file itself, whose whole content is the JSON
            // history.
            raf = new RandomAccessFile(new File(dir, "_saw2.tt"), "rw");
            FileChannel channel = raf.getChannel();
            // lock() blocks until no other process holds the file, so concurrent writers take
            // turns.
            lock = channel.lock();
            long size = channel.size();
            MappedByteBuffer inBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            byte[] buffer = new byte[(int) size];
            inBuffer.get(buffer);
            String oriJson = new String(buffer, "UTF-8");
            // The current history is parsed and the version appended. The file is then truncated
            // to zero and the new JSON written through a READ_WRITE mapping of update.length
            // bytes, which regrows the file.
            ModResourceVersionHistory history = ModResourceVersionHistory.fromJson(oriJson);
            history.pushVersion(version);
            channel.truncate(0);
            String json = ModResourceVersionHistory.toJson(history);
            byte[] update = json.getBytes("UTF-8");
            MappedByteBuffer outBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, update.length);
            outBuffer.put(update);
        } catch (IOException e) {
            // IOExceptions are printed and swallowed; the finally block releases the lock and
            // closes the file.
            e.printStackTrace();
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            IoUtils.closeQuietly(raf);
        }
    }

    ModResourceVersionHistory readEntryState(String pool,String resource) {
        File lockFile = getLockFile(pool, resource);
        // No lock file means no recorded history, so null is returned.
        if (!lockFile.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        FileLock lock = null;
        try {
            File vf = new File(lockFile.getParentFile(), "_saw2.tt");
            raf = new RandomAccessFile(vf, "rw");
            FileChannel channel = raf.getChannel();
            // tryLock returns null instead of waiting when another process holds the lock, and the
            // method then reports no history.
            lock = channel.tryLock();
            if (lock == null) {
                return null;
            }
            long size = channel.size();
            MappedByteBuffer in = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            byte[] buffer = new byte[(int) size];
            in.get(buffer);
            return ModResourceVersionHistory.fromJson(new String(buffer, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            IoUtils.closeQuietly(raf);
        }
        return null;
    }

    boolean hasLockFile(String pool, String resource) {
        return getLockFile(pool, resource).isFile();
    }

    boolean isEntryValid(ModEntry entry) throws ModException {
        // The preinstall path for this version must be a regular file whose MD5 equals getMd5 and
        // whose length equals getFullSize. A ModException from computeMd5 propagates to the
        // caller.
        File file = getPreinstallVersionDir(entry.getPool(), entry.getResource(), entry.getVersion());
        return entry.isValid() && file.isFile()
                && ModUtils.computeMd5(file).equals(entry.getMd5())
                && (file.length() == entry.getFullSize());
    }

    boolean hasEntryFiles(ModEntry entry) {
        return entry.isValid() &&
                hasVersionFiles(entry.getPool(), entry.getResource(), entry.getVersion());
    }

    boolean hasVersionFiles(String pool,String resource,int version) {
        File dir = getCacheVersionDir(pool, resource, version);
        String[] names = dir.list();
        // dir.list() is null when the path is missing or is not a directory, so the result is true
        // only for a directory with at least one entry.
        return dir.isDirectory() && !(names == null || names.length <= 0);
    }

    File getRootDir() {
        return cacheDir.getParentFile();
    }

    private File getLockFile(String pool,String resource) {
        // The lock file sits beside a resource's numbered version directories, e.g.
        // cache/pool/resource/_saw2.tt next to cache/pool/resource/7.
        return new File(cacheDir, pool + File.separator + resource + File.separator + "_saw2.tt");
    }

    File getVersionFile(String pool,String resource,int version,String name) {
        return new File(getCacheVersionDir(pool, resource, version), name);
    }

    File getCacheVersionDir(String pool,String resource,int version) {
        return new File(cacheDir, pool + File.separator + resource + File.separator + version);
    }

    File getPreinstallVersionDir(String pool,String resource,int version) {
        return new File(preinstallDir, pool + File.separator + resource + File.separator + version);
    }

    File getTempDir(String pool,String resource) {
        return new File(preinstallDir,pool + File.separator + resource + File.separator + "temp");
    }

    File getPatchVersionDir(String pool,String resource,int version) {
        return new File(patchDir,pool + File.separator + resource + File.separator + version);
    }

}
