/*
 * Extends Tinker's default patch reporter so that selected patch-process events are also reported
 * through HotfixReporter2. Every override calls super first, keeping the base behaviour. It then
 * forwards at most one detail: the throwable for a dex optimisation failure, the error code for a
 * package check failure, or the file type for an extract failure. onPatchException and
 * onPatchResult only call super and report nothing extra.
 */
package app.common;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public class HotfixPatchReporter extends DefaultPatchReporter {

    public HotfixPatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        super.onPatchServiceStart(intent);
        HotfixReporter2.reportPatchServiceStart();
    }

    @Override
    public void onPatchDexOptFail(File patchFile, List<File> dexFiles, Throwable t) {
        super.onPatchDexOptFail(patchFile, dexFiles, t);
        HotfixReporter2.reportDexOptFail(t);
    }

    @Override
    public void onPatchException(File patchFile, Throwable e) {
        super.onPatchException(patchFile, e);
    }

    @Override
    public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
        super.onPatchInfoCorrupted(patchFile, oldVersion, newVersion);
        // The old and new version strings are not passed on.
        HotfixReporter2.reportPatchInfoCorrupted();
    }

    @Override
    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
        super.onPatchPackageCheckFail(patchFile, errorCode);
        HotfixReporter2.reportPackageCheckFail(errorCode);
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        super.onPatchResult(patchFile, success, cost);
    }

    @Override
    public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType) {
        super.onPatchTypeExtractFail(patchFile, extractTo, filename, fileType);
        // Only the type is sent; the patch path, target directory and file name stay local.
        HotfixReporter2.reportTypeExtractFail(fileType);
    }

    @Override
    public void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldInfo, String patchFileVersion) {
        super.onPatchVersionCheckFail(patchFile, oldInfo, patchFileVersion);
        HotfixReporter2.reportVersionCheckFail();
    }

}
