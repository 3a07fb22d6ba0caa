/*
 * Installs mod resources bundled as app assets into the mod cache. run reads a JSON list of
 * entries from the config asset. It matches each entry by id against a snapshot of cached entries.
 * Each entry newer than its cached copy is copied or unzipped into its cache version directory,
 * stored, and announced with message 114. The first failure ends the loop. Every path then goes
 * through notifyResult, which posts message 116 with the ids handled so far, moves the task to
 * state 3 and reports the batch.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.common.FileUtils2;
import app.common.IoUtils;
import app.common.ModResourceJson;
import app.common.ModUtils;
import app.common.StringBuilderWriter;

import com.alibaba.fastjson.JSONArray;
import com.bilibili.lib.mod.exception.ModException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class LocalConfigTask extends ModTask {
    private Context context;
    private ModStorage storage;
    private List<ModEntry> localEntries;
    private ModCacheAccessor entryStore;
    private Handler handler;

    LocalConfigTask(Context context, ModStorage storage, ModCacheAccessor entryStore, Handler handler) {
        this.context = context;
        this.storage = storage;
        // The cached entries are read only here, so run compares against the store as it stood
        // when the task was built, not as it is when run starts.
        this.localEntries = entryStore.listByType(null);
        this.entryStore = entryStore;
        this.handler = handler;
    }

    @Override
    public void run() {
        // State 2 marks the work as started; notifyResult sets state 3 on both the success and the
        // failure path.
        setState(2);
        List<ModEntry> localConfig = null;
        ArrayList<String> resourceList = null;
        try {
            localConfig = loadLocalConfig(ModStorage.getConfigPath());
            if (localConfig != null) {
                for (ModEntry entry : localConfig) {
                    String id = entry.getId();
                    ModEntry local = null;
                    // Linear search by id; when nothing matches, local stays null and extractEntry
                    // extracts the entry unconditionally.
                    for (ModEntry e : localEntries) {
                        if (e.getId().equals(id)) {
                            local = e;
                            break;
                        }
                    }
                    // A throw here skips the add below, so the failing id never appears in
                    // resourceList, and later entries are never processed.
                    extractEntry(entry, local);
                    if (resourceList == null) {
                        resourceList = new ArrayList<>();
                    }
                    // Ids are added even for entries extractEntry skipped as up to date, so the
                    // list names every config entry processed without error, not only those
                    // written.
                    resourceList.add(id);
                }
                ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource finish !");
            } else {
                ModLog.warn("ModDownloadLocalConfigTask", "there is no local config, no problem");
            }
            // A missing or empty config still reports code 0, with a null id list in the bundle.
            notifyResult(localConfig, resourceList, 0, null);
        } catch (Exception e) {
            // Codes 240 to 243 from the helpers pass through unchanged; any other exception is
            // reported as -1.
            if (e instanceof ModException) {
                int code = ((ModException) e).getCode();
                ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource failed, code: " + code);
                notifyResult(localConfig, resourceList, code, e);
            } else {
                ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource failed, but not expected \n" +
                        e.getMessage());
                notifyResult(localConfig, resourceList, -1, e);
            }
        }
    }

    /**
     * Posts message 116 before setting state 3 and tracking, so the handler may see the result
     * while the task is still in state 2.
     */
    private void notifyResult(List<ModEntry> localConfig, ArrayList<String> resourceList, int error, Exception e) {
        Message message = Message.obtain(handler, 116);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("bundle_list", resourceList);
        message.setData(bundle);
        message.sendToTarget();
        setState(3);
        ModReportTracker.trackBatchUpdate(error, e, localConfig, resourceList);
    }

    /**
     * Despite the name, this is also the per-entry success signal: extractEntry calls it with code
     * 0 after storing an entry.
     */
    private void notifyError(int error, String pool, String resource) {
        Message message = Message.obtain(handler, 114);
        Bundle bundle = new Bundle();
        bundle.putString("bundle_mod_pool", pool);
        bundle.putString("bundle_mod_resource", resource);
        bundle.putInt("bundle_error_code", error);
        message.setData(bundle);
        message.sendToTarget();
    }

    private List<ModEntry> loadLocalConfig(String config) throws ModException {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(config));
            StringBuilderWriter sw = new StringBuilderWriter();
            // If IoUtils.copy reports nothing copied, the method returns null, which run treats
            // the same as having no config; any failure while opening, reading or parsing becomes
            // code 240.
            if (IoUtils.copy(isr, sw) > 0) {
                return ModResourceJson.parseResourceList(JSONArray.parseArray(sw.toString()));
            }
        } catch (Exception e) {
            throw new ModException(240, e);
        } finally {
            IoUtils.closeQuietly(isr);
        }
        return null;
    }

    private void extractEntry(ModEntry entry, ModEntry local) throws ModException {
        try {
            if (!entry.isValid()) {
                throw new ModException(241, "invalid local mod entry");
            }
            // don't need update at all.
            if (local != null && local.getVersion() >= entry.getVersion()) {
                // Equal versions also skip: cached version 3 against asset version 3 leaves the
                // cache untouched.
                ModLog.warn("ModDownloadLocalConfigTask", "don't need to extract local mod resource: " + entry.getId
                        () + "/" +
                        entry.getVersion());
                return;
            }
            // extract local mod resources.
            String pool = entry.getPool();
            String resource = entry.getResource();
            entry.setTotalMd5(ModUtils.getFileName(entry));
            String path = ModStorage.getModPath(pool, resource);
            // The asset is written under the version directory; its parent is handed to
            // ModUtils.deleteFile and then checked for free space before anything is written.
            File version = storage.getCacheVersionDir(pool, resource, entry.getVersion());
            File parent = version.getParentFile();
            ModUtils.deleteFile(parent);
            ModUtils.checkFreeSpace(parent.getPath());
            boolean isUnzip = entry.isUnzip();
            // Unzip entries treat the asset at path as a zip archive that is extracted into the
            // version directory; other entries become a single file named by getDisplayName inside
            // it.
            if (isUnzip) {
                unzipAsset(version, storage.getTempDir(pool, resource), path);
            } else {
                copyAsset(new File(version, entry.getDisplayName()), path);
            }
            // put to cache.
            entryStore.put(entry);
            // Sent only after entryStore.put succeeds, so the handler hears code 0 only for
            // entries already stored.
            notifyError(0, pool, resource);
            ModLog.info("ModDownloadLocalConfigTask", "extract local mod resource success: " + entry.getId() + "/" +
                    entry.getVersion() + ", is unzip: " + isUnzip);
        } catch (Exception e) {
            // Any non-ModException is wrapped as 243; empty pool or resource names become "none"
            // in the message, and the exception is rethrown to stop run's loop.
            if (!(e instanceof ModException)) {
                e = new ModException(243, e);
            }
            String pool = entry.getPool();
            if (TextUtils.isEmpty(pool)) {
                pool = "none";
            }
            String resource = entry.getResource();
            if (TextUtils.isEmpty(resource)) {
                resource = "none";
            }
            notifyError(((ModException) e).getCode(), pool, resource);
            throw (ModException) e;
        }
    }

    private void unzipAsset(File version, File temp, String config) throws ModException {
        ZipInputStream zis = null;
        try {
            // The version and temp locations are cleared first, the asset is extracted into temp,
            // and only then is it copied into version. IOException becomes 242.
            FileUtils2.delete(version);
            FileUtils2.delete(temp);
            ModUtils.deleteFile(temp);
            zis = new ZipInputStream(context.getAssets().open(config));
            ModUtils.unzipStream(zis, temp);
            ModUtils.copyFile(temp, version);
        } catch (IOException e) {
            throw new ModException(242, e.getMessage());
        } finally {
            IoUtils.closeQuietly(zis);
        }
    }

    /**
     * Here version is the destination file itself, not a directory; its parent is passed to
     * ModUtils.deleteFile before the asset stream is written.
     */
    private void copyAsset(File version, String config) throws ModException {
        try {
            FileUtils2.delete(version);
            ModUtils.deleteFile(version.getParentFile());
            ModUtils.writeStream(context.getAssets().open(config), version);
        } catch (IOException e) {
            throw new ModException(242, e.getMessage());
        }
    }
}
