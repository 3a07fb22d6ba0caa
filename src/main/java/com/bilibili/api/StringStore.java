package com.bilibili.api;

public class StringStore {
    private static volatile String value;

    public static String setValue(String v) {
        synchronized (StringStore.class) {
            value = v;
        }
        // Reads the field again after leaving the lock, so a value set concurrently by another
        // thread may be returned.
        return value;
    }

    public static String getValue() {
        return value;
    }
}
