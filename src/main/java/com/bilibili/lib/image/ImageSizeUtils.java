/*
 * Snaps requested image sizes to a table of preset sizes grouped by aspect ratio. resolveSize
 * rounds the request, then returns it as is, matches it by its own ratio, or matches it by one of
 * five fixed ratios. Each search walks presetSizes in list order and returns the first preset of
 * matching ratio whose width is at least the requested width. Failing that, it returns the last
 * matching preset, or the request itself when no preset matches. LoaderConfig.Builder.build can
 * append to the shared table.
 */
package com.bilibili.lib.image;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ImageSizeUtils {

    /**
     * Within each ratio group, widths rise, so the first fit found is the smallest fit; sizes
     * added by LoaderConfig come after every built-in entry.
     */
    static final List<Point> presetSizes = new ArrayList<>();

    static {
        // 1:1
        presetSizes.add(new Point(90, 90));
        presetSizes.add(new Point(180, 180));
        presetSizes.add(new Point(270, 270));
        presetSizes.add(new Point(360, 360));

        // 3:4
        presetSizes.add(new Point(84, 112));
        presetSizes.add(new Point(126, 168));
        presetSizes.add(new Point(210, 280));
        presetSizes.add(new Point(336, 448));
        presetSizes.add(new Point(504, 672));

        // 16:10
        presetSizes.add(new Point(80, 50));
        presetSizes.add(new Point(120, 75));
        presetSizes.add(new Point(160, 100));
        presetSizes.add(new Point(200, 125));
        presetSizes.add(new Point(320, 200));
        presetSizes.add(new Point(480, 300));
        presetSizes.add(new Point(640, 400));

        // about 3.4:1
        presetSizes.add(new Point(360, 106));
        presetSizes.add(new Point(720, 212));
        presetSizes.add(new Point(1080, 318));
        presetSizes.add(new Point(1440, 424));

        // 4.8:1
        presetSizes.add(new Point(672, 140));
        presetSizes.add(new Point(1344, 280));
    }

    public static Point resolveSize(final float requestWidth, final float requestHeight,
                                    final int ratio) {
        // Both dimensions are rounded to the nearest integer; for example, 199.6 x 150.2 becomes
        // 200 x 150.
        int reqWidht = Math.round(requestWidth), reqHeight = Math.round(requestHeight);
        final Point requestSize = new Point(reqWidht, reqHeight);
        if (ratio == 0) {
            return new Point(reqWidht, reqHeight);
        } else if (ratio == -1) {
            return findClosestSize(requestSize);
        }
        // Codes 1 to 5 pick a fixed ratio; any code other than these, 0 or -1 throws. For example,
        // resolveSize(200, 150, 4) uses 0.75 and returns 210 x 280, the first 3:4 preset at least
        // 200 wide.
        switch(ratio) {
            case 5:   // 1:1
                return findClosestByRatio(requestSize, 1.f);
            case 4:   // 3:4
                return findClosestByRatio(requestSize, .75f);
            case 3:   // 16:10
                return findClosestByRatio(requestSize, 1.6f);
            case 2:   // 3.4:1
                return findClosestByRatio(requestSize, 3.4f);
            case 1:  // 4.8:1
                return findClosestByRatio(requestSize, 4.8f);
            default:
                break;
        }
        throw new IllegalArgumentException("Unknown ratio");
    }

    static Point findClosestByRatio(final Point requestSize, final float ratio) {
        // A ratio below 0.01, negative ones included, bypasses the table and returns the request
        // unchanged.
        if (ratio < 0.01f) {
            return requestSize;
        }
        final int presetCount = presetSizes.size();
        Point size = requestSize;
        for (int i = 0; i < presetCount; ++i) {
            final Point presetSize = presetSizes.get(i);
            final float presetRatio = presetSize.x * 1.f/ presetSize.y;
            // A tolerance of 0.01 is enough for the 3.4 group, whose presets work out to about
            // 3.396, and for 4.8, which those presets hit exactly.
            if (Math.abs((presetRatio - ratio)) < 0.01f) {
                if (requestSize.x <= presetSize.x) {
                    return presetSize;
                } else {
                    // A request wider than every match ends on the widest one; for example, a
                    // 500-wide 1:1 request returns 360 x 360.
                    size = presetSize;
                }
            }
        }
        return size;
    }

    static Point findClosestSize(final Point requestSize) {
        // A zero height gives an infinite or NaN ratio that matches no preset, so the request
        // comes back unchanged.
        final float requestRatio = requestSize.x * 1.f / requestSize.y;
        final int presetCount = presetSizes.size();
        Point size = requestSize;
        for (int i = 0; i < presetCount; ++i) {
            final Point presetSize = presetSizes.get(i);
            final float presetRatio = presetSize.x * 1.f / presetSize.y;
            if (isSameRatio(requestRatio, presetRatio)) {
                if (requestSize.x <= presetSize.x) {
                    return presetSize;
                } else {
                    size = presetSize;
                }
            }
        }
        return size;
    }

    /**
     * A ratio within 0.01 of 1 matches only presets within 0.01 of 1. Any other ratio matches when
     * the two differ by less than 0.1. For example, 310 x 200 (1.55) matches the 1.6 group and
     * resolves to 320 x 200, and 1.05 also matches the 1:1 presets.
     */
    static boolean isSameRatio(float ratio, float ratio2) {
        final float error = 0.01f;
        float gap = (ratio - 1.0f);
        if (Math.abs(gap) < error
                && Math.abs(ratio2 - 1.0f) < error) { // equals 1
            return true;
        }
        if (Math.abs(gap) >= error // not equals 1
                && Math.abs(ratio * 100.0f - ratio2 * 100.0f) < 10.0f) {
            return true;
        }
        return false;
    }
}
