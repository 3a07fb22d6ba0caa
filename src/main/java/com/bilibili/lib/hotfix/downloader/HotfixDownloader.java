/*
 * Checks a server for a hotfix patch, downloads it and hands it to Tinker for installation, or
 * retries a patch already on the device. startUpdate runs only when Tinker is usable and no run is
 * active, guarded by the shared downloading flag. It then chains four Bolts stages: fetch the
 * patch info over HTTP, report the result, compare it on the UI thread with the loaded, pending
 * and on-disk patches, and start the download. A finished download is posted to a background
 * handler for Tinker's installer. Network, server and download failures go through postRetryPatch,
 * which first asks Tinker's retry helper to re-run a stored patch.
 */
package com.bilibili.lib.hotfix.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.common.BackgroundExecutor;
import app.common.HotfixConfig;
import app.common.HotfixFiles;
import app.common.HotfixManager;
import app.common.HotfixReporter2;
import app.common.HttpClientProvider;
import app.common.NetworkUtils;

import bolts.Task;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.downloader.DownloadManager;
import com.bilibili.lib.downloader.DownloadRequest;
import com.bilibili.lib.downloader.core.DownloadEngine;
import com.bilibili.lib.downloader.core.DownloadError;
import com.bilibili.lib.downloader.core.DownloadListener;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.foundation.env.EnvManager;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 用于启动和管理补丁下载
 *
 */
public class HotfixDownloader {

    /**
     * Result of one upgrade check: either upToDate with no download, or an md5 plus downloadUrl,
     * where the md5 also names the local patch directory and keys the crash counter.
     */
    public static class PatchInfo {
        public String md5;
        public String downloadUrl;
        public boolean upToDate = false;

        public PatchInfo() {
        }

        public PatchInfo(boolean upToDate) {
            this.upToDate = upToDate;
        }

        /**
         * Since && binds tighter than ||, upToDate alone makes the record valid; otherwise both
         * the URL and the md5 must be non-empty.
         */
        public boolean isValid() {
            return upToDate || !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5);
        }

