package com.bilibili.api;

/**
 * The client's extra description (user id and SDK level, "12345|30") set at start.
 */
public final class ApiExtras {
    private static volatile String extra;

    private ApiExtras() {
    }

    public static void setExtra(String value) {
        extra = value;
    }
}
