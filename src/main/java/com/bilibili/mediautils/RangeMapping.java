package com.bilibili.mediautils;

/** Maps a value from one range onto another. */
public final class RangeMapping {
    private RangeMapping() {
    }

    /** Maps {@code value} from [fromMin, fromMax] linearly onto [toMin, toMax], clamped. */
    public static float linearRangeMapping(float fromMin, float fromMax, float value, float toMin, float toMax) {
        if (fromMax == fromMin) {
            return toMin;
        }
        float t = (value - fromMin) / (fromMax - fromMin);
        t = Math.max(0f, Math.min(1f, t));
        return toMin + t * (toMax - toMin);
    }
}
