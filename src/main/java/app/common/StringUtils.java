/*
 * String helpers that accept null input without throwing, returning "", null, false or true as
 * each case defines.
 */
package app.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {


    /**
     * remove '\n'
     * */
    public static String removeNewlines(String str){
        // Null gives "" rather than null. Only \n is removed, so the \r of a \r\n pair stays.
        String strNoNewlines = "";
        if(str != null){
            String regEx = "\n";
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(str);
            strNoNewlines = mat.replaceAll("");
        }
        return strNoNewlines;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** Equal texts, or both null. */
    public static boolean areEqual(CharSequence a, CharSequence b) {
        // Compares via toString, so a String and a StringBuilder with the same text are equal.
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return areEqual(a, b);
    }

    /** Only digits, and at least one. */
    public static boolean isNumeric(CharSequence s) {
        // Character.isDigit also accepts digit characters of other scripts, not only 0-9.
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(CharSequence s, CharSequence search) {
        return s != null && search != null && s.toString().contains(search);
    }

    /** The text from start (negative: counted from the end); null stays null. */
    public static String substring(String s, int start) {
        if (s == null) {
            return null;
        }
        // E.g. "hello" with -2: start 3, giving "lo". With -10 start clamps to 0; with 9 the
        // result is "".
        if (start < 0) {
            start = Math.max(0, s.length() + start);
        }
        return start > s.length() ? "" : s.substring(start);
    }

    /** The text after the first separator, "" if there is none. */
    public static String substringAfter(String s, String separator) {
        // Empty s or a null separator returns s unchanged, null included. E.g. "a=b=c" with "="
        // gives "b=c".
        if (isEmpty(s) || separator == null) {
            return s;
        }
        int i = s.indexOf(separator);
        return i < 0 ? "" : s.substring(i + separator.length());
    }

    /**
     * Drops every Character.isWhitespace char, tabs and newlines included.
     */
    public static String deleteWhitespace(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /** Cut to maxWidth characters, the last three being "...". */
    public static String abbreviate(String s, int maxWidth) {
        // Text at or under maxWidth is returned as is. E.g. "abcdefgh" with 6 gives "abc...".
        if (s == null || s.length() <= maxWidth) {
            return s;
        }
        return s.substring(0, Math.max(0, maxWidth - 3)) + "...";
    }
}
