/*
 * Converts dp to pixels and returns the screen size, keeping width and height in static fields
 * after the first lookup.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.content.Context;

public class DisplayUtil {
    private static int screenWidth;
    private static int screenHeight;

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // The metrics are read only while the stored value is 0 or less; any positive value is
        // returned as is.
        if (screenWidth <= 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight <= 0) {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }
}
