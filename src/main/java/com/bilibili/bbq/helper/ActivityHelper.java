package com.bilibili.bbq.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import app.common.DensityUtils;
import app.common.StatusBarHelper;

/**
 * The light page style for screens that set up their own window: the status bar style before the
 * window is built, the translucent flag it may set cleared after, then the toolbar.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** A white status bar with dark icons. */
    public static void setupTheme(Activity activity) {
        if (activity != null) {
            StatusBarHelper.setStatusBarColor(activity, Color.WHITE);
            StatusBarHelper.applyLightStatusBar(activity, true);
        }
    }

    /** A translucent status bar would hide the white one under the content: it is cleared. */
    public static void resetTheme(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setupToolbarTheme(Activity activity, Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.WHITE);
            toolbar.setTitleTextColor(0xFF212121);
        }
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }
}
