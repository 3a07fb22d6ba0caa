/*
 * Reports whether a filter category number equals 2 or 3.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.filter;

public class FilterCategoryChecker {

    public static boolean isLutCategory(int category) {
        return category == 3 || category == 2;
    }
}
