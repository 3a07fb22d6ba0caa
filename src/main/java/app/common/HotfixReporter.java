/*
 * Implements HotfixReporter2.Reporter. Each report copies common fields captured at construction
 * and adds the result code and, where given, an encoded message. It logs the map and sends it to
 * ApmReporter under an event id derived from the code. Crash reports take another path:
 * reportCrash saves the map to a file on a background thread. scheduleLastCrashReport, run in the
 * main process, later loads that file and sends what it holds.
 */
package app.common;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bilibili.lib.foundation.Foundation;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import bolts.Task;
import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.report.platform.misaka.apm.api.ApmReporter;

public class HotfixReporter implements HotfixReporter2.Reporter {

    /**
     * Filled once in the constructor, so the patch version and process name in every report are
     * those seen when this reporter was built.
     */
    private Map<String, String> commonParams;

    public HotfixReporter() {
        commonParams = new HashMap<>();

        commonParams.put("internal_version", String.valueOf(Foundation.instance().getAppInfo().getVersionCode()));
        commonParams.put("patch_md5", currentPatchVersion());
        commonParams.put("manufacturer",Build.MANUFACTURER);
        commonParams.put("process_name",currentProcessName());
        commonParams.put("build_sn", Foundation.instance().getAppInfo().getVersionName());
    }

    @Override
    public void reportCode(int code) {
        // A copy, so the result code never ends up in commonParams for later reports.
        final Map<String, String> params = new HashMap<>(commonParams);
        params.put("result_code", String.valueOf(code));
        sendMap(true, params);
        sendEvent(code, params);
    }

    @Override
    public void reportError(int code, String errorInfo) {
        // Null or empty text falls back to reportCode, so no error_message key is sent.
        if (TextUtils.isEmpty(errorInfo)) {
            reportCode(code);
            return;
        }

        final Map<String, String> params = new HashMap<>(commonParams);
        params.put("result_code", String.valueOf(code));
        // Encoded here and decoded again only for the log line in logMap.
        params.put("error_message", Uri.encode(errorInfo));

        sendMap(true, params);
        sendEvent(code, params);
    }

    @Override
    public void reportWithParams(int code, String msg, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            reportCode(code);
            return;
        }

        final Map<String, String> reportParams = new HashMap<>(params);
        // Common fields are put after the caller's, so a caller key with the same name is
        // overwritten, and result_code and error_message then override both.
        reportParams.putAll(commonParams);
        reportParams.put("result_code", String.valueOf(code));
        reportParams.put("error_message", Uri.encode(msg));

