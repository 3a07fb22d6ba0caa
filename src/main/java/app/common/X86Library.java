/*
 * Singleton BaseLibrary for x86 devices that finds and loads libraries through the BaseLibrary
 * helpers under the x86 variant.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evsavo.player.core.utils.NativeLibUtils;

public class X86Library extends BaseLibrary {
    private static X86Library instance;

    public static X86Library getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new X86Library(context);
        return instance;
    }

    private X86Library(Context context) {
        super(context);
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public String findVariant(String name) {
        return findFor("x86", name);
    }

    @Override
    public void load(String name) {
        // If the x86-specific load throws an Exception, it retries through NativeLibUtils. An
        // UnsatisfiedLinkError is an Error, not an Exception, so it propagates instead.
        try {
            loadFor("x86", name);
        } catch (Exception e) {
            NativeLibUtils.loadLibrary(name);
        }
    }
}
