package app.common;

import android.content.Context;

/** Music names and singers from search come with the matched words in highlight tags. */
public class ColorTagUtil {
    private static final String TAGS = "<em class=\"suggest_high_light\">|</em>";

    /** The text with its highlighted words coloured; "" for no text. */
    public static CharSequence parse(Context context, String text) {
        CharSequence spanned = SearchHighlighter.toSpanned(context, text);
        return spanned == null ? "" : spanned;
    }

    /** The text without its highlight tags. */
    public static String retrieveOriginText(String text) {
        return text == null ? "" : text.replaceAll(TAGS, "");
    }
}
