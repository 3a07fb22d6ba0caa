package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/** Colors from resources and theme attributes. The app has one colour theme, so themed resources are the plain ones. */
public class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** The colour a theme attribute (R.attr.colorPrimary ...) resolves to; 0 if the theme lacks it. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    public static int getThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int resolveColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Resources getThemedResources(Resources resources, boolean lightTheme) {
        return resources;
    }

    public static Resources wrapResources(Resources resources, boolean lightTheme) {
        return resources;
    }
}
