package com.bilibili.bbq.utils.misc;

import android.app.Activity;
import android.view.View;

import app.common.StatusBarUtils2;

/**
 * Page styling shared by the full-screen creator pages: a translucent status bar with dark icons,
 * and a toolbar padded down below it.
 */
public final class ActivityStyleUtils {
    private ActivityStyleUtils() {
    }

    public static void applyStatusBarStyle(Activity activity) {
        StatusBarUtils2.setTranslucentStatus(activity);
        StatusBarUtils2.setLightStatusBar(activity);
    }

    public static void applyToolbarStyle(Activity activity, View toolbar) {
        if (toolbar != null) {
            StatusBarUtils2.applyStatusBarPadding(activity, toolbar);
        }
    }
}
