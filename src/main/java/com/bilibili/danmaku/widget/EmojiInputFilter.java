/*
 * InputFilter that rejects any edit whose inserted text contains a character from three fixed
 * ranges, showing a short toast instead.
 */
package com.bilibili.danmaku.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiInputFilter implements InputFilter {

    private Pattern emoji;
    private Context context;

    public EmojiInputFilter(Context context) {
        this.context = context;
        emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    @Override
    public CharSequence filter(final CharSequence source, int start, int end, Spanned
            dest, int dstart, int dend) {
        // The matcher scans the whole source, not only start to end, so a match anywhere rejects
        // the edit.
        final Matcher emojiMatcher = emoji.matcher(source);
        if (emojiMatcher.find()) {
            Toast.makeText(context, "不支持输入表情", Toast.LENGTH_SHORT).show();
            // Per the InputFilter contract, returning "" drops the inserted text, while null keeps
            // it unchanged.
            return "";
        }

        return null;
    }
}
