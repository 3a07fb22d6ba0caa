/*
 * Wraps a SharedPreferences with typed getters, and putters that write with apply(). The int and
 * boolean getters also accept a value stored as a String under the same key. They fall back to the
 * default when the key is missing, empty, unparseable or of another type.
 */
package com.bilibili.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

import app.common.ErrorLogger;

public class BasePreferences {
    private Context appContext;
    private SharedPreferences preferences;

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public BasePreferences(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        // Keeps the application context rather than the context passed in.
        this.appContext = context.getApplicationContext();
    }

    public BasePreferences(Context context, String name) {
        // Opens the named store through PreferenceHelper.
        this(context, PreferenceHelper.getPreferences(context, name));
    }

    public BasePreferences(Context context) {
        // Uses PreferenceHelper's default store.
        this.preferences = PreferenceHelper.getDefaultPreferences(context);
        this.appContext = context.getApplicationContext();
    }

    public final String getString(String key, final String defValue) {
        return preferences.getString(key, defValue);
    }

    public final void putString(String key, final String value) {
        // apply() writes to disk asynchronously, but readers of this SharedPreferences see the
        // value at once.
        preferences.edit().putString(key, value).apply();
    }

    public final int getInt(String key, final int defValue) {
        try {
            return preferences.getInt(key, defValue);
        } catch (ClassCastException e) {
            // A ClassCastException means the key holds something other than an int, so it is read
            // again as a String; for example, "42" returns 42.
            try {
                final String value = preferences.getString(key, null);
                if (TextUtils.isEmpty(value))
                    return defValue;
                try {
                    // Values such as "abc", or "99999999999" (which overflows int), throw
                    // NumberFormatException and fall through to defValue.
                    return Integer.valueOf(value);
                } catch (NumberFormatException e1) {
                    // ignore
                }
            } catch (ClassCastException e1) {
                // Reached when the stored value is neither an int nor a String, for example a
                // long; the error is reported, then defValue is returned.
                ErrorLogger.report(e1);
            }
        }
        return defValue;
    }

    public final void putInt(String key, final int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public final boolean getBoolean(String key, final boolean defValue) {
        try {
            return preferences.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            try {
                final String value = preferences.getString(key, null);
                if (TextUtils.isEmpty(value))
                    return defValue;
                try {
                    // Boolean.valueOf does not throw: "true" in any letter case gives true, and
                    // any other non-empty string, such as "yes" or "1", gives false rather than
                    // defValue.
                    return Boolean.valueOf(value);
                } catch (NumberFormatException e1) {
                    // ignore
                }
            } catch (ClassCastException e1) {
                // Reached when the value is neither a boolean nor a String; the error is reported,
                // then defValue is returned.
                ErrorLogger.report(e1);
            }
        }
        return defValue;
    }

    public final void putBoolean(String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
