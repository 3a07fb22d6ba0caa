package app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used for retrieving {@link Typeface} instances from various data structure
 */
@SuppressWarnings("all")
class TypefaceCompat {

    /**
     * Lets findBestMatch score different font record types the same way.
     */
    private interface WeightMatcher<T> {
        boolean isItalic(T fontInfo);

        int getWeight(T fontInfo);
    }

    /**
     * Keyed by the typeface's native instance value. Entries are only added, never removed.
     */
    private ConcurrentHashMap<Long, FontResourceParser.FontFamilyFonts> typefaceCache = new ConcurrentHashMap<>();

    /**
     * The target weight is 400, or 700 for bold. Score = 2 × |weight − target|, plus 1 when the
     * italic flag differs, so weight outweighs italic. For bold italic, an upright 700 scores 1
     * and an italic 600 scores 200. On equal scores the earlier entry wins. An empty array gives
     * null.
     */
    private static <T> T findBestMatch(T[] entries, int style, WeightMatcher<T> matcher) {
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean targetItalic = (style & Typeface.ITALIC) != 0;
        T best = null;
        int bestScore = Integer.MAX_VALUE;
        for (T entry : entries) {
            int score = (Math.abs(matcher.getWeight(entry) - targetWeight) * 2) +
                    (matcher.isItalic(entry) == targetItalic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = entry;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Reads a private field by reflection. Returns 0 for a null typeface or when the field is
     * missing or inaccessible.
     */
    private static long getNativeInstance(Typeface typeface) {
        if (typeface == null) {
            return 0;
        }

        try {
            final Field field = Typeface.class.getDeclaredField("native_instance");
            field.setAccessible(true);
            return ((Number) field.get(typeface)).longValue();
        } catch (NoSuchFieldException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            return 0;
        } catch (IllegalAccessException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            return 0;
        }
    }

    protected FontProviderLoader.FontRequestEntry findBestFont(FontProviderLoader.FontRequestEntry[] fonts, int style) {
        return findBestMatch(fonts, style, new WeightMatcher<FontProviderLoader.FontRequestEntry>() {
            @Override
            public boolean isItalic(FontProviderLoader.FontRequestEntry fontInfo) {
                return fontInfo.isItalic();
            }

            @Override
            public int getWeight(FontProviderLoader.FontRequestEntry fontInfo) {
                return fontInfo.getWeight();
            }
        });
    }

    /**
     * Typeface loads only from a file path, so the stream is first copied to a temp file. Returns
     * null if the temp file cannot be created or the write fails.
     */
    protected Typeface createFromStream(Context context, InputStream is) {
        final File file = TrackWriter.createTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!TrackWriter.writeStream(file, is)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            // Typeface.createFromFile throws when the font cannot be loaded,
            // such as due to an invalid ttf or unreadable file. Return null instead.
            return null;
        } finally {
            // The temporary file is removed whether loading succeeded or not.
            file.delete();
        }
    }

    /**
     * Create Typeface instance from a font on the disk
     *
     * @param context The application context
     * @param result  The fonts to choose from
     * @param style   The desired style to be drawn
     * @return The Typeface instance or null if an error occurred
     */
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontProviderLoader.FontRequestEntry[] result, int style) {
        // An empty array gives null. From here on findBestFont has at least one entry and never
        // returns null.
        if (result.length < 1) {
            return null;
        }
        FontProviderLoader.FontRequestEntry bestFont = findBestFont(result, style);
        ContentResolver resolver = context.getContentResolver();
        InputStream resourceStream = null;
        try {
            resourceStream = resolver.openInputStream(bestFont.getUri());
            return createFromStream(context, resourceStream);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed only after createFromStream has finished reading it.
            TrackWriter.closeQuietly(resourceStream);
        }
    }

    private static FontResourceParser.FontFile findBestFontFamilyStyle(FontResourceParser.FontFamilyFonts fontFamily, int style) {
        return findBestMatch(fontFamily.getFonts(), style, new WeightMatcher<FontResourceParser.FontFile>() {
            @Override
            public boolean isItalic(FontResourceParser.FontFile fontInfo) {
                return fontInfo.isItalic();
            }

            @Override
            public int getWeight(FontResourceParser.FontFile fontInfo) {
                return fontInfo.getWeight();
            }
        });
    }

    /**
     * Create Typeface instance from a font resource structure
     *
     * @param context   The application context
     * @param family    A family object parsed from the static XML resource
     * @param resources A resources from which {@link Typeface} could extracted
     * @param style     The desired style to be drawn
     * @return The Typeface instance or null if an error occurred
     */
    public Typeface createFromFamily(Context context, FontResourceParser.FontFamilyFonts family, Resources resources, int style) {
        // Null only when the family holds no fonts.
        FontResourceParser.FontFile fontFamily = findBestFontFamilyStyle(family, style);
        if (fontFamily == null) {
            return null;
        }
        Typeface typeface = TypefaceLoader.loadFromResource(context, resources, fontFamily.getResourceId(), fontFamily.getFileName(), style);
        // The result is cached only when its native instance can be read.
        cacheTypeface(typeface, family);
        return typeface;
    }

    /**
     * Same temp file flow as createFromStream, reading a raw resource by id.
     */
    public Typeface createFromResource(Context context, Resources res, int id, String path, int style) {
        final File tmpFile = TrackWriter.createTempFile(context);
        if (tmpFile == null) {
            return null;
        }

        try {
            if (!TrackWriter.writeResource(tmpFile, res, id)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            // Typeface.createFromFile throws when the font cannot be loaded,
            // such as due to an invalid ttf or unreadable file. Return null instead.
            return null;
        } finally {
            // The temporary file is removed whether loading succeeded or not.
            tmpFile.delete();
        }
    }

    private void cacheTypeface(Typeface typeface, FontResourceParser.FontFamilyFonts fontFamily) {
        long nativeInstance = getNativeInstance(typeface);
        if (nativeInstance != 0) {
            typefaceCache.put(nativeInstance, fontFamily);
        }
    }
}
