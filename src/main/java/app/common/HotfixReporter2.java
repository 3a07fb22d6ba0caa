/*
 * Turns each hotfix step into a numeric code and passes it to one static Reporter in one of four
 * shapes: a bare code, a code with error text, a code with a parameter map (the patch md5, or the
 * patch file and its time), or a crash code. Every report is dropped while no Reporter is set. The
 * codes group by stage: 1 to 7 are outcomes, the 70s are check and download steps, 120 and 121 are
 * failed checks and downloads, the 250s are patching failures, and the 450s are load failures.
 */
package app.common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The hotfix code's report points: each step of checking, downloading, patching and loading a
 * patch becomes a result code (the ranges HotfixReporter turns into events), sent through the
 * Reporter that HotfixManager sets.
 */
public final class HotfixReporter2 {
    public static final int CODE_LOAD_SUCCESS = 1;
    public static final int CODE_RETRY = 5;
    public static final int CODE_CRASH = 6;
    public static final int CODE_PATCH_SUCCESS = 7;
    public static final int CODE_PATCH_SERVICE_START = 70;
    public static final int CODE_PATCH_CHECK_OK = 71;
    public static final int CODE_PATCH_CHECK_FAIL = 72;
    public static final int CODE_NO_UPDATE = 73;
    public static final int CODE_PATCH_FOUND = 74;
    public static final int CODE_PATCH_EXISTS = 75;
    public static final int CODE_DOWNLOAD_SUCCESS = 76;
    public static final int CODE_PATCH_RETRY = 77;
    public static final int CODE_CHECK_FAILED = 120;
    public static final int CODE_DOWNLOAD_FAILED = 121;
    public static final int CODE_PATCH_FAIL = 250;
    public static final int CODE_DEX_OPT_FAIL = 251;
    public static final int CODE_PATCH_INFO_CORRUPTED = 252;
    public static final int CODE_PACKAGE_CHECK_FAIL = 253;
    public static final int CODE_TYPE_EXTRACT_FAIL = 254;
    public static final int CODE_VERSION_CHECK_FAIL = 255;
    public static final int CODE_PATCH_EXCEPTION = 256;
    public static final int CODE_LOAD_FAIL = 450;
    public static final int CODE_LOAD_EXCEPTION = 451;

    /**
     * volatile, so a Reporter set by setReporter on one thread becomes visible to reports made on
     * other threads.
     */
    private static volatile Reporter reporter;

    public interface Reporter {
        void reportCode(int code);

        void reportError(int code, String errorInfo);

        void reportWithParams(int code, String msg, Map<String, String> params);

        void reportCrash(int code);
    }

    public static void setReporter(Reporter reporter) {
        HotfixReporter2.reporter = reporter;
    }

    private static void code(int code) {
        if (reporter != null) {
            reporter.reportCode(code);
        }
    }

    private static void error(int code, String info) {
        if (reporter != null) {
            reporter.reportError(code, info);
        }
    }

    /**
     * Sends the md5 under patch_new_md5 with an empty message; a null md5 goes as "", so the map
     * never holds null.
     */
    private static void md5(int code, String md5) {
        if (reporter != null) {
            Map<String, String> params = new HashMap<>();
            params.put("patch_new_md5", md5 == null ? "" : md5);
            reporter.reportWithParams(code, "", params);
        }
    }

    public static void reportRetryState(int state) {
        error(CODE_RETRY, "retry state " + state);
    }

    /**
     * One method covers both check outcomes: true reports 71 and false reports 72, each with the
     * md5.
     */
    public static void reportPatchCheck(boolean ok, String patchMd5) {
        md5(ok ? CODE_PATCH_CHECK_OK : CODE_PATCH_CHECK_FAIL, patchMd5);
    }

    public static void reportPatchServiceStart() {
        code(CODE_PATCH_SERVICE_START);
    }

    public static void reportDexOptFail(Throwable t) {
        error(CODE_DEX_OPT_FAIL, String.valueOf(t));
    }

    public static void reportPatchInfoCorrupted() {
        code(CODE_PATCH_INFO_CORRUPTED);
    }

    public static void reportPackageCheckFail(int errorCode) {
        error(CODE_PACKAGE_CHECK_FAIL, "error code " + errorCode);
    }

    public static void reportTypeExtractFail(int fileType) {
        error(CODE_TYPE_EXTRACT_FAIL, "file type " + fileType);
    }

    public static void reportVersionCheckFail() {
        code(CODE_VERSION_CHECK_FAIL);
    }

    /**
     * The patch is named by its file name only, not its path. costTime is sent as text (1250
     * becomes "1250"), under 7 on success and 250 on failure.
     */
    public static void reportResult(File patch, boolean success, long costTime) {
        if (reporter != null) {
            Map<String, String> params = new HashMap<>();
            params.put("patch_file", patch == null ? "" : patch.getName());
            params.put("cost_time", String.valueOf(costTime));
            reporter.reportWithParams(success ? CODE_PATCH_SUCCESS : CODE_PATCH_FAIL, "", params);
        }
    }

    public static void reportException(Throwable e) {
        error(CODE_PATCH_EXCEPTION, String.valueOf(e));
    }

    /**
     * Only load code 0 counts as success and is sent bare as 1. Any other code goes as 450 with
     * text: code -2 after 30 gives "load code -2 in 30ms".
     */
    public static void reportLoadResult(int loadCode, long cost) {
        if (loadCode == 0) {
            code(CODE_LOAD_SUCCESS);
        } else {
            error(CODE_LOAD_FAIL, "load code " + loadCode + " in " + cost + "ms");
        }
    }

    public static void reportLoadException(Throwable e, int errorCode) {
        error(CODE_LOAD_EXCEPTION, errorCode + ": " + e);
    }

    /**
     * Crashes go through the Reporter's reportCrash rather than reportCode, so the Reporter can
     * handle them apart.
     */
    public static void reportCrash() {
        if (reporter != null) {
            reporter.reportCrash(CODE_CRASH);
        }
    }

    public static void reportNoUpdate() {
        code(CODE_NO_UPDATE);
    }

    public static void reportPatchFound(String md5) {
        md5(CODE_PATCH_FOUND, md5);
    }

    public static void reportPatchExists(String md5) {
        md5(CODE_PATCH_EXISTS, md5);
    }

    public static void reportPatchRetry() {
        code(CODE_PATCH_RETRY);
    }

    public static void reportDownloadSuccess(String md5) {
        md5(CODE_DOWNLOAD_SUCCESS, md5);
    }

    /**
     * The md5 is written into the text as given, so a null md5 appears as "null" here, unlike in
     * md5().
     */
    public static void reportDownloadFailed(int errorCode, String errorMsg, String md5) {
        error(CODE_DOWNLOAD_FAILED, errorCode + ": " + errorMsg + " (" + md5 + ")");
    }

    public static void reportCheckFailed(int errorCode, String message) {
        error(CODE_CHECK_FAILED, errorCode + ": " + message);
    }
}
