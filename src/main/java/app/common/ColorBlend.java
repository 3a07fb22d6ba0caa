/*
 * Combines ARGB colors by source-over alpha compositing and replaces a color's alpha byte. blend
 * splits both colors into channels, gets the result alpha from combineAlpha, then weights each
 * channel by that alpha through blendChannel.
 */
package app.common;

import android.graphics.Color;

/**
 * Color helpers with alpha-aware blending.
 */
public final class ColorBlend {

    private static final ThreadLocal<double[]> scratchBuffer = new ThreadLocal<>();

    // Composites color1 over color2.
    public static int blend(int color1, int color2) {
        int a1 = Color.alpha(color1);
        int a2 = Color.alpha(color2);
        int combinedAlpha = combineAlpha(a1, a2);
        return Color.argb(combinedAlpha,
                blendChannel(Color.red(color1), a1, Color.red(color2), a2, combinedAlpha),
                blendChannel(Color.green(color1), a1, Color.green(color2), a2, combinedAlpha),
                blendChannel(Color.blue(color1), a1, Color.blue(color2), a2, combinedAlpha));
    }

    /**
     * The result alpha is 255 minus the product of both transparencies, scaled back to 0..255 by
     * integer division. For example, alphas 128 and 128 give 255 - 127*127/255 = 255 - 63 = 192.
     */
    private static int combineAlpha(int alpha1, int alpha2) {
        return 255 - (255 - alpha2) * (255 - alpha1) / 255;
    }

    private static int blendChannel(int color1, int alpha1, int color2, int alpha2, int combinedAlpha) {
        // When the combined alpha is 0 the result is fully transparent, and returning 0 avoids
        // dividing by zero.
        if (combinedAlpha == 0) {
            return 0;
        }
        // The front channel is weighted by alpha1, and the back channel by alpha2 times what the
        // front lets through; the sum is divided by the result alpha. For example, opaque red 255
        // over any color gives 255*255*255/(255*255) = 255.
        return (color1 * 255 * alpha1 + color2 * alpha2 * (255 - alpha1)) / (combinedAlpha * 255);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the low 24 RGB bits and puts alpha in the top byte. An alpha of 128 or more gives
        // a negative int, which is still a valid ARGB value.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