        sendMap(true, reportParams);
        sendEvent(code, reportParams);
    }

    @Override
    public void reportCrash(int code) {
        final Map<String, String> params = new HashMap<>(commonParams);
        params.put("result_code", String.valueOf(code));

        // Nothing is sent now; the saved map is sent only later by reportLastCrash.
        Task.callInBackground(() -> saveCrashInfo(params));
    }

    private static Void saveCrashInfo(Map<String, String> reportParams) throws Exception {
        HotfixFiles.saveFastCrashInfo(ForegroundTracker.getAppContext(), reportParams);
        BLog.e("DefaultHotfixReporterImpl", "save crashing info ", null);
        return null;
    }

    public static void scheduleLastCrashReport() {
        // Only the main process schedules the send, about ten seconds after this call.
        if (ForegroundTracker.isMainProcess()) {
            BackgroundExecutor.getHandler(3).postDelayed(() -> {
                reportLastCrash();
            }, 10002);
        }
    }

    private static void reportLastCrash() {
        final Map<String, String> params = HotfixFiles.loadFastCrashInfo(Foundation.instance().getApp());
        if (!params.isEmpty()) {
            sendMap(true, params);

            final String codeStr = params.get("result_code");
            // A result_code that is missing or not all digits becomes -1, which gets event "-1"
            // unless a HotfixReporter2 constant checked in sendEvent equals it.
            final int code = (codeStr != null && TextUtils.isDigitsOnly(codeStr)) ? Integer.valueOf(codeStr) : -1;

            sendEvent(code, params);
            TinkerLog.e("DefaultHotfixReporterImpl", "report last crashing info ");
        }
    }

    private String currentPatchVersion() {
        String curPatch = TinkerApplicationHelper.getCurrentVersion(HotfixManager.getApplicationLike());
        // TextUtils.isEmpty covers null too, so patch_md5 is "none" rather than empty.
        if (TextUtils.isEmpty(curPatch)) {
            curPatch = "none";
        }
        return curPatch;
    }

    private String currentProcessName() {
        String name;
        if (ForegroundTracker.isMainProcess()) {
            name = "main";
        } else {
            name = ForegroundTracker.getProcessName();
        }
        return name;
    }

    // Maps a result code to the event id of the report.
    private static void sendEvent(int resultCode, Map<String, String> commonParams) {
        // Checks run in order and the first match wins, so a HotfixReporter2 constant lying inside
        // a later range still gets its own id. For example, 10013 gives "3", and 150 gives "8"
        // when no constant checked earlier equals it.
        final String eventId;
        if (isPatchSuccess(resultCode)) {
            eventId = "1";
        } else if (isCode10109(resultCode)) {
            eventId = "2";
        } else if (isCode10013(resultCode)) {
            eventId = "3";
        }else if(isRetry(resultCode)){
            eventId="4";
        }else if(isLoadSuccess(resultCode)){
            eventId="5";
        }else if(isCrash(resultCode)){
            eventId="6";
        }else if(isInRange70To83(resultCode)){
            eventId="7";
        }else if(isInRange120To184(resultCode)){
            eventId="8";
        }else if(isPatchOrLoadFailure(resultCode)){
            eventId="9";
        } else {
            eventId = "-1";
        }

        // The map argument is copied, not the field of the same name, so the caller's map never
        // gets the event key.
        final Map<String, String> params = new HashMap<>(commonParams);
        params.put("event", eventId);

        // Entries with a null key or value are dropped before either APM call.
        for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<String, String> entry = iterator.next();
            if (entry.getKey() == null || entry.getValue() == null) {
                iterator.remove();
            }
        }

        // Both calls below use this id and the same filtered map.
        final long id = 100012;
        ApmReporter.report(id, params, false, 1);
        ApmReporter.logEvent(id, params, 4, "misaka.backup",
                ApmReporter.formatter);
    }

    private static void sendMap(boolean isEncode, Map<String, String> map) {
        // Only logs the map; the APM send happens in sendEvent, which each caller invokes right
        // after.
        logMap(map);
    }

    private static void logMap(Map<String, String> map) {
        try {
            // Values are decoded for readability. Any exception while building or writing the line
            // is swallowed, so the caller still goes on to sendEvent.
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.append(entry.getKey()).append(": ").append(Uri.decode(entry.getValue())).append(", ");
            }
            BLog.e("DefaultHotfixReporterImpl", builder.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Both bounds are inclusive: 70 and 83 match, 84 does not.
     */
    private static boolean isInRange70To83(int resultCode){
        return resultCode>=70&&resultCode<=83;
    }
    /**
     * Inclusive as well: 184 matches, 185 does not.
     */
    private static boolean isInRange120To184(int resultCode){
        return resultCode>=120&&resultCode<=184;
    }
    /**
     * The patch failures from CODE_PATCH_FAIL up and the load failures from CODE_LOAD_FAIL up:
     * this matches 250–358, 450–452 and 10202. For example, 300 gives event "9" and 400 gives "-1".
     */
    private static boolean isPatchOrLoadFailure(int resultCode){
        return resultCode>=250&&resultCode<=358||resultCode>=450&&resultCode<=452||resultCode==10202;
    }

    private static boolean isPatchSuccess(int resultCode) {
        return resultCode == HotfixReporter2.CODE_PATCH_SUCCESS;
    }

    private static boolean isCode10109(int resultCode) {
        return resultCode == 10109;
    }

    private static boolean isCode10013(int resultCode) {
        return resultCode == 10013;
    }
    private static boolean isRetry(int resultCode) {
        return resultCode == HotfixReporter2.CODE_RETRY;
    }
    private static boolean isLoadSuccess(int resultCode) {
        return resultCode == HotfixReporter2.CODE_LOAD_SUCCESS;
    }
    private static boolean isCrash(int resultCode) {
        return resultCode == HotfixReporter2.CODE_CRASH;
    }
}
