/*
 * Fills a new byte array from one shared SecureRandom; a negative count throws
 * IllegalArgumentException, and a count of zero returns an empty array.
 */
package com.bilibili.commons;

import java.security.SecureRandom;

/**
 * Random values for ids and salts.
 */
public final class RandomUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    public static byte[] nextBytes(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Count cannot be negative.");
        }
        byte[] result = new byte[count];
        RANDOM.nextBytes(result);
        return result;
    }
}
