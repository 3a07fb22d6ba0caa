/*
 * Manages hotfix files in the app-private "bilitinker" directory. Patches are laid out as
 * bilitinker/<app version name>/<patch version>/patch. The class also reads Tinker's patch info to
 * find a pending patch version, can wipe the whole hotfix directory, and keeps a single JSON crash
 * record that is saved once and consumed on the next load. Each directory getter calls
 * ensureDirectory, so the parent folders exist before a path is returned.
 */
package app.common;

import android.content.Context;

import com.bilibili.lib.foundation.Foundation;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HotfixFiles {


    private static File getHotfixDir(Context context){
        File hotfixDir = context.getDir("bilitinker",Context.MODE_PRIVATE);
        ensureDirectory(hotfixDir);
        return hotfixDir;
    }

    private static File getVersionDir(Context context) {
        File hotfixDir = getHotfixDir(context);
        // Keying by the installed app's version name keeps patches built for one app version apart
        // from those built for another.
        File versionDir = new File(hotfixDir, Foundation.instance().getAppInfo().getVersionName());
        ensureDirectory(versionDir);
        return versionDir;
    }

    /**
     * The version directory is created, but the returned "patch" file inside it is not; creating
     * that file is left to the caller.
     */
    public static File getPatchDir(Context context, String version) {
        File patchDir = new File(getVersionDir(context), version);
        ensureDirectory(patchDir);
        return new File(patchDir, "patch");
    }
    /**
     * Reads Tinker's patch info file under its lock file. It returns newVersion only when both
     * versions are set and differ, for example old "a1" and new "b2" gives "b2". A missing file,
     * unreadable info, equal versions or any exception all give null.
     */
    public static String getNewPatchVersion(Context context) {
        try {
            final String patchVersionDirectory = SharePatchFileUtil.getPatchDirectory(context)
                    .getAbsolutePath();
            final File patchInfoFile = SharePatchFileUtil
                    .getPatchInfoFile(patchVersionDirectory);
            if (!patchInfoFile.exists()) {
                return null;
            }
            SharePatchInfo patchInfo = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile,
                    SharePatchFileUtil.getPatchInfoLockFile(patchVersionDirectory));
            if (patchInfo != null && patchInfo.newVersion != null && patchInfo.oldVersion != null
                    && !patchInfo.oldVersion.equals(patchInfo.newVersion)) {
                return patchInfo.newVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Passes every top-level entry of the hotfix directory to deleteDir, so patches for all app
     * versions go, as does the saved crash file. Failures are silently swallowed.
     */
    public static void clearPatchDirs(Context context) {
        try {
            File hotfixDir = getHotfixDir(context);
            File files[] = hotfixDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    SharePatchFileUtil.deleteDir(file);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * A plain file sitting where a directory is expected is deleted first, so that mkdirs can
     * create the directory in its place.
     */
    private static void ensureDirectory(File dir) {
        if (dir.exists() && !dir.isDirectory()) {
            FileUtils2.delete(dir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    // 以 JSON 保存 Crash 信息
    public static void saveFastCrashInfo(Context context, Map<String, String> logContent) {
        if (context == null) {
            return;
        }
        try {
            File target = new File(getHotfixDir(context), "fast_crash_info");
            // Any older record is deleted first, so the file only ever holds the latest crash.
            if (target.exists()) {
                FileUtils2.delete(target);
            }
            JSONObject jsonObject = new JSONObject(logContent);
            FileUtils2.write(target, (CharSequence) jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The record is read once: after a successful parse the file is deleted, so a second call
     * returns an empty map. A missing or unreadable file, or a parse failure, also gives an empty
     * map, and in the parse-failure case the file is left in place.
     */
    public static Map<String, String> loadFastCrashInfo(Context context) {
        try {
            File target = new File(getHotfixDir(context), "fast_crash_info");
            if (!target.exists() || !target.canRead()) {
                return Collections.emptyMap();
            }
            JSONObject jsonObject = new JSONObject(FileUtils2.readText(target));
            Map<String, String> logContent = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each JSON value back into a string, so the map keeps the
                // String-to-String shape it was saved with.
                String value = jsonObject.optString(key);
                logContent.put(key, value);
            }
            FileUtils2.delete(target);
            return logContent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyMap();
    }
}
