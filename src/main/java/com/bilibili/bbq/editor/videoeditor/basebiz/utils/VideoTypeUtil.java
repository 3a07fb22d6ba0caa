/*
 * Treats video type codes 1, 2 and 4 as supported and every other value, including 3, as
 * unsupported.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

public class VideoTypeUtil {
    public static boolean isSupportedType(int videoType) {
        return  (1 == videoType
                || 2 == videoType
                || 4 == videoType);
    }
}
