/*
 * Builds typefaces from font family entries, font resources or fetched font info through one
 * TypefaceCompat implementation, chosen by SDK level when the class loads. Typefaces that load go
 * into a shared cache keyed by resource package, id and style, which getCachedTypeface reads back;
 * createFromFontInfo bypasses the cache.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

/**
 * @desc 字体加载相关类
 */
@SuppressLint("NewApi")
public class TypefaceLoader {

    private static final LruCache2<String, Typeface> typefaceCache;
    private static TypefaceCompat implementation;

    static {
        //根据版本初始化字体库
        if (Build.VERSION.SDK_INT >= 29) {
            implementation = new TypefaceApi29();
        } else if (Build.VERSION.SDK_INT >= 28) {
            implementation = new ReflectTypeface();
        } else if (Build.VERSION.SDK_INT >= 26) {
            implementation = new TypefaceBase();
        } else if (Build.VERSION.SDK_INT >= 24 && TypefaceCompatApi24.isSupported()) {
            implementation = new TypefaceCompatApi24();
        } else if (Build.VERSION.SDK_INT >= 21) {
            implementation = new TypefaceCompatApi21();
        } else {
            implementation = new TypefaceCompat();
        }
        typefaceCache = new LruCache2<>(16);
    }

    /**
     *@param: [r, id, textStyle]
     *@return: android.graphics.Typeface
     *@desc: 获取缓存对象
     */
    public static Typeface getCachedTypeface(Resources r, int id, int textStyle) {
        return typefaceCache.get(createCacheKey(r, id, textStyle));
    }

    /**
     *@param: [r, id, textStyle]
     *@return: java.lang.String
     *@desc: 生成缓存ID
     */
    private static String createCacheKey(Resources r, int id, int textStyle) {
        // Key format is package-id-style, e.g. package app, id 5, style 1 gives app-5-1; the same
        // font in another style is cached separately.
        return r.getResourcePackageName(id) + "-" + id + "-" + textStyle;
    }

    /**
     *@param: [context, entry, r, id, textStyle, fontCallback, handler, isRequestFromLayout]
     *@return: android.graphics.Typeface
     *@desc: 从字体库加载字体
     */
    public static Typeface loadFont(
            final Context context,
            final FontFamilyEntry entry,
            final Resources r,
            final int id,
            int textStyle,
            final FontLoadCallback fontCallback,
            final Handler handler,
            final boolean isRequestFromLayout) {
        Typeface typeface;
        if (entry instanceof FontProviderFamily) {
            final FontProviderFamily providerFamily = (FontProviderFamily) entry;
            // Layout requests block when the family's fetch strategy is 0 and use its timeout;
            // other requests block only when no callback is given, and pass -1 as the timeout.
            final boolean isBlockingFetch = isRequestFromLayout
                    ? providerFamily.getFetchStrategy() == 0
                    : fontCallback == null;
            final int timeout = isRequestFromLayout
                    ? providerFamily.getFetchTimeout()
                    : -1;
            typeface = FontProviderLoader.load(
                    context,
                    providerFamily.getProvider(),
                    fontCallback,
                    handler,
                    isBlockingFetch,
                    timeout,
                    textStyle);
        } else {
            // Any entry that is not a FontProviderFamily must be FontFamilyFonts, or the cast
            // throws ClassCastException.
            FontFamilyFonts family = (FontFamilyFonts) entry;
            typeface = implementation.createFromFamily(context, family,r, textStyle);
            // The callback is invoked here, given the handler, with either the typeface or code -3
            // when none was built.
            if (fontCallback != null) {
                if (typeface != null) {
                    fontCallback.onTypefaceLoaded(typeface, handler);
                } else {
                    fontCallback.onTypefaceRequestFailed(-3, handler);
                }
            }
        }
        // Failed loads are not cached, so a later call tries again.
        if (typeface != null) {
            typefaceCache.put(createCacheKey(r, id, textStyle), typeface);
        }
        return typeface;
    }

    /**
     *@param: [context, r, id, file, textStyle]
     *@return: android.graphics.Typeface
     *@desc: 从资源文件获取字体
     */
    public static Typeface loadFromResource(Context context, Resources r, int id, String file, int textStyle) {
        Typeface typeface = implementation.createFromResource(context, r,id, file, textStyle);
        if (typeface != null) {
            String key = createCacheKey(r, id, textStyle);
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

    /**
     *@param: [context, cancellationSignal, entries, style]
     *@return: android.graphics.Typeface
     *@desc: 获取字体
     */
    public static Typeface createFromFontInfo(
            Context context,
            CancellationSignal cancellationSignal,
            FontRequestEntry[] entries,
            int style) {
        // Not cached, since no resource id is available to build a key.
        return implementation.createFromFontInfo(context, cancellationSignal, entries, style);
    }

}
