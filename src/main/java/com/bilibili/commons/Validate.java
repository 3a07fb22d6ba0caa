package com.bilibili.commons;

/**
 * Argument checks that fail fast.
 */
public final class Validate {
    private Validate() {
    }

    /** Returns the object, or throws NullPointerException with the message when it is null. */
    public static <T> T notNull(T object, String message, Object... values) {
        if (object == null) {
            throw new NullPointerException(String.format(message, values));
        }
        return object;
    }
}
