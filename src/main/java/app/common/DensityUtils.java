/*
 * Every dp and dip variant funnels into dpToPx and sp into spToPx, and each metrics reading goes
 * through resources(), so a null context means the system's density and screen rather than the
 * app's.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/** Conversions from dp/sp to pixels, and the sizes of the screen and its bars, in pixels. */
public class DensityUtils {

    private static Resources resources(Context context) {
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 is 27.5, giving 28.
        return (int) (dp * resources(context).getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    /** With the system's density, for callers that hold no context. */
    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2pxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // Unlike dp, sp also scales with the user's font size setting.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources(context).getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(float sp) {
        return spToPx(null, sp);
    }

    public static int getScreenWidth(Context context) {
        return resources(context).getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return resources(context).getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = resources(context);
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimen is looked up by name; if it is absent, 24 dp is used instead.
        return id > 0 ? res.getDimensionPixelSize(id) : dpToPx(context, 24f);
    }

    public static int statusBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /** The status bar, which the content area of a full-height window starts under. */
    public static int getBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /** The height of a toolbar (the theme's actionBarSize). */
    public static int getHeaderHeight(Context context) {
        TypedValue value = new TypedValue();
        // With no context, or a theme without actionBarSize, the height falls back to 48 dp.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, resources(context).getDisplayMetrics());
        }
        return dpToPx(context, 48f);
    }
}
