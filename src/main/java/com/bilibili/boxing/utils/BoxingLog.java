/*
 * Logging hook: log accepts a message and discards it unused.
 */
package com.bilibili.boxing.utils;

public class BoxingLog {

    public static void log(String log) {
    }
}
