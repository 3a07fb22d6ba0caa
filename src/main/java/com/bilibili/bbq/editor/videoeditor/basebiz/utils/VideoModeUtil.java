/*
 * Reports whether a video mode code equals 2.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

public class VideoModeUtil {
    public static boolean isSpecialMode(int videoMode) {
        return videoMode == 2;
    }
}
