/*
 * Keeps per-video thumbnail values in the private "Thumb" preferences file, with each key formed
 * by joining a prefix to the video path. Getters return 0 or false when nothing was stored, and
 * setters save with apply, which writes asynchronously.
 */
package com.bilibili.bbq.editor.thumb;

import android.content.Context;
import android.content.SharedPreferences;

public class ThumbPrefs {

    public static long getSeek(Context context, String videoPath) {
        SharedPreferences preferences = context.getSharedPreferences("Thumb", Context.MODE_PRIVATE);
        return preferences.getLong("seek_" + videoPath, 0);
    }

    public static void setSeek(Context context, String videoPath, long seek) {
        // Keys use the same "seek_" prefix as getSeek, so the two must stay in step.
        SharedPreferences.Editor editor = context.getSharedPreferences("Thumb", Context.MODE_PRIVATE).edit();
        editor.putLong("seek_" + videoPath, seek);
        editor.apply();
    }

    public static int getSeekX(Context context, String videoPath) {
        SharedPreferences preferences = context.getSharedPreferences("Thumb", Context.MODE_PRIVATE);
        return preferences.getInt("seekX_" + videoPath, 0);
    }

    public static void setSeekX(Context context, String videoPath, int seekX) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Thumb", Context.MODE_PRIVATE).edit();
        editor.putInt("seekX_" + videoPath, seekX);
        editor.apply();
    }

    /**
     * A null context yields false instead of an exception, unlike the other methods.
     */
    public static boolean hasError(Context context, String videoPath) {
        if (context == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("Thumb", Context.MODE_PRIVATE);
        return preferences.getBoolean("error_" + videoPath, false);
    }

}
