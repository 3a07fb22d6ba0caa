/*
 * Reads attributes from a TypedArray, but first checks the raw XML parser for the attribute in the
 * Android namespace, so a value counts only when it is written on the tag itself. The typed
 * getters share that check through hasAttribute and return the caller's default when the tag lacks
 * the attribute. The ...Or helpers choose between two attribute ids in one TypedArray. The last
 * helpers obtain a TypedArray with or without a theme and test whether a theme attribute resolves.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

/**
 * Helpers for reading attributes, falling back to defaults when the attribute is absent from the XML.
 */
public class AttrUtils {

    /**
     * Looks only in the Android namespace, so an attribute with the same name in the app's own
     * namespace counts as absent.
     */
    public static boolean hasAttribute(XmlPullParser parser, String attr) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attr) != null;
    }

    public static float getFloatAttr(TypedArray a, XmlPullParser parser, String attr, int attrId, float defValue) {
        // When the tag lacks the attribute, the default comes back even if a style or theme would
        // have supplied a value through the TypedArray; the other typed getters follow the same
        // rule.
        if (!hasAttribute(parser, attr)) {
            return defValue;
        }

        return a.getFloat(attrId, defValue);
    }

    public static int getIntAttr(TypedArray a, XmlPullParser parser, String attr, int attrId, int defValue) {
        if (!hasAttribute(parser, attr)) {
            return defValue;
        }

        return a.getInt(attrId, defValue);
    }

    public static boolean getBooleanAttr(TypedArray a, XmlPullParser parser, String attr, int attrId, boolean defValue) {
        if (!hasAttribute(parser, attr)) {
            return defValue;
        }

        return a.getBoolean(attrId, defValue);
    }

    public static int getColorAttr(TypedArray a, XmlPullParser parser, String attr, int attrId, int defValue) {
        if (!hasAttribute(parser, attr)) {
            return defValue;
        }

        return a.getColor(attrId, defValue);
    }

    // Reads a plain color or a color resource; falls back to the default color.
    public static ColorStateHolder getColorStateAttr(TypedArray a, XmlPullParser parser, Resources.Theme theme, String attr, int attrId, int defValue) {

        if (hasAttribute(parser, attr)) {

            TypedValue typedValue = new TypedValue();
            a.getValue(attrId, typedValue);

            // A literal color is stored with a color-int type whose data is the ARGB value. Any
            // other type, such as a reference, goes through the resource id instead.
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return ColorStateHolder.fromColor(typedValue.data);
            }

            // If fromResource yields null, control falls through to the default color below.
            ColorStateHolder holder = ColorStateHolder.fromResource(a.getResources(), a.getResourceId(attrId, 0), theme);
            if (holder != null) {
                return holder;
            }
        }

        return ColorStateHolder.fromColor(defValue);
    }

    public static int getResourceIdAttr(TypedArray a, XmlPullParser parser, String attr, int attrId, int defValue) {
        if (!hasAttribute(parser, attr)) {
            return defValue;
        }

        return a.getResourceId(attrId, defValue);
    }

    /**
     * Returns null instead of a default when the tag lacks the attribute.
     */
    public static String getStringAttr(TypedArray a, XmlPullParser parser, String attr, int attrId) {
        if (!hasAttribute(parser, attr)) {
            return null;
        }

        return a.getString(attrId);
    }
    
    /**
     * Gives the unconverted TypedValue, or null when the tag lacks the attribute.
     */
    public static TypedValue peekAttrValue(TypedArray a, XmlPullParser parser, String attr, int attrId) {
        if (!hasAttribute(parser, attr)) {
            return null;
        }

        return a.peekValue(attrId);
    }

    /**
     * Without a theme, attributes are resolved against resources alone, so theme references are
     * not followed. With a theme, no default style attribute or style resource is applied (both
     * 0). The caller owns the returned TypedArray and should recycle it.
     */
    public static TypedArray obtainStyledAttrs(Resources defaultRes, Resources.Theme defaultTheme, AttributeSet set, int[] attrs) {
        return defaultTheme == null ? defaultRes.obtainAttributes(set, attrs) : defaultTheme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    /**
     * attr1 wins when set; attr2 is read first as its fallback, then def if neither is set.
     * Example: attr1 unset, attr2 true and def false give true. getIntOr and getResourceIdOr work
     * the same way.
     */
    public static boolean getBooleanOr(TypedArray a, int attr1, int attr2, boolean def) {
        return a.getBoolean(attr1, a.getBoolean(attr2, def));
    }

    /**
     * Unlike the primitive variants, attr2 is read only when attr1 yields null; the string, text
     * and text-array helpers below do the same.
     */
    public static Drawable getDrawableOr(TypedArray a, int attr1, int attr2) {
        Drawable drawable = a.getDrawable(attr1);
        return drawable == null ? a.getDrawable(attr2) : drawable;
    }

    public static int getIntOr(TypedArray a, int attr1, int attr2, int def) {
        return a.getInt(attr1, a.getInt(attr2, def));
    }

    public static int getResourceIdOr(TypedArray a, int attr1, int attr2, int def) {
        return a.getResourceId(attr1, a.getResourceId(attr2, def));
    }

    public static String getStringOr(TypedArray a, int attr1, int attr2) {
        String str = a.getString(attr1);
        return str == null ? a.getString(attr2) : str;
    }

    public static CharSequence getTextOr(TypedArray a, int attr1, int attr2) {
        CharSequence text = a.getText(attr1);
        return text == null ? a.getText(attr2) : text;
    }

    public static CharSequence[] getTextArrayOr(TypedArray a, int attr1, int attr2) {
        CharSequence[] text = a.getTextArray(attr1);
        return text == null ? a.getTextArray(attr2) : text;
    }

    // Returns attrRes if it resolves to a resource in the context's theme, otherwise def.
    public static int resolveThemeAttr(Context context, int attrRes, int def) {
        TypedValue outValue = new TypedValue();
        // resolveRefs true follows references; if the theme lacks the attribute, resourceId keeps
        // its initial 0 and def is returned.
        context.getTheme().resolveAttribute(attrRes, outValue, true);
        return outValue.resourceId != 0 ? attrRes : def;
    }
}
