/*
 * Builds Typeface objects with the Font, FontFamily and CustomFallbackBuilder classes from Android
 * API 29. Each of the three create methods gathers fonts into one FontFamily, turns the requested
 * style bits into a FontStyle and lets CustomFallbackBuilder pick the closest font; they return
 * null when no font could be loaded. The two stream-based TypefaceFactory overrides throw.
 */
package app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public class TypefaceApi29 extends TypefaceFactory {
    @Override
    protected FontProviderContract.FontInfo findBestFont(
            FontProviderContract.FontInfo[] fontFiles, int style) {
        // Best-font selection is left to CustomFallbackBuilder's style matching, so this path
        // always throws.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    protected Typeface createFromStream(Context context, InputStream is) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public Typeface createFromFontInfo(
            Context context,
            CancellationSignal cancellationSignal,
            FontProviderContract.FontInfo[] fonts,
            int style) {
        ContentResolver resolver = context.getContentResolver();
        FontFamily.Builder familyBuilder = null;
        // Each font URI is opened read-only through the ContentResolver, and cancellationSignal
        // lets the caller abort a pending open; try-with-resources closes the descriptor after its
        // Font is built.
        for (FontProviderContract.FontInfo fontInfo: fonts) {
            try (ParcelFileDescriptor pfd =
                         resolver.openFileDescriptor(fontInfo.getUri(), "r", cancellationSignal)
            ) {
                // A null descriptor skips this font, as does an IOException below; only fonts that
                // opened count toward the family.
                if (pfd == null) {
                    continue;
                }
                Font font = new Font.Builder(pfd)
                        .setWeight(fontInfo.getWeight())
                        .setSlant(fontInfo.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(fontInfo.getTtcIndex())
                        .build();
                // The first loaded font seeds the family builder, because FontFamily.Builder needs
                // one font in its constructor; later fonts are added to it.
                if (familyBuilder == null) {
                    familyBuilder = new FontFamily.Builder(font);
                } else {
                    // Per the platform API, addFont throws IllegalArgumentException for a font
                    // whose weight and slant are already present, and only IOException is caught
                    // here.
                    familyBuilder.addFont(font);
                }
            } catch (IOException e) {
                // 跳过无法打开的字体文件
            }
        }

        // Null when every font failed or the array was empty.
        if (familyBuilder == null) {
            // Failed to open font files.
            return null;
        }

        // Example: Typeface.BOLD_ITALIC sets both bits, giving weight 700 with italic slant; style
        // 0 gives 400 upright.
        FontStyle fontStyle = new FontStyle(
                (style & Typeface.BOLD) == 0
                        ? FontStyle.FONT_WEIGHT_NORMAL
                        : FontStyle.FONT_WEIGHT_BOLD,
                (style & Typeface.ITALIC) == 0
                        ? FontStyle.FONT_SLANT_UPRIGHT
                        : FontStyle.FONT_SLANT_ITALIC);

        // setStyle sets the Typeface's style; if no font in the family has that style, the system
        // picks the closest one.
        Typeface.CustomFallbackBuilder fallBuilder = new Typeface.CustomFallbackBuilder(familyBuilder.build())
                .setStyle(fontStyle);

        return fallBuilder.build();
    }

    @Override
    public Typeface createFromFamily(
            Context context,
            FontResourceParser.FontFamilyFonts family,
            Resources resources, int style) {
        FontFamily.Builder familyBuilder = null;
        FontResourceParser.FontFile[] fonts = family.getFonts();
        // Same gathering as createFromFontInfo, but each font loads from a resource id and also
        // takes its variation settings.
        for (FontResourceParser.FontFile fontInfo: fonts) {
            try {
                Font font = new Font.Builder(resources, fontInfo.getResourceId())
                        .setWeight(fontInfo.getWeight())
                        .setSlant(fontInfo.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(fontInfo.getTtcIndex())
                        .setFontVariationSettings(fontInfo.getVariationSettings())
                        .build();
                if (familyBuilder == null) {
                    familyBuilder = new FontFamily.Builder(font);
                } else {
                    familyBuilder.addFont(font);
                }
            } catch (IOException e) {
                // 跳过无法加载的字体资源
            }
        }

        if (familyBuilder == null) {
            // Failed to open font files.
            return null;
        }

        FontStyle fontStyle = new FontStyle(
                (style & Typeface.BOLD) == 0
                        ? FontStyle.FONT_WEIGHT_NORMAL
                        : FontStyle.FONT_WEIGHT_BOLD,
                (style & Typeface.ITALIC) == 0
                        ? FontStyle.FONT_SLANT_UPRIGHT
                        : FontStyle.FONT_SLANT_ITALIC);

        Typeface.CustomFallbackBuilder fallBuilder =
                new Typeface.CustomFallbackBuilder(familyBuilder.build()).setStyle(fontStyle);

        return fallBuilder.build();
    }

    @Override
    public Typeface createFromResource(
            Context context, Resources resources, int id, String path, int style) {

        FontFamily family;
        try {
            // A single resource becomes a one-font family, and a load failure returns null.
            Font font = new Font.Builder(resources, id).build();
            family = new FontFamily.Builder(font).build();
        } catch (IOException e) {
            return null;
        }

        FontStyle fontStyle = new FontStyle(
                (style & Typeface.BOLD) == 0
                        ? FontStyle.FONT_WEIGHT_NORMAL
                        : FontStyle.FONT_WEIGHT_BOLD,
                (style & Typeface.ITALIC) == 0
                        ? FontStyle.FONT_SLANT_UPRIGHT
                        : FontStyle.FONT_SLANT_ITALIC);

        Typeface.CustomFallbackBuilder builder =
                new Typeface.CustomFallbackBuilder(family)
                .setStyle(fontStyle);

        return builder.build();
    }
}
