/*
 * Turns a search result string into displayable text with highlighted matches. toHighlightHtml
 * escapes every angle bracket, then restores only the suggest_high_light em tags as font tags in
 * the app's yellow color. toSpanned parses that HTML into a Spanned. Both return null for null or
 * empty input.
 */
package app.common;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.bilibili.qing.R;

public class SearchHighlighter {
    public static CharSequence toSpanned(Context context, String highlightHtmlContent) {
        if (TextUtils.isEmpty(highlightHtmlContent)) {
            return null;
        }
        return Html.fromHtml(toHighlightHtml(context, highlightHtmlContent));
    }

    public static String toHighlightHtml(Context context, String highlightHtmlContent) {
        if (TextUtils.isEmpty(highlightHtmlContent)) {
            return null;
        }
        // Masking with 0xffffff drops the alpha byte, so the %06X format always yields six hex
        // digits for the font color.
        int color = context.getResources().getColor(R.color.bbq_yellow) & 0xffffff;
        String colorFormatString = String.format("<font color=\"%s\">", String.format("#%06X", color));
        // Escaping comes first, so any other tag in the input is shown as text. The replacements
        // then match the escaped em open and close tags; for example, <em
        // class="suggest_high_light">cat</em> becomes a font tag wrapping cat.
        return highlightHtmlContent.replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("&lt;em class=\"suggest_high_light\"&gt;", colorFormatString)
                .replaceAll("&lt;/em&gt;", "</font>");
    }
}
