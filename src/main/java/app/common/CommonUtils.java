/*
 * Static helpers for null-tolerant list checks, dimension lookup from resources, and creating a
 * file with its folders.
 */
package app.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class CommonUtils {


    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(List list){
        return list != null && !list.isEmpty();
    }

    /**
     * A null context logs the current stack trace and returns 0 instead of throwing.
     */
    public static int getDimensionPixelSize(Context context, int id) {
        if (context == null) {
            BLog.e("Utils", "failed getDimensionPixelSize context null " + Log.getStackTraceString(new Throwable()));
            return 0;
        }
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Missing folders are created first. A file that already exists yields true and is kept. A
     * failed mkdirs or createNewFile, or an IOException, yields false; e.g. a missing folder that
     * cannot be made returns false.
     */
    public static boolean createFileIfAbsent(String filePath, String fileName) {
        File folder = new File(filePath);
        File file = new File(filePath, fileName);
        try {
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (!file.exists() && (!success || !file.createNewFile())) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True only for 0 <= index < size; a null list gives false.
     */
    public static boolean isValidIndex(List<?> list, int index) {
        if (list == null) {
            return false;
        }
        if (index >= 0 && index < list.size()) {
            return true;
        }
        return false;
    }

}
