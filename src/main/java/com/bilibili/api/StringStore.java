package com.bilibili.api;

public class StringStore {
    private static volatile String value;

    public static String setValue(String v) {
        synchronized (StringStore.class) {
            value = v;
        }
        // Returns the value this call set, not whatever another thread may have set since.
        return v;
    }

    public static String getValue() {
        return value;
    }
}
