/*
 * Builds usage and error report events for the mod module and sends each one through
 * InfoEyesReporter under a single event id. Public track methods fill a ReportEvent with an event
 * type code and whichever of its fields apply, then call sendEvent, which URI-encodes all eight
 * fields in a fixed order; fields left unset stay null. Query reports and update-failure reports
 * run later and off the caller's path, through BackgroundExecutor and a 1200 ms delay. Exceptions
 * are caught and printed or dropped, so a failed report never reaches the caller.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.net.Uri;

import app.common.BackgroundExecutor;
import app.common.ModUtils;
import app.common.QueryRequest;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.infoeyes.InfoEyesReporter;
import com.bilibili.okretro.BiliApiParseException;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Tracks report events for mod module.
 */
final class ModReportTracker {

    /**
     * The fields have no names once sent: toEncodedFields fixes the order in which the reporter
     * receives them, so reordering there changes the layout of every report.
     */
    public static class ReportEvent {
        String bizName;
        String bizVersion;
        String queryTime;
        String eventType;
        String errorCode;
        String resourceName;
        String resourceVersion;
        String payload;

        /**
         * Uri.encode returns null for a null input, so unset fields are passed as null rather than
         * as empty strings.
         */
        String[] toEncodedFields() {
            return new String[]{
                    Uri.encode(bizName), Uri.encode(bizVersion), Uri.encode(queryTime),
                    Uri.encode(eventType), Uri.encode(errorCode), Uri.encode(resourceName),
                    Uri.encode(resourceVersion), Uri.encode(payload)};
        }
    }

    /**
     * Type 1 load event: queryTime carries the init duration in milliseconds computed in
     * handleInitMessage, and payload carries the number of stored config keys.
     */
    public static void trackLoad(long queryTime, int configSize) {
        ReportEvent event = new ReportEvent();
        event.eventType = "1";
        event.queryTime = String.valueOf(queryTime);
        event.payload = String.valueOf(configSize);
        sendEvent(event);
    }

    /**
     * Also type 1, but it sets an error code instead of a duration, so the two kinds can be told
     * apart by which field is set.
     */
    public static void trackStatusCode(int errorCode, String payload) {
        ReportEvent event = new ReportEvent();
        event.eventType = "1";
        event.errorCode = String.valueOf(errorCode);
        event.payload = payload;
        sendEvent(event);
    }

    /**
     * Moves the file-system inspection in reportQuery onto BackgroundExecutor, so the caller
     * returns at once.
     */
    public static void trackQuery(final Context context, final ModResource resource, final long queryTime) {
        BackgroundExecutor.execute(2, () -> reportQuery(resource, context, queryTime));
    }

