package com.bilibili.bbq.editor.videoeditor.basebiz.filter;

public class FilterTypeChecker {

    /**
     * True only for type 3 or 2. Every other value returns false, including ID_NO_FILTER.
     */
    public static boolean isLutType(int type) {
        return type == 3 || type == 2;
    }
}
