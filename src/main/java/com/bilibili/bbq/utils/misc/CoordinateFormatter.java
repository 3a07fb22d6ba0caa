/*
 * Builds a resized image URL. Negative sizes or an empty source give "". Otherwise width and
 * height go through CaptureModuleL.getSize, and the resolver resizes the source to the two
 * returned values.
 */
package com.bilibili.bbq.utils.misc;

import android.text.TextUtils;

import app.common.ImageResizer;
import app.common.ImageUrlResolver;

public final class CoordinateFormatter {

    private static ImageResizer getFormatter() {
        return ImageUrlResolver.getInstance();
    }

    public static String formatCoordinate(int width, int height, String ori) {
        if (width < 0 || height < 0 || TextUtils.isEmpty(ori)) {
            return "";
        }
        int[] result = CaptureModuleL.getSize(width, height);
        ImageResizer formatter = getFormatter();
        return formatter.resize(ImageResizer.ResizeParams.create(ori, result[0], result[1], true, ""));
    }
}
