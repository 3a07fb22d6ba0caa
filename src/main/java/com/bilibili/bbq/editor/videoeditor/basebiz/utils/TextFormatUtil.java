/*
 * Replaces a null or empty string with "-" for display and returns any other text unchanged.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.text.TextUtils;

public class TextFormatUtil {
    public static String emptyToDash(String text) {
        return TextUtils.isEmpty(text) ? "-" : text;
    }
}
