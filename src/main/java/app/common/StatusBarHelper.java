package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The status bar calls of the screens, on StatusBarUtils2's vendor-aware work.
 */
public class StatusBarHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        StatusBarUtils2.setStatusBarColor(activity, color);
    }

    /** Lays the content out under a translucent bar; false leaves the window as it is. */
    public static void setTranslucentStatus(Activity activity, boolean translucent) {
        if (translucent) {
            StatusBarUtils2.setTranslucentStatus(activity);
        }
    }

    /** light: dark icons on a light bar; otherwise light icons. */
    public static void applyLightStatusBar(Activity activity, boolean light) {
        if (light) {
            StatusBarUtils2.setLightStatusBar(activity);
        } else {
            StatusBarUtils2.setDarkStatusBar(activity);
        }
    }

    public static void setStatusBarMode(Activity activity, boolean light) {
        applyLightStatusBar(activity, light);
    }

    /** Pads view down by the bar's height, keeping its content size. */
    public static void applyTopPadding(Context context, View view) {
        StatusBarUtils2.applyStatusBarPadding(context, view);
    }

    /** Draws the content under a transparent bar. */
    public static void setStatusBarTransparent(Window window, boolean transparent) {
        if (!transparent || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Whether the window's screen has a cutout at its top. */
    public static boolean hasNotch(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return false;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout != null && cutout.getSafeInsetTop() > 0;
    }
}
