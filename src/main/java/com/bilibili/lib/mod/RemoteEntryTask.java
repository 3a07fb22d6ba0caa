/*
 * Downloads one remote mod entry and installs it into the cache, reporting progress and the
 * outcome through the handler. run posts a start message (108 at progress 0). It then asks
 * resolveRemoteEntry for usable metadata, fetching from the server when needed. It chooses between
 * doing nothing (abandoned or already current), a full download, and a patch download merged
 * against the local copy. Both downloaders write into a staging file, verify it and then move or
 * unzip it into the cache version location. checkInterrupted runs between stages. run stores the
 * entry only after that succeeds, and the final message 104 carries the result code.
 */
package com.bilibili.lib.mod;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.common.FileUtils2;
import app.common.IoUtils;
import app.common.ModHttp;
import app.common.ModResourceJson;
import app.common.ModUtils;
import app.common.PatchUtils;
import app.common.ResponseParser;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.commons.ObjectUtils;
import com.bilibili.lib.mod.exception.ModException;
import com.bilibili.okretro.ApiServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RemoteEntryTask extends ModTask {
    private ModEntry localEntry;
    private ModEntry remoteEntry;
    private String entryKey;
    private Handler handler;
    private ModStorage storage;
    private ModCacheAccessor entryCallback;

    RemoteEntryTask(Handler handler,
                    String key,
                    ModCacheAccessor entryStore,
                    ModStorage storage,
                    ModEntry localEntry,
                    ModEntry entry) {
        this.handler = handler;
        this.entryKey = key;
        // Later steps call setTotalMd5 and setFullSize on remoteEntry, so the task works on
        // whatever ObjectUtils.clone returns rather than on the arguments directly.
        this.localEntry = ObjectUtils.clone(localEntry);
        this.remoteEntry = ObjectUtils.clone(entry);
        this.entryCallback = entryStore;
        this.storage = storage;
    }

    void setRemoteEntry(ModEntry entry) {
        this.remoteEntry = ObjectUtils.clone(entry);
    }

    @Override
    public void run() {
        String pool = remoteEntry.getPool();
        String resource = remoteEntry.getResource();
        // result stays -1 for unexpected exceptions, because only the ModException catch assigns
        // it; the abandoned and up-to-date branches both end with 0.
        int result = -1;
        try {
            notifyStart(pool, resource);
            // The resolved entry replaces the field, so the validity and version checks below use
            // server data whenever a fetch happened.
            remoteEntry = resolveRemoteEntry(localEntry, remoteEntry);
            if (remoteEntry == null) {
                ModLog.error("ModDownloadEntryTask", "remote entry not found: " + entryKey);
                throw new ModException(210, ModUtils.buildUri(pool, resource));
            }
            if (!remoteEntry.isValid()) {
                // The abandon names come from resolveRemoteEntry's -404 case. An invalid entry
                // carrying both names is only logged and ends with result 0; any other invalid
                // entry fails with 204.
                if (!"abandon_pool_name".equals(remoteEntry.getPool()) || !
                        "abandon_mod_name".equals(remoteEntry.getResource())) {
                    // the remote entry is invalid.
                    ModLog.error("ModDownloadEntryTask", "remote entry update failed: " + entryKey);
                    throw new ModException(204, remoteEntry.toString());
                } else {
                    ModLog.error("ModDownloadEntryTask", "remote entry has been abandoned: " + entryKey);
                }
            } else if (localEntry != null && localEntry.getVersion() >= remoteEntry
                    .getVersion()) {
                // don't need update at all.
                ModLog.warn("ModDownloadEntryTask", "remote entry don't need to update: " + entryKey);
            } else {
                // download resources.
                Downloader downloader;
                // The patch route needs both a local entry and the increment flag; otherwise the
                // full file is downloaded even when a local copy exists.
                if (localEntry != null && remoteEntry.isIncrement()) {
                    downloader = new IncrementalDownloader(this, localEntry, remoteEntry, storage, handler);
                } else {
                    downloader = new NormalDownloader(this, remoteEntry, storage, handler);
                }
                downloader.download();
                // Reached only if download returned without throwing, so the store never receives
                // an entry whose files failed verification.
                entryCallback.put(remoteEntry);
                ModReportTracker.trackUpdateResult(pool, resource, remoteEntry.getType());
                ModLog.info("ModDownloadEntryTask", "remote entry update success (" + downloader.getName() + ") :"
                        + entryKey + "/" + remoteEntry.getVersion());
            }
            result = 0;
        } catch (ModException e) {
            result = e.getCode();
            ModLog.error("ModDownloadEntryTask", "remote entry download failed(" + entryKey + "), code: " + e.getCode());
            ModReportTracker.trackUpdateFailed(pool, resource, e.getCode(), e.getMessage());
        } catch (Exception e) {
            ModLog.error("ModDownloadEntryTask", "remote entry download failed(" + entryKey + ") but not excepted");
            ModReportTracker.trackUpdateFailed(pool, resource, -1, e.getMessage());
        }
        notifyResult(result, pool, resource);
    }

    private void notifyResult(int error, String pool, String resource) {
        Message message = Message.obtain(handler, 104);
        Bundle bundle = new Bundle();
        bundle.putString("bundle_mod_pool", pool);
        bundle.putString("bundle_mod_resource", resource);
        bundle.putInt("bundle_error_code", error);
        message.setData(bundle);
        message.sendToTarget();
        // State 3 is set after the message is posted, on every path through run.
        setState(3);
    }

    private void notifyStart(String pool, String resource) {
        setState(2);
        Bundle bundle = new Bundle();
        bundle.putString("bundle_mod_pool", pool);
        bundle.putString("bundle_mod_resource", resource);
        bundle.putFloat("bundle_progress", 0f);
        Message message = Message.obtain(handler, 108);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Fetches metadata only when the given entry is invalid, or is incremental without a valid
     * local base. The request sends the local version only if storage.isEntryValid accepts the
     * local entry, and 0 otherwise. Example: no local entry and -304 returned makes entry null,
     * and run then throws 210. With a valid local version 5, a -304 returns the local entry, and
     * the version comparison in run treats it as up to date.
     */
    private ModEntry resolveRemoteEntry(ModEntry localEntry, ModEntry remoteEntry) throws ModException{
        checkInterrupted();
        ModEntry entry = remoteEntry;
        boolean valid = localEntry != null && storage.isEntryValid(localEntry);
        // A valid, non-incremental entry is returned as given, with no network call.
        if (!entry.isValid() || (entry.isIncrement() && !valid)) {
            try {
                ModApiService api = ApiServiceFactory.create(ModApiService.class);
                JSONObject json = ResponseParser.parse(api.fetchMod(new ModApiService.ResourceModParams(entry.getPool(),entry.getResource(),
                    valid ? localEntry.getVersion(): 0)).execute());
                entry = ModResourceJson.parseResource(entry.getPool(), entry.getResource(), json);
            } catch (Exception e) {
                if (e instanceof BiliApiException) {
                    switch (((BiliApiException) e).mCode) {
                        case -404:
                            entry = new ModEntry("abandon_pool_name", "abandon_mod_name");
                            break;
                        case -304:
                            entry = localEntry;
                            break;
                        // Any other API code, and any non-API exception, becomes 202 with a
                        // description of the cause.
                        default:
                            throw new ModException(202, ModReportTracker.describeException(e));
                    }
                } else {
                    throw new ModException(202, ModReportTracker.describeException(e));
                }
            }
        }
        return entry;
    }

    private interface Downloader {
        void download() throws Exception;

        String getName();
    }

    /**
     * The full-download path. download runs prepareTarget (downloading unless the staged file
     * already matches), announces completion with message 110, verifies the file, then installs it
     * with finishEntry.
     */
    static class NormalDownloader implements Downloader {
        ModStorage storage;
        ModEntry entry;
        RemoteEntryTask owner;
        Handler handler;

        NormalDownloader(RemoteEntryTask owner, ModEntry entry, ModStorage storage, Handler handler) {
            this.owner = owner;
            this.handler = handler;
            this.entry = entry;
            this.storage = storage;
        }

        @Override
        public void download() throws Exception {
            // download mode entry
            ModEntry innerEntity = entry;
            innerEntity.setTotalMd5(ModUtils.getFileName(innerEntity));
            // Despite the name, getPreinstallVersionDir is used as a file path: the downloaded
            // bytes are written to this exact location.
            File preinstallDir = storage.getPreinstallVersionDir(entry.getPool(), entry.getResource(), entry.getVersion());
            prepareTarget(preinstallDir, entry);
            notifyCompleted();
            verifyDownloaded(preinstallDir, entry);
            finishEntry(entry);
        }

        void prepareTarget(File target, ModEntry entry) throws ModException {
            owner.checkInterrupted();
            // prepare target file.
            File parent = target.getParentFile();
            ModUtils.deleteFile(parent);
            // The emptied folder is made again: the download is written into it and its free
            // space is read from it (a missing folder reads as 0 free).
            parent.mkdirs();
            // check free space first.
            ModUtils.checkFreeSpace(parent.getPath());
            // isUpToDate deletes a file that does not match, so the download always starts from an
            // empty file rather than resuming a partial one.
            if (!isUpToDate(target, entry)) {
                downloadToFile(target, entry);
            }
        }

        void verifyDownloaded(File target, ModEntry entry) throws ModException {
            // The same checks as isUpToDate, but a mismatch throws 205 instead of deleting. If
            // downloadToFile skipped an invalid entry, the file is absent and this fails with 205.
            if (!target.isFile() || target.length() != entry.getSize() || !ModUtils.computeMd5(target)
                    .equals(entry.getDownloadUrl())) {
                throw new ModException(205, entry.getId() + ", ver:" + entry.getVersion());
            }
        }

        void finishEntry(ModEntry entry) throws ModException {
            owner.checkInterrupted();
            String pool = entry.getPool();
            String resource = entry.getResource();
            int version = entry.getVersion();
            File preinstall = storage.getPreinstallVersionDir(pool, resource, version);
            File cache = storage.getCacheVersionDir(pool, resource, version);
            // Unzip entries are unpacked into the cache version directory through the temp
            // directory; others are moved to a single file named by getDisplayName.
            if (entry.isUnzip()) {
                moveDirectory(preinstall, cache, storage.getTempDir(pool, resource));
            } else {
                moveFile(preinstall, storage.getVersionFile(pool, resource, version, entry.getDisplayName()));
            }
        }

        void moveDirectory(File src, File version, File temp) throws ModException {
            FileUtils2.delete(version);
            FileUtils2.delete(temp);
            ModUtils.deleteFile(temp);
            ModUtils.unzipFile(src, temp);
            ModUtils.copyFile(temp, version);
            // The copied directory must exist and hold at least one item, or the install fails
            // with 245.
            if (!version.isDirectory() || version.list() == null || version.list().length == 0) {
                throw new ModException(245, " check entry dir is not valid after renaming dir");
            }
        }

        void moveFile(File src, File dst) throws ModException {
            FileUtils2.delete(dst);
            ModUtils.deleteFile(dst.getParentFile());
            ModUtils.moveFile(src, dst);
            // A missing or zero-length destination after the move fails with 245.
            if (!dst.isFile() || dst.length() == 0) {
                throw new ModException(245, " check entry single file is not valid after renaming file");
            }
        }

        boolean isUpToDate(File target, ModEntry entry) throws ModException {
            // All four conditions must hold, and computeMd5 runs only when the size already
            // matches, which avoids hashing files of the wrong length.
            boolean upToDate = target.isFile() && entry.isValid() &&
                    target.length() == entry.getSize() &&
                    ModUtils.computeMd5(target).equals(entry.getDownloadUrl());
            if (!upToDate) {
                FileUtils2.delete(target);
            }
            return upToDate;
        }

        void downloadToFile(File target, ModEntry entry) throws ModException {
            // Returns without writing; for an invalid entry the target was already deleted, so
            // verifyDownloaded later fails.
            if (!entry.isValid()) {
                return;
            }
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = ModHttp.fetchStream(entry.getUrl());
                try {
                    fos = new FileOutputStream(target);
                } catch (IOException e) {
                    // Failure to open the output file is reported as 221; other non-ModException
                    // failures, such as network errors, become 200.
                    throw new ModException(221, target.getPath());
                }
                // Progress and interruption checks are throttled to one per elapsed second.
                // completed really means that a progress message was already sent. A download that
                // finishes in under a second therefore gets exactly one final progress message,
                // and a longer one gets none after the loop.
                long lastUpdateTime = SystemClock.elapsedRealtime();
                long bytesCopied = 0;
                byte[] buffer = new byte[8 * 1024];
                int bytes;
                boolean completed = false;
                // The loop ends when read returns 0 or -1.
                while ((bytes = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytes);
                    bytesCopied += bytes;
                    final long now = SystemClock.elapsedRealtime();
                    if (now - lastUpdateTime > 1000) {
                        owner.checkInterrupted();
                        completed = true;
                        lastUpdateTime = now;
                        notifyProgress(bytesCopied, entry.getSize());
                    }
                }
                if (!completed) {
                    notifyProgress(bytesCopied, entry.getSize());
                }
            } catch (Exception e) {
                if (e instanceof ModException) {
                    throw (ModException) e;
                } else {
                    throw new ModException(200, e);
                }
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(fos);
            }
        }

        void notifyProgress(long progress, long total) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_mod_pool", entry.getPool());
            bundle.putString("bundle_mod_resource", entry.getResource());
            // ModUtils.ratio turns the byte count and the expected size from getSize into the
            // float progress that the handler receives.
            bundle.putFloat("bundle_progress", ModUtils.ratio(progress, total));
            Message message = Message.obtain(handler, 108);
            message.setData(bundle);
            message.sendToTarget();
        }

        void notifyCompleted() {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_mod_pool", entry.getPool());
            bundle.putString("bundle_mod_resource", entry.getResource());
            Message message = Message.obtain(handler, 110);
            message.setData(bundle);
            message.sendToTarget();
        }

        @Override
        public String getName() {
            return "ModNormalDownloader";
        }
    }

    /**
     * The patch path. It downloads a patch file, applies it to the local full file and then
     * installs the merged result like a full download. getSize and getDownloadUrl describe the
     * patch, while getFullSize and getMd5 describe the merged file.
     */
    public static class IncrementalDownloader extends NormalDownloader {
        private ModEntry localEntry;

        IncrementalDownloader(RemoteEntryTask owner, ModEntry local,
                              ModEntry remote, ModStorage storage, Handler handler) {
            super(owner, remote, storage,handler);
            localEntry = local;
        }

        @Override
        public void download() throws Exception {
            entry.setTotalMd5(localEntry.getDisplayName());
            // a previously merged file can be reused
            if (hasValidLocalFile(entry)) {
                notifyCompleted();
                finishEntry(entry);
                return;
            }
            // The patch is staged in its own location because the preinstall location is where the
            // merged result goes.
            File temp = storage.getPatchVersionDir(entry.getPool(), entry.getResource(), entry.getVersion());
            prepareTarget(temp, entry);
            notifyCompleted();
            verifyDownloaded(temp, entry);
            mergeIncrementalFile(localEntry, entry);
            finishEntry(entry);
        }

        private boolean hasValidLocalFile(ModEntry remote) throws ModException {

            File movedCacheFile = storage.getPreinstallVersionDir(remote.getPool(), remote.getResource(), remote
                    .getVersion());
            return movedCacheFile.isFile() && movedCacheFile.length() == remote.getFullSize() && ModUtils
                    .computeMd5(movedCacheFile).equals(remote.getMd5());
        }

        private void mergeIncrementalFile(ModEntry local, ModEntry remote) throws ModException {
            owner.checkInterrupted();
            File origin = storage.getPreinstallVersionDir(local.getPool(), local.getResource(),
                    local.getVersion());
            // A rejected local base is deleted and fails with 244, so that stale file is not
            // reused as an origin.
            if (!storage.isEntryValid(local)) {
                FileUtils2.delete(origin);
                throw new ModException(244, "can' find origin file or not valid");
            }
            File patch = storage.getPatchVersionDir(remote.getPool(), remote.getResource(), remote
                    .getVersion());
            File merge = storage.getPreinstallVersionDir(remote.getPool(), remote.getResource(), remote
                    .getVersion());
            // The merge target is cleared first, so the hash check below can only pass on output
            // written by this applyPatch call.
            FileUtils2.delete(merge);
            ModUtils.deleteFile(merge.getParentFile());
            PatchUtils.applyPatch(origin, merge, patch);
            if (!merge.isFile() || !ModUtils.computeMd5(merge).equals(remote.getMd5())) {
                throw new ModException(209, "merge zip is invalid");
            }
            // The full size is taken from the merged file, and the patch is deleted only after the
            // merge passed its hash check.
            remote.setFullSize(merge.length());
            FileUtils2.delete(patch);
        }

        @Override
        public String getName() {
            return "ModIncrementDownloader";
        }
    }
}