    /**
     * Builds a type 3 event describing how a query was served. isHit is 1 when the resource is
     * available. standbyType is 1 when the resource is available or a version history exists, 2
     * when only a lock file exists, and 3 otherwise. Any exception is printed and the event is not
     * sent.
     */
    private static void reportQuery(ModResource resource, Context context, long queryTime) {
        try {
            final JSONObject payload = new JSONObject();
            final String resName = resource.getPoolName();
            final String version = resource.getResName();
            final String isHit;
            final String standbyType;
            final long modifyTime;
            final String suitableVer;
            final String localVersions;
            if (resource.isAvailable()) {
                isHit = "1";
                standbyType = "1";
                // The resource file is treated as a version directory: its name is reported as the
                // suitable version, and the names of its siblings in the parent directory as the
                // local versions.
                final File resPoolDir = new File(resource.getFile());
                suitableVer = resPoolDir.getName();
                modifyTime = resPoolDir.lastModified();
                if (resPoolDir.isDirectory()) {
                    File parentFile = resPoolDir.getParentFile();
                    localVersions = Arrays.toString(parentFile.list());
                } else {
                    localVersions = null;
                }
            } else {
                isHit = "0";
                ModStorage storage = new ModStorage(context);
                ModResourceVersionHistory history = storage.readEntryState(resName, version);
                // Version 0 only serves to locate the parent directory that holds all cached
                // versions of this resource.
                File versionDir = storage.getCacheVersionDir(resName, version, 0);
                File parentFile = versionDir.getParentFile();
                File[] files = parentFile.listFiles();
                // listFiles returns null for a missing or unreadable directory; that case and an
                // empty directory both report no local versions.
                if (files != null && files.length > 0) {
                    localVersions = Arrays.toString(parentFile.list());
                } else {
                    localVersions = null;
                }
                // Without a stored history, the best local candidate is picked from the directory
                // listing instead.
                if (history == null) {
                    standbyType = storage.hasLockFile(resName, version) ? "2" : "3";
                    if (localVersions != null) {
                        List<File> sorted = Arrays.asList(files);
                        // plain files and unreadable directories sort below usable version directories
                        File lastFile = Collections.max(sorted, (o1, o2) -> {
                            if (!o1.isFile() && (!o1.isDirectory() || o1.list() != null)) {
                                if (!o2.isFile() && (!o2.isDirectory() || o2.list() != null)) {
                                    // Usable entries compare by name as strings. With directories
                                    // 9 and 12, for example, 9 is the max because '9' sorts after
                                    // '1'.
                                    return o1.getName().compareTo(o2.getName());
                                }
                                return 1;
                            }
                            return -1;
                        });
                        // The max can still be unusable when no entry qualifies, so it is checked
                        // again before being reported.
                        if (lastFile.isDirectory() && lastFile.list() != null) {
                            suitableVer = lastFile.getName();
                            modifyTime = lastFile.lastModified();
                        } else {
                            suitableVer = null;
                            modifyTime = 0;
                        }
                    } else {
                        suitableVer = null;
                        modifyTime = 0;
                    }
                } else {
                    standbyType = "1";
                    // With a history, its current version is reported, and its verHistory and
                    // sqlHistory lists are added to the payload.
                    suitableVer = String.valueOf(history.getCurrentVersion());
                    final File resPoolDir = storage.getCacheVersionDir(resName, version, history.getCurrentVersion());
                    modifyTime = resPoolDir.lastModified();
                    payload.put("verHistory", history.getVerHistory());
                    payload.put("sqlHistory", history.getSqlHistory());
                }
            }
            ReportEvent event = new ReportEvent();
            event.eventType = "3";
            event.resourceName = resName;
            event.resourceVersion = version;
            // JSONObject.put removes the key when the value is null, so a null suitableVer or
            // localVersions leaves that key out of the payload.
            payload.put("isHit", isHit);
            payload.put("standbyType", standbyType);
            payload.put("queryTime", queryTime);
            payload.put("modifyTime", modifyTime);
            payload.put("suitableVer", suitableVer);
            payload.put("localVersions", localVersions);
            event.payload = payload.toString();
            sendEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Type 4 without an error code marks an update outcome; the result number goes into payload.
     */
    public static void trackUpdateResult(String resName, String version, int result) {
        ReportEvent event = new ReportEvent();
        event.eventType = "4";
        event.resourceName = resName;
        event.resourceVersion = version;
        event.payload = String.valueOf(result);
        sendEvent(event);
    }

    /**
     * Codes 300 and 301 are dropped. All other codes are reported after 1200 ms, so the network
     * check in reportUpdateFailed runs at that later time.
     */
    public static void trackUpdateFailed(final String resName, final String version, final int errorCode, final String message) {
        // do not report useless error codes
        if (errorCode == 300 ||
                errorCode == 301) {
            ModLog.error("ModReportTracker", "avoid report useless error code: " + errorCode);
            return;
        }
        ModUtils.runWithDelay(() -> reportUpdateFailed(errorCode, resName, version, message), 1200L);
    }

    private static void reportUpdateFailed(int errorCode, String resName, String version, String message) {
        // When the device has no network at send time, any other code is replaced by 10. For
        // example, a code 5 reported while offline is sent as 10.
        if (errorCode != 10 && !ModUtils.isNetworkAvailable(AppHolder.getApplication())) {
            ModLog.error("ModReportTracker", "trackUpdateFailed real code is no network");
            errorCode = 10;
        }
        ReportEvent event = new ReportEvent();
        event.eventType = "4";
        event.resourceName = resName;
        event.resourceVersion = version;
        event.errorCode = String.valueOf(errorCode);
        event.payload = message;
        sendEvent(event);
    }

    /**
     * Database errors use type 2 with the fixed resource name mod-db-operation.
     */
    public static void trackDbOperation(int errorCode, String message) {
        ReportEvent event = new ReportEvent();
        event.eventType = "2";
        event.resourceName = "mod-db-operation";
        event.errorCode = String.valueOf(errorCode);
        event.payload = message;
        sendEvent(event);
    }

    /**
     * Switch steps are type 5 with status 1; trackPool uses the same layout with status 3.
     */
    public static void trackSwitch(String step, String payload, boolean success) {
        trackEvent(step, payload, success, 1);
    }

    /**
     * poolName is reported as the step name, while the pool and mod inside the payload come from
     * the request. A failure while building the JSON drops the event.
     */
    public static void trackPool(String poolName, boolean success, QueryRequest uri) {
        try {
            JSONObject payload = new JSONObject();
            String pool = uri.getPoolName();
            String mod = uri.getModName();
            payload.put("pool", pool);
            payload.put("mod", mod);
            trackEvent(poolName, payload.toString(), success, 3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Packs a step report into the generic fields: step goes into resourceName, success as 1 or 0
     * into resourceVersion, and status into errorCode.
     */
    private static void trackEvent(String step, String payload, boolean success, int status) {
        ReportEvent event = new ReportEvent();
        event.eventType = "5";
        event.resourceName = step;
        event.resourceVersion = success ? "1" : "0";
        event.errorCode = String.valueOf(status);
        event.payload = payload;
        sendEvent(event);
    }

    /**
     * Type 6 batch report. Without an exception, the payload is just the success count. With an
     * exception, it is a JSON summary that also names the entry where the batch stopped.
     */
    public static void trackBatchUpdate(int errorCode, Exception exception, List<ModEntry> queryList, List<String> successList) {
        try {
            final String payload;
            if (exception == null) {
                payload = successList == null ? "0" : String.valueOf(successList.size());
            } else {
                JSONObject object = new JSONObject();
                object.put("totalSize", queryList == null ? 0 : queryList.size());
                object.put("successSize", successList == null ? 0 : successList.size());
                object.put("successNameList", successList == null ? "none" : successList.toString());
                // The failed name is taken as the first query past the successes. With 5 queries
                // and 2 successes it is queryList.get(2). With no success list it is the first
                // query. It stays config when queryList is null or every query succeeded.
                String nextName = "config";
                if (successList == null) {
                    nextName = queryList == null ? nextName : queryList.get(0).getId();
                } else if (queryList != null && queryList.size() > successList.size()) {
                    nextName = queryList.get(successList.size()).getId();
                }
                object.put("failedName", nextName);
                payload = object.toString();
            }
            ReportEvent event = new ReportEvent();
            event.eventType = "6";
            event.errorCode = String.valueOf(errorCode);
            event.resourceName = exception == null ? null : exception.getMessage();
            event.payload = payload;
            sendEvent(event);
        } catch (Exception ignored) {
        }
    }

    /**
     * Every event goes through here under event id 000934; reporter failures are printed and never
     * rethrown.
     */
    private static void sendEvent(ReportEvent event) {
        try {
            InfoEyesReporter.getInstance().report(false, "000934", event.toEncodedFields());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Produces a short label for an exception, for use in report payloads; null gives none. The
     * order of checks matters because the first matching type wins.
     */
    public static String describeException(Exception e) {
        if (e == null) {
            return "none";
        }
        if (BiliApiException.class.isInstance(e)) {
            return "BiliApiException: " + ((BiliApiException) e).mCode;
        }
        if (BiliApiParseException.class.isInstance(e)) {
            return "BiliApiParseException: " + e.getCause().getLocalizedMessage();
        }
        // Retrofit HTTP errors are labelled BiliHttpException, followed by the exception's own
        // message.
        if (HttpException.class.isInstance(e)) {
            return "BiliHttpException: " + e.getLocalizedMessage();
        }
        if (SecurityException.class.isInstance(e)) {
            return "SecurityException: " + e.getLocalizedMessage();
        }
        if (IOException.class.isInstance(e)) {
            // For I/O errors the root cause decides the label, so a wrapped UnknownHostException
            // is reported as such. The message text still comes from the outer exception.
            Throwable rootCause = com.bilibili.commons.exception.Exceptions.getRootCause(e);
            if (UnknownHostException.class.isInstance(rootCause)) {
                return "UnknownHostException: " + e.getLocalizedMessage();
            }
            if (ConnectException.class.isInstance(rootCause)) {
                return "ConnectException: " + e.getLocalizedMessage();
            }
            return "IOException: " + e.getLocalizedMessage();
        }
        return "Exception: " + e.getLocalizedMessage();
    }
}
