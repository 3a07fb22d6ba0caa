/*
 * Handles the outcome of a Tinker patch attempt. It kills the separate patch process, then reports
 * either the result or the exception. On success it deletes the downloaded raw patch. If the
 * inherited checkIfNeedKill says so, it also ends the app process. That happens at once when the
 * app is in the background; otherwise a ScreenWaitRestarter gets killAppInBackground as its
 * callback.
 */
package com.bilibili.lib.hotfix.service;

import app.common.HotfixEnvironment;
import app.common.HotfixReporter2;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class HotfixResultService extends DefaultTinkerResultService {
    @Override
    public void onPatchResult(final PatchResult result) {
        // A null result is only logged: nothing is killed, reported or deleted.
        if (result == null) {
            TinkerLog.e("HotfixResultService", "HotfixResultService received null result!!!!");
            return;
        }
        TinkerLog.i("HotfixResultService", "HotfixResultService receive result: %s", result.toString());

        // first, we want to kill the recover process
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        // Exactly one report is sent per result: the result summary when no exception was
        // recorded, otherwise the exception alone.
        if (result.e == null) {
            HotfixReporter2.reportResult(new File(result.rawPatchFilePath), result.isSuccess, result.costTime);
        } else {
            HotfixReporter2.reportException(result.e);
        }
        if (result.isSuccess) {

            // Deletion must come before any kill below, because killAppInBackground ends this
            // process and nothing after it would run.
            deleteRawPatchFile(new File(result.rawPatchFilePath));
            if (checkIfNeedKill(result)) {
                if (HotfixEnvironment.isInBackground()) {
                    TinkerLog.i("HotfixResultService", "it is in background, just restart process");
                    killAppInBackground();
                } else {
                    // restart once the screen allows it
                    TinkerLog.i("HotfixResultService", "tinker wait screen to restart process");
                    new HotfixEnvironment.ScreenWaitRestarter(getApplicationContext(), this::killAppInBackground);
                }
            } else {
                TinkerLog.i("HotfixResultService", "I have already install the newly patch version!");
            }
        }
    }

    private void killAppInBackground() {
        TinkerLog.i("HotfixResultService", "app is background now, i can kill quietly");
        // Ends the current process by its own pid; this method does not start a new one.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void deleteRawPatchFile(File rawFile) {
        // Files that SharePatchFileUtil does not consider legal are left alone.
        if (!SharePatchFileUtil.isLegalFile(rawFile)) {
            return;
        }

        // Removes the whole parent directory of the raw patch, not just the file, so anything else
        // stored beside it is deleted too.
        SharePatchFileUtil.deleteDir(rawFile.getParentFile());
        TinkerLog.i("HotfixResultService", "success to record patch success and delete raw download file !");

    }

}
