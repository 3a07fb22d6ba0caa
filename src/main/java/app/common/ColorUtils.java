package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/** Colours from resources and theme attributes. */
public class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** A colour resource resolved against the context's theme. */
    public static int resolveColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** The colour a theme attribute (R.attr.colorPrimary ...) holds, or 0 when the theme has none. */
    public static int getAttrColor(Context context, int attr) {
        TypedValue tv = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, tv, true)) {
            return 0;
        }
        if (tv.resourceId != 0) {
            return ContextCompat.getColor(context, tv.resourceId);
        }
        return tv.data;
    }

    public static int getThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    /**
     * The resources to draw with for the light or dark theme. The app ships one set of resources
     * for both, so these are the resources given.
     */
    public static Resources getThemedResources(Resources resources, boolean lightTheme) {
        return resources;
    }

    public static Resources wrapResources(Resources resources, boolean lightTheme) {
        return getThemedResources(resources, lightTheme);
    }
}
