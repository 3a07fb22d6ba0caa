/*
 * Static helpers for the video editor: dp-to-pixel conversion, MD5 hex keys, cache and trim
 * directories that are created on demand, and two lists kept as JSON strings in preferences
 * through PreferenceHelper. The image cache directory path is stored in a static field after the
 * first successful lookup, so later calls skip the context entirely. addVideoRecord and
 * removeVideoRecord share the "video_record_gen_list" key. Each of them reads the whole JSON list,
 * changes it in memory and writes it back with apply().
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.RecordVR;
import com.bilibili.bbq.utils.misc.CountFormatter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class VideoEditUtils {

    /**
     * Empty until getImageCacheDir resolves a directory; after that it short-circuits every later
     * call, whatever context is passed.
     */
    private static String cachePath = "";

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display density rather than a context's, and truncates toward zero: 3 dp
        // at density 2.75 gives 8.25, returned as 8.
        return (int) (dp * displayMetrics.density);
    }


    /**
     * Returns the lowercase hex of the MD5 of the key's UTF-8 bytes, 32 characters, or an empty
     * string if the algorithm or charset is unavailable.
     */
    public static String md5(String key) {
        String cacheKey;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes("UTF-8"));
            byte[] digest = mDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                // Masking maps the signed byte to 0–255, so byte -1 becomes 255 and prints as "ff"
                // rather than a sign-extended value.
                int m = ((int) d) & 0xFF;
                String hex = Integer.toHexString(m);
                // A single hex digit gets a leading zero, so 10 prints as "0a" and every byte adds
                // exactly two characters.
                if (hex.length() == 1) {
                    sb.append("0").append(Integer.toHexString(m));
                } else {
                    sb.append(Integer.toHexString(m));
                }
            }
            cacheKey = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            cacheKey = "";
        }
        return cacheKey;
    }

    public static File getImageCacheDir(Context context) {
        if (!TextUtils.isEmpty(cachePath)) {
            return new File(cachePath);
        }
        File path = null;
        try {
            // Prefers the external cache directory and falls back to the internal cache directory
            // when external storage returns null.
            File outerDir = context.getExternalCacheDir();
            if (outerDir == null) {
                outerDir = context.getCacheDir();
            }
            path = new File(outerDir, "VideoImgCache");
            if (!path.exists()) {
                path.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }

        // Only a non-null result is remembered, so a failed lookup is tried again on the next
        // call.
        if (path != null) {
            cachePath = path.getAbsolutePath();
        }

        return path;
    }

    /**
     * 获得裁剪视频文件夹
     */
    public static File getTrimDir(Context context) {
        File videoTrimDir = null;
        try {
            // Uses the app-specific external "video_edit" directory, falling back to the internal
            // files directory. Nothing is memoized here, so every call re-checks and creates both
            // levels.
            File outerDir = context.getExternalFilesDir("video_edit");
            if (outerDir == null) {
                outerDir = context.getFilesDir();
            }
            if (!outerDir.exists()) {
                outerDir.mkdir();
            }
            videoTrimDir = new File(outerDir, "VideoTrimDir");
            if (!videoTrimDir.exists()) {
                videoTrimDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, so callers must handle a missing directory.
            videoTrimDir = null;
        }
        return videoTrimDir;

    }

    public static int getScreenWidth(Context context) {
        // Reads the metrics of the given context's resources, not the system ones used by dpToPx.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width;
    }

    @SuppressLint("DefaultLocale")
    public static String formatDuration(long duration){
        // Delegates to CountFormatter.formatMillis, so the duration is taken in milliseconds.
        return CountFormatter.formatMillis(duration);
    }

    /**
     * Keeps a JSON array of generated video paths under "video_gen_suc_list". A path already
     * present, compared case-insensitively, leaves the stored list unchanged.
     */
    public static void addGenSuccessPath(Context context, String path) {
        Context appContext = context.getApplicationContext();
        PreferenceHelper pHelper = new PreferenceHelper(appContext);
        List<String> succVideoList;
        String genStr = pHelper.getString("video_gen_suc_list", null);
        if (!TextUtils.isEmpty(genStr)) {
            succVideoList = JSONObject.parseArray(genStr, String.class);
            if (succVideoList != null) {
                for (String s : succVideoList) {
                    if (s.equalsIgnoreCase(path)) {
                        return;
                    }
                }
            }
            succVideoList.add(path);
            // The whole list is re-serialized on each add; apply() persists it asynchronously.
            pHelper.getEditor().putString("video_gen_suc_list", JSON.toJSONString(succVideoList)).apply();
        } else {
            // A missing or empty stored value starts a new single-element list.
            succVideoList = new ArrayList<>();
            succVideoList.add(path);
            pHelper.getEditor().putString("video_gen_suc_list", JSON.toJSONString(succVideoList)).apply();
        }
    }

    /**
     * Keeps at most 40 RecordVR entries, keyed by exact path match. Nothing is stored for an empty
     * path or an empty content list.
     */
    public static void addVideoRecord(Context context, String videoPath, List<String> contentJsArray) {
        if (TextUtils.isEmpty(videoPath) || contentJsArray == null || contentJsArray.size() == 0) {
            return;
        }
        RecordVR videoRecord = new RecordVR(videoPath, contentJsArray);
        Context appContext = context.getApplicationContext();
        PreferenceHelper pHelper = new PreferenceHelper(appContext);
        List<RecordVR> recordVRS;
        String genStr = pHelper.getString("video_record_gen_list", null);
        if (!TextUtils.isEmpty(genStr)) {
            recordVRS = JSON.parseArray(genStr, RecordVR.class);
            if (recordVRS != null && recordVRS.size() > 0) {
                // A path already recorded is left as it is, so new content for that path is not
                // written.
                boolean isExit = false;
                for (RecordVR r : recordVRS) {
                    if (r.getVideoPath().equals(videoPath)) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    int size = recordVRS.size();
                    // Oldest-first eviction: with 40 stored, index 0 is dropped before appending,
                    // so the size stays at 40.
                    if (size >= 40) {
                        recordVRS.remove(0);
                    }
                    recordVRS.add(videoRecord);
                    pHelper.getEditor()
                            .putString("video_record_gen_list", JSON.toJSONString(recordVRS))
                            .apply();
                }
            } else {
                // A stored value that parses to null or to an empty array is replaced by a fresh
                // list holding only this record.
                recordVRS = new ArrayList<>();
                recordVRS.add(videoRecord);
                pHelper.getEditor()
                        .putString("video_record_gen_list", JSON.toJSONString(recordVRS))
                        .apply();
            }
        } else {
            recordVRS = new ArrayList<>();
            recordVRS.add(videoRecord);
            pHelper.getEditor()
                    .putString("video_record_gen_list", JSON.toJSONString(recordVRS))
                    .apply();
        }
    }

    /**
     * Removes every record whose path equals videoPath, and writes back only when at least one
     * matched.
     */
    public static void removeVideoRecord(Context context, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PreferenceHelper pHelper = new PreferenceHelper(appContext);
        List<RecordVR> recordVRS;
        // Matches are collected first and removed after the loop, because removing inside a
        // for-each over an ArrayList would throw ConcurrentModificationException.
        List<RecordVR> removeLists = new ArrayList<>();
        String genStr = pHelper.getString("video_record_gen_list", null);
        if (!TextUtils.isEmpty(genStr)) {
            recordVRS = JSON.parseArray(genStr, RecordVR.class);
            if (recordVRS != null && recordVRS.size() > 0) {
                for (RecordVR r : recordVRS) {
                    if (r.getVideoPath() != null && r.getVideoPath().equals(videoPath)) {
                        removeLists.add(r);
                    }
                }
                if (removeLists.size() > 0) {
                    for (RecordVR r : removeLists) {
                        // The collected objects are the same instances held in recordVRS, so
                        // remove(Object) finds each one.
                        recordVRS.remove(r);
                    }
                    pHelper.getEditor()
                            .putString("video_record_gen_list", JSON.toJSONString(recordVRS))
                            .apply();
                }
            }
        }
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }

    public static int getColor(Context context, int colorId){
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Rounds the quotient toward negative infinity instead of Java's truncation toward zero. For
     * floorDiv(-7, 2), -3 becomes -4 because the signs differ and -3*2 != -7; floorDiv(-6, 2)
     * stays -3. A y of 0 throws ArithmeticException.
     */
    public static int floorDiv(int x, int y) {
        int r = x / y;
        // x ^ y is negative exactly when x and y have different signs.
        if ((x ^ y) < 0 && (r * y != x)) {
            r--;
        }
        return r;
    }
}
