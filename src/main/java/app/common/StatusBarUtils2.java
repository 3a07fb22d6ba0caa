/*
 * Static helpers for the status bar; each Activity overload forwards to a Window overload.
 * setStatusBarColor makes the bar translucent and paints it with a colored view sized to the bar
 * height. setTranslucentStatus lets content draw under the bar and shifts it up. The light and
 * dark methods set the icon style through Flyme reflection, MIUI reflection or the API 23 system
 * UI flag, tried in that order. Below KitKat the color and translucency methods return without
 * effect.
 */
package app.common;

import androidx.core.view.ViewCompat;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class StatusBarUtils2 {
    public static void setStatusBarColor(Activity activity, int color){
        Window window = activity.getWindow();
        setStatusBarColor(window, color);
    }

    public static void setStatusBarColor(Window window, int color) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return;
        }
        // Both branches set translucent status; Lollipop and later also add
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }else{
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup mContentView = (ViewGroup) window.getDecorView();
        View mChildView = window.getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        // The first child of the content frame gets fitsSystemWindows, so it is padded below the
        // bar instead of lying under it; an empty content frame is left alone.
        final View onlyOneChild = ((ViewGroup) mChildView).getChildAt(0);
        if (onlyOneChild != null) {
            ViewCompat.setFitsSystemWindows(onlyOneChild, true);
        }
        // The color view is appended to the decor view; a repeat call finds it by id and only
        // updates its color.
        addStatusBarView(mContentView, color, true);
    }

    public static void setTranslucentStatus(Activity activity){
        Window window = activity.getWindow();
        setTranslucentStatus(window);
    }

    public static void setTranslucentStatus(Window window){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int visibility = window.getDecorView().getSystemUiVisibility();
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content lay out behind the status bar
            // while keeping the insets stable.
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(visibility);
        }else{
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup viewGroup = (ViewGroup) window.getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        final View child = viewGroup.getChildAt(0);
        int statusBarHeight = getStatusBarHeight(window.getContext());
        if (child != null) {
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            ViewCompat.setFitsSystemWindows(child, true);
            // The negative top margin pulls the first child up by the bar height; for example, a
            // 72 px bar gives topMargin -72. The cast requires the child's params to be
            // FrameLayout params.
            lp.topMargin = -statusBarHeight;
            child.setLayoutParams(lp);
        }
    }

    public static void setLightStatusBar(Activity activity){
        Window window = activity.getWindow();
        setLightStatusBar(window);
    }

    public static void setDarkStatusBar(Activity activity){
        Window window = activity.getWindow();
        setDarkStatusBar(window);
    }

    public static void setLightStatusBar(Window window){
        // Flyme is tried first and MIUI second. Only on other systems at API 23 or later is the
        // standard flag used; below API 23 on those systems nothing happens.
        if(isFlyme()){
            setMeizuStatusBarIcon(window, true);
        }else if(isMiui()){
            setMiuiStatusBarIcon(window, true);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            setStatusBarLightIcon(window);
        }
    }

    public static void setDarkStatusBar(Window window){
        if(isFlyme()){
            setMeizuStatusBarIcon(window, false);
        }else if(isMiui()){
            setMiuiStatusBarIcon(window, false);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // false clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so the bar shows light icons; the
            // single-argument variant always sets the flag.
            setStatusBarLightIcon(window, false);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void setStatusBarLightIcon(Window window){
        // Translucency is cleared and the window draws a transparent bar background itself,
        // because the light-bar flag only takes effect under those window flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int visibility = window.getDecorView().getSystemUiVisibility();
        visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void setStatusBarLightIcon(Window window, boolean dark){
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int visibility = window.getDecorView().getSystemUiVisibility();
        if(dark){
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }else{
            visibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    private static boolean setMeizuStatusBarIcon(Window window, boolean value) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The dark-icon bit is read from a static field, which is why the receiver is
                // null. It is then set or cleared in the meizuFlags of the window's attributes,
                // and the attributes are written back.
                int bit = darkFlag.getInt(null);
                int value1 = meizuFlags.getInt(lp);
                if (value) {
                    value1 |= bit;
                } else {
                    value1 &= ~bit;
                }
                meizuFlags.setInt(lp, value1);
                window.setAttributes(lp);
                // Returns true only when every reflective step succeeds. A null window or any
                // exception, such as the fields being absent on other systems, leaves it false.
                result = true;
            } catch (Exception e) {
                Log.e("StatusBar", "setStatusBarDarkIcon: failed");
            }
        }
        return result;
    }

    private static void setMiuiStatusBarIcon(Window window, boolean dark) {
        Class<? extends Window> windowClass = window.getClass();
        try {
            Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
            Method extraFlagFiled = windowClass.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask. The mask is always the dark-mode flag, so
            // only that bit changes: it is set when dark and cleared otherwise.
            extraFlagFiled.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addStatusBarView(ViewGroup mContentView, int statusBarColor, boolean visible, boolean addToFront) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The view is looked up by id first, so repeated calls reuse one status bar view per
            // decor view.
            View mTranslucentView = mContentView.findViewById(R.id.bbq_status_bar_view);
            if (mTranslucentView == null) {
                mTranslucentView = new View(mContentView.getContext());
                mTranslucentView.setId(R.id.bbq_status_bar_view);
                // A width of -1 is MATCH_PARENT; the height is the status bar height in pixels.
                android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(-1,
                        getStatusBarHeight(mContentView.getContext()));
                if (addToFront) {
                    mContentView.addView(mTranslucentView, 0, layoutParams);
                } else {
                    mContentView.addView(mTranslucentView, layoutParams);
                }
            }
            mTranslucentView.setBackgroundColor(statusBarColor);
            mTranslucentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static void addStatusBarView(ViewGroup mContentView, int statusBarColor, boolean visible) {
        addStatusBarView(mContentView, statusBarColor, visible, false);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework status_bar_height dimension and returns 0 when it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isFlyme() {
        // Detects Flyme through "Flyme_OS_4" in the fingerprint or the incremental version, or
        // through the case-insensitive pattern in Build.DISPLAY.
        return Build.FINGERPRINT.contains("Flyme_OS_4") || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY)
                .find();
    }

    public static boolean isMiui() {
        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
            @SuppressLint("DiscouragedPrivateApi") Method get = c.getMethod("get", String.class);
            String miuiVersionName = (String) get.invoke(null, "ro.miui.ui.version.name");
            // v and V are stripped before parsing, so "V12" gives 12 and true while "V5" gives
            // false. A missing property, a null name or a non-numeric name falls into the catch
            // and gives false.
            int version = Integer.parseInt(miuiVersionName.replaceAll("[vV]", ""));
            return version >= 6;
        } catch (Exception e) {
            return false;
        }
    }

    public static void applyStatusBarPadding(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Grows both the height and the top padding by the bar height. For example, a 150 px
            // view with a 72 px bar becomes 222 px with 72 px more top padding. The view's layout
            // params must already be set, and each call adds the height again.
            view.getLayoutParams().height += getStatusBarHeight(context);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
