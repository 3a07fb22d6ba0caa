/*
 * Deletes download directories that no longer match any known mod entry, running as a ModTask and
 * telling a Handler it is done with message 106. run first turns the entry list into the relative
 * paths pool, pool/resource and pool/resource/version. It then walks every child of the storage
 * root and treats each one as a parent of pool directories. Pool directories with no entry are
 * deleted whole. Inside a known pool, version directories are deleted unless they match an entry
 * or are patch files. The state is 2 while working and 3 when done, including when there is
 * nothing to check.
 */
package com.bilibili.lib.mod;

import android.os.Handler;

import app.common.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理无用的资源版本文件夹.
 */
public class ModDownloadCleanTask extends ModTask {
    private Handler handler;
    private ModStorage store;
    private List<ModEntry> resources;

    /**
     * resources may be null; run then finishes without touching the disk.
     */
    ModDownloadCleanTask(Handler handler, ModStorage store, List<ModEntry> resources) {
        super();
        this.handler = handler;
        this.store = store;
        this.resources = resources;
    }

    @Override
    public void run() {
        if (resources == null) {
            setState(3);
            handler.sendEmptyMessage(106);
            return;
        }
        setState(2);
        try {
            // Paths are joined with File.separator and the version's string form, so they compare
            // equal to the paths cleanPools builds from directory names.
            List<String> validPools = new ArrayList<>();
            List<String> validResources = new ArrayList<>();
            List<String> validResourceVersions = new ArrayList<>();

            for (ModEntry config : resources) {
                String pool = config.getPool();
                if (!validPools.contains(pool)) {
                    validPools.add(pool);
                }
                String resourcePath = pool + File.separator + config.getResource();
                if (!validResources.contains(resourcePath)) {
                    validResources.add(resourcePath);
                }
                String resourceVersionPath = resourcePath + File.separator + config.getVersion();
                if (!validResourceVersions.contains(resourceVersionPath)) {
                    validResourceVersions.add(resourceVersionPath);
                }
            }
            // A missing root or an empty listing leaves everything in place. Any exception while
            // scanning is printed, and the task still ends with message 106.
            File rootDir = store.getRootDir();
            if (rootDir != null) {
                File[] childDirs = rootDir.listFiles();
                if (childDirs != null && childDirs.length > 0) {
                    for (File childDir : childDirs) {
                        cleanPools(childDir, validPools, validResources, validResourceVersions);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(106);
        setState(3);
    }

    private void cleanPools(File parentDir, List<String> validPools, List<String> validResources,
                            List<String> validResourceVersions) {
        // listFiles returns null for a plain file, so non-directories at this level are skipped.
        File[] poolDirs = parentDir.listFiles();
        if (parentDir.isDirectory() && poolDirs != null) {
            for (File poolDir : poolDirs) {
                String poolName = poolDir.getName();
                // Example: with entries only in pool "a", a directory root/x/b is deleted with all
                // its contents.
                if (!validPools.contains(poolName)) {
                    ModLog.warn("ModDownloadCleanTask", "clean pool dir : "
                            + poolDir.getPath());
                    FileUtils2.delete(poolDir);
                } else {
                    File[] resourceDirs = poolDir.listFiles();
                    if (resourceDirs != null) {
                        for (File resourceDir : resourceDirs) {
                            // Resource directories themselves are never deleted here; a resource
                            // with no entry only loses its version subdirectories.
                            String posTag = poolName + File.separator + resourceDir.getName();
                            File[] versionDirs = resourceDir.listFiles();
                            if (versionDirs != null) {
                                // Example: with an entry a/r version 3, root/x/a/r/3 is kept and
                                // root/x/a/r/2 is deleted, unless ModStorage.isPatchFile accepts
                                // the name "2".
                                for (File versionDir : versionDirs) {
                                    // Patch files are kept.
                                    if (!ModStorage.isPatchFile(versionDir.getName())
                                            && !validResourceVersions.contains(posTag + File.separator + versionDir.getName())) {
                                        ModLog.warn("ModDownloadCleanTask", "clean resource version dir : " + versionDir.getPath());
                                        FileUtils2.delete(versionDir);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
