/*
 * Provides a method that takes a tint color and does nothing with it.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

public class EmptyActionUtil {
    public static void doNothing(int tintColor) {
        // no-op
    }
}
