package com.bilibili.bbq.utils.misc;

import android.content.res.Resources;

/**
 * dp to px at the screen's density, rounded to the nearest pixel.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
