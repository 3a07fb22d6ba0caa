package com.bilibili.boxing.utils;

/**
 * Discards the given string; the body is empty.
 */
public class c {

    public static void a(String strLog) {
    }
}