        // 该补丁版本的崩溃次数是否已达到上限
        public boolean isCrashing(Context context) {
            // Reads the count stored under the md5 key in the multi-process preferences and adds
            // one, so a stored 2 gives 3 and the patch counts as crashing, while a missing key
            // gives 1.
            int crashingCount = context.getSharedPreferences("tinker_share_config", Context.MODE_MULTI_PROCESS).getInt(md5, 0) + 1;
            return crashingCount >= 3;
        }
    }

    /**
     * Receives the outcome of one patch download and ends the update run by clearing the shared
     * downloading flag on both success and failure.
     */
    private final class VerifiedListener implements DownloadListener {
        final PatchInfo patchInfo;
        final File file;

        private VerifiedListener(PatchInfo patchInfo, File file) {
            this.patchInfo = patchInfo;
            this.file = file;
        }

        @Override
        public void onProgress(DownloadRequest request, long totalBytes, long downloaded, int progress, long speed) {

        }

        @Override
        public void onComplete(DownloadRequest request) {
            TinkerLog.i(TAG, "patch file download success");
            HotfixReporter2.reportDownloadSuccess(patchInfo.md5);
            // Installation is posted to the background handler rather than run here, and the flag
            // is released afterwards so a later startUpdate can begin.
            postApplyPatch(file.getAbsolutePath());
            downloading.set(false);
        }

        @Override
        public void onFailed(DownloadRequest request, int errorCode, String errorMsg) {
            TinkerLog.e(TAG, "patch file download fail");
            HotfixReporter2.reportDownloadFailed(errorCode, errorMsg, patchInfo.md5);
            // A null path means the retry only asks Tinker to re-run a stored patch; nothing from
            // this failed download is applied.
            postRetryPatch(null);
            downloading.set(false);
        }

        @Override
        public boolean isCanceled() {
            // Returning false means the engine never sees this download as cancelled.
            return false;
        }
    }

    private static final String TAG = "HotfixDownloader";

    /**
     * Holds the single lazily created instance; volatile lets the double-checked locking in
     * getInstance publish a fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile HotfixDownloader instance;

    /**
     * Set while one update run is in progress; onPatchReady clears it when nothing is downloaded,
     * and VerifiedListener clears it once a download ends.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);

    private ApplicationLike applicationLike = HotfixManager.getApplicationLike();

    private final Context context;

    /**
     * Created lazily by downloadPatch on first use and reused for later downloads.
     */
    private DownloadEngine engine;

    public static HotfixDownloader getInstance() {
        if (instance == null) {
            synchronized (HotfixDownloader.class) {
                if (instance == null) {
                    instance = new HotfixDownloader();
                }
            }
        }
        return instance;
    }

    private HotfixDownloader() {
        // Takes the Application from the ApplicationLike, so the static singleton holds the
        // application context.
        context = applicationLike.getApplication();
    }

    /**
     * Does nothing unless Tinker is usable, and compareAndSet lets only one run start while
     * another is still in progress.
     */
    public void startUpdate() {
        if (!isTinkerReady()) {
            return;
        }

        if (!downloading.compareAndSet(false, true)) {
            return;
        }

        // Bolts continueWith hands each stage its predecessor's task even when that task failed,
        // so every stage inspects the task; only handleExistingPatch runs on the UI thread, while
        // the network and download stages run in the background.
        Task.callInBackground(this::fetchPatchInfo)
                .continueWith(this::onPatchInfoFetched, Task.BACKGROUND_EXECUTOR)
                .continueWith(this::handleExistingPatch, Task.UI_THREAD_EXECUTOR)
                .continueWith(this::onPatchReady, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Returns null without any request when offline or when the config disables patch downloads;
     * the offline case also posts a retry of any stored patch.
     */
    private PatchInfo fetchPatchInfo() throws Exception {
        if (isNetworkUnavailable()) {
            TinkerLog.w(TAG, "can not update patch because no network!");
            postRetryPatch(null);
        } else if (HotfixConfig.isPatchDownloadEnabled()) {
            return requestUpgrade();
        } else {
            TinkerLog.w(TAG, "hotfix can not update patch because ab not enable!");
        }
        return null;
    }

    /**
     * Turns the fetch into a PatchInfo to act on: an error is reported with its code and triggers
     * a retry, and an up-to-date answer or a null result yields null so the later stages skip.
     */
    private PatchInfo onPatchInfoFetched(Task<PatchInfo> task) throws Exception {
        Exception exception = task.getError();
        if (exception != null) {
            HotfixReporter2.reportCheckFailed(((APIException) exception).errorCode, exception.getMessage());
            postRetryPatch(null);
        } else {
            PatchInfo patchInfo = task.getResult();
            if (patchInfo != null) {
                if (!patchInfo.upToDate) {
                    HotfixReporter2.reportPatchFound(patchInfo.md5);
                    return patchInfo;
                }
                HotfixReporter2.reportNoUpdate();
            }
        }
        return null;
    }

    /**
     * Decides whether a download is needed by comparing the server md5 with the loaded patch, the
     * patch waiting to load, and the md5 of the file already on disk.
     */
    private PatchInfo handleExistingPatch(Task<PatchInfo> task) throws Exception {
        PatchInfo patchInfo = task.getResult();
        if (patchInfo != null) {
            String latestMd5 = patchInfo.md5;
            final File patchFile = HotfixFiles.getPatchDir(context, latestMd5);
            String currentPatchMd5 = TinkerApplicationHelper.getCurrentVersion(applicationLike);
            String pendingPatchMd5 = HotfixFiles.getNewPatchVersion(context);
            final String patchFileMd5 = SharePatchFileUtil.getMD5(patchFile);

            if (latestMd5.equals(currentPatchMd5)
                    || latestMd5.equals(pendingPatchMd5)
                    || latestMd5.equals(patchFileMd5)) {
                HotfixReporter2.reportPatchExists(latestMd5);

                if (latestMd5.equals(currentPatchMd5)) {
                    TinkerLog.i(TAG, "patch has been loaded and clean history files!");
                } else if (latestMd5.equals(pendingPatchMd5)) {
                    TinkerLog.w(TAG, "patch has been applied successfully and just wait to load!");
                } else {
                    // The file on disk already matches but is neither loaded nor pending, so its
                    // path goes to the retry path for a direct apply.
                    postRetryPatch(patchFile.getAbsolutePath());
                }
            } else {
                // Old patch directories are cleared only while the patch service is idle, leaving
                // alone files that a running patch process may be using.
                if (!TinkerServiceInternals.isTinkerPatchServiceRunning(context)) {
                    HotfixFiles.clearPatchDirs(context);
                }
                return patchInfo;
            }
        }
        return null;
    }

    /**
     * Starts the download when a PatchInfo arrived and the network is up; in that case the flag
     * stays set, because the listener clears it when the download ends.
     */
    private Void onPatchReady(Task<PatchInfo> task) throws Exception {
        PatchInfo patchInfo = task.getResult();
        if (patchInfo != null) {
            if (!isNetworkUnavailable()) {
                downloadPatch(patchInfo);
                return null;
            } else {
                TinkerLog.w(TAG, "can not download patch because no network!");
                postRetryPatch(null);
            }
        }
        // Every other outcome ends the run here.
        downloading.set(false);
        return null;
    }


    /**
     * Uses the same background handler as postApplyPatch, so retry work also runs off the calling
     * thread.
     */
    private void postRetryPatch(final String pathForRetry) {
        BackgroundExecutor.getHandler(2).post(() -> retryPatchApply(pathForRetry));
    }

    private void retryPatchApply(final String pathForRetry) {
        TinkerLog.i(TAG, "retry patch apply");
        // Tinker's retry helper goes first; the given path is applied only when it reports nothing
        // retried, and a null or empty path means nothing is done.
        boolean result = UpgradePatchRetry.getInstance(context).onPatchRetryLoad();
        if (result) {
            HotfixReporter2.reportPatchRetry();
            TinkerLog.i(TAG, "patch file has been downloaded and is applying, just retry patch!");
        } else if (!TextUtils.isEmpty(pathForRetry)) {
            postApplyPatch(pathForRetry);
            TinkerLog.i(TAG, "patch file has been downloaded and not apply, try patch!");
        } else {
            TinkerLog.i(TAG, "don't need to patch, maybe is performing or unnecessary");
        }
    }

    private void postApplyPatch(final String patchFilePath) {
        BackgroundExecutor.getHandler(2).post(() -> applyPatch(patchFilePath));
    }

    private void applyPatch(String patchFilePath) {
        // Hands the file to Tinker's installer; this class does not observe the install result.
        TinkerInstaller.onReceiveUpgradePatch(context, patchFilePath);
        TinkerLog.i(TAG, "try patch apply");
    }

    /**
     * Builds one non-resumable request that writes to the md5-named patch location, attaching the
     * md5 verifier and a VerifiedListener so the engine can check the file and report the outcome.
     */
    private void downloadPatch(PatchInfo patchInfo) {
        // Checked again because the Tinker state is read at call time, not carried over from
        // startUpdate.
        if (!isTinkerReady()) {
            return;
        }

        if (engine == null) {
            engine = new DownloadManager(1);
            engine.attachContext(context);
        }

        File file = HotfixFiles.getPatchDir(context, patchInfo.md5);
        DownloadRequest request = new DownloadRequest(patchInfo.downloadUrl)
                .setDestFile(file)
                .setResumable(false)
                .setForceDownload(true)
                .setVerifier(request1 -> verifyMd5(patchInfo, request1))
                .setListener(new VerifiedListener(patchInfo, file));
        engine.enqueue(request);
    }

    /**
     * String.equals returns false for any value that is not an exact match, so any md5 other than
     * the server's raises error 1202.
     */
    private static void verifyMd5(PatchInfo patchInfo, DownloadRequest request) throws DownloadError {
        if (!patchInfo.md5.equals(SharePatchFileUtil.getMD5(request.getDestFile()))) {
            throw new DownloadError(1202, "File MD5 is invalid.");
        }
    }

    /**
     * Maps the server reply to a PatchInfo and each failure to an APIException code: -3 for a
     * non-200 status, -5 for missing data, -6 for an invalid record, -7 for a crashing patch, -2
     * for any other server code, and -4 wrapping any other exception.
     */
    private PatchInfo requestUpgrade() throws Exception {
        Response response = null;
        try {
            // Short timeouts with no connection retry keep the check quick, and FORCE_NETWORK
            // skips any cached reply so each check reaches the server.
            response = HttpClientProvider.getBuilder()
                    .connectTimeout(6L, TimeUnit.SECONDS)
                    .readTimeout(6L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build()
                    .newCall(new Request.Builder()
                            .header("Buvid", HotfixConfig.getBuvid())
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .url(buildUpgradeUrl())
                            .build())
                    .execute();
            if (response.code() != 200) {
                throw new APIException(-3);
            }

            // A body that is not valid JSON throws here and ends up as code -4 through the catch
            // block.
            String result = response.body().string();
            JSONObject json = new JSONObject(result);

            // A missing code reads as -1, which falls through to -2.
            int code = json.optInt("code", -1);
            if (code == 0) {
                PatchInfo patchInfo = null;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    patchInfo = new PatchInfo();
                    patchInfo.md5 = data.optString("patch_md5");
                    patchInfo.downloadUrl = data.optString("patch_url");
                }
                if (patchInfo == null) {
                    throw new APIException(-5, result);
                }
                if (!patchInfo.isValid()) {
                    throw new APIException(-6);
                }
                if (patchInfo.isCrashing(context)) {
                    TinkerLog.w(TAG, "this patch version is crashing more than max count");
                    throw new APIException(-7);
                }
                return patchInfo;
            } else if (code == -304) {
                return new PatchInfo(true);
            }
            throw new APIException(-2);
        } catch (Exception e) {
            e.printStackTrace();
            // APIExceptions thrown above are rethrown unchanged so their specific codes survive.
            if (e instanceof APIException) {
                throw e;
            }
            throw new APIException(-4, e.getMessage());
        } finally {
            // Closing the response releases the connection on every path, including the throws
            // above.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Sends the app build, device, environment, network type and current patch md5 as query
     * parameters of the upgrade check.
     */
    private HttpUrl buildUpgradeUrl() {
        return HttpUrl
                .get("https://app.hotfix.example/x/v2/version/fawkes/hotfix/upgrade")
                .newBuilder()
                .addQueryParameter("mobi_app", BiliConfig.getMobiApp())
                .addQueryParameter("appid", BiliConfig.getAppKey())
                .addQueryParameter("sn", String.valueOf(BiliConfig.getBuild()))
                .addQueryParameter("vn", Foundation.instance().getAppInfo().getVersionName())
                .addQueryParameter("build", String.valueOf(Foundation.instance().getAppInfo().getVersionCode()))
                .addQueryParameter("screen", context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels)
                .addQueryParameter("brand", Build.BRAND)
                .addQueryParameter("model", Build.MODEL)
                .addQueryParameter("env", EnvManager.getCurrent().getLabel())
                .addQueryParameter("ov", String.valueOf(Build.VERSION.SDK_INT))
                .addQueryParameter("channel", BiliConfig.getChannel())
                .addQueryParameter("nt", HotfixConfig.getNetworkType())
                .addQueryParameter("deviceid", HotfixConfig.getBuvid())
                .addQueryParameter("arch", HotfixConfig.getArch())
                .addQueryParameter("md5", currentPatchMd5())
                .build();
    }

    /**
     * Prefers the patch waiting to load over the loaded one, falling back to an empty string when
     * neither exists.
     */
    private String currentPatchMd5() {
        String currentPatchVersion = HotfixFiles.getNewPatchVersion(context);
        if (currentPatchVersion == null) {
            currentPatchVersion = TinkerApplicationHelper.getCurrentVersion(applicationLike);
            if (currentPatchVersion == null) {
                currentPatchVersion = "";
            }
        }
        return currentPatchVersion;
    }

    /**
     * Carries the negative status codes set in requestUpgrade; onPatchInfoFetched reports
     * errorCode along with the message.
     */
    public static class APIException extends Exception {
        public int errorCode;

        public APIException(int errorCode) {
            this(errorCode, null);
        }

        public APIException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    private boolean isTinkerReady() {
        boolean isTinkerEnabled = false;
        // Both Tinker's runtime flag and the flag stored in shared preferences must be on.
        if (Tinker.with(context).isTinkerEnabled() && ShareTinkerInternals.isTinkerEnableWithSharedPreferences(context)) {
            isTinkerEnabled = true;
        }
        if (!isTinkerEnabled) {
            TinkerLog.e(TAG, "tinker has exception in load or patch process!");
        }
        return isTinkerEnabled;
    }

    private boolean isNetworkUnavailable() {
        return !NetworkUtils.isNetworkAvailable();
    }

}
