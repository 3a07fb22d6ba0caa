package com.bilibili.bbq.utils.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for stored values (a day stamp, a pattern given by the caller) and for display.
 */
public class DateUtils {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String DISPLAY_PATTERN = "yyyy年MM月dd日";

    /** The day of the given time, so two times of one day give equal strings. */
    public static String formatDate(long timeMillis) {
        return formatDate(new Date(timeMillis), DAY_PATTERN);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Returns null when the text does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String formatDisplayDate(Date date) {
        return date == null ? "" : formatDate(date, DISPLAY_PATTERN);
    }

    public static Date parseDisplayDate(String text) {
        Date date = parseDate(text, DISPLAY_PATTERN);
        return date != null ? date : new Date();
    }
}
