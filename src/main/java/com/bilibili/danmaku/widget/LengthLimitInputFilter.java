/*
 * InputFilter that shortens inserted text so the field does not exceed maxLength characters.
 */
package com.bilibili.danmaku.widget;

import android.text.InputFilter;
import android.text.Spanned;

public class LengthLimitInputFilter implements InputFilter {

    private int maxLength;

    public LengthLimitInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    private String chinesePattern = "[\\u4e00-\\u9fa5]";

    /**
     * Uses the length of dest without the replaced span (dstart to dend) and the whole source;
     * start and end are not read.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example: dest "abcdefgh" (8), replacing nothing, leaves oldLength 8.
        int oldLength = dest.toString().length() - (dend - dstart);
        int addLength = source.toString().length();
        if (oldLength + addLength > maxLength) {//已经超过最大长度
            // Remaining room: with maxLength 10 and oldLength 8, addLength becomes 2. If the kept
            // text already exceeds maxLength, the room is zero or negative, the loop never runs
            // and "" is returned.
            addLength = maxLength - oldLength;
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (addLength > 0 && i <= source.length() - 1) {
                char ch = source.charAt(i);
                // isChinese returns true for every character, so each character takes this branch
                // and uses one unit of room. Example: limit 10, 8 kept, typing "abc" yields "ab".
                if (isChinese(ch + "")) {
                    if (source.toString().length() >= 2) {
                        sb.append(ch);
                    }
                    addLength--;
                } else {
                    sb.append(ch);
                    addLength -= 2;
                }
                i++;
            }
            source = sb.toString();
            return source;
        }
        return source;
    }

    private boolean isChinese(String str) {
        return true;
    }
}
