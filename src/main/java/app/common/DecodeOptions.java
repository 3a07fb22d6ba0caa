package app.common;

public final class DecodeOptions {
    /**
     * -1 means unset. decodeFile samples only when both sizes are above 0.
     */
    public int reqWidth = -1;
    public int reqHeight = -1;
    // 2 = center crop, any other value = center inside
    public int scaleType = 1;
    public boolean orientationFree;
}
