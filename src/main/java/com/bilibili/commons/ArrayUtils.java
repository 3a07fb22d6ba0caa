package com.bilibili.commons;

/** Array helpers of the app's commons library (only the members its callers use). */
public final class ArrayUtils {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private ArrayUtils() {
    }
}
