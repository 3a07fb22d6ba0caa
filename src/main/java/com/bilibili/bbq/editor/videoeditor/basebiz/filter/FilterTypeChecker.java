package com.bilibili.bbq.editor.videoeditor.basebiz.filter;

public class FilterTypeChecker {

    /**
     * True only for type 3 or 2. Every other value returns false, including ID_NO_FILTER.
     */
    /**
     * Filters of type 2 and 3 come as SDK packages (.videofx) to install; type 1 is the builtin
     * LUT (see EditorUtils).
     */
    public static boolean isVideoFx(int type) {
        return type == 2 || type == 3;
    }

    public static boolean isLutType(int type) {
        return type == 3 || type == 2;
    }
}
