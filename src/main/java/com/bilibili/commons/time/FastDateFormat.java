package com.bilibili.commons.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe date formatter, one instance cached per pattern, time zone and locale.
 */
public class FastDateFormat {
    private static final ConcurrentHashMap<String, FastDateFormat> CACHE = new ConcurrentHashMap<>();

    private final ThreadLocal<SimpleDateFormat> formats;

    private FastDateFormat(String pattern, TimeZone timeZone, Locale locale) {
        formats = ThreadLocal.withInitial(() -> {
            SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
            f.setTimeZone(timeZone);
            return f;
        });
    }

    public static FastDateFormat getInstance(String pattern) {
        return getInstance(pattern, null, null);
    }

    public static FastDateFormat getInstance(String pattern, Locale locale) {
        return getInstance(pattern, null, locale);
    }

    public static FastDateFormat getInstance(String pattern, TimeZone timeZone, Locale locale) {
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        Locale loc = locale != null ? locale : Locale.getDefault();
        String key = pattern + '\u0000' + zone.getID() + '\u0000' + loc;
        FastDateFormat format = CACHE.get(key);
        if (format == null) {
            format = new FastDateFormat(pattern, zone, loc);
            FastDateFormat prior = CACHE.putIfAbsent(key, format);
            if (prior != null) {
                format = prior;
            }
        }
        return format;
    }

    public String format(Date date) {
        return formats.get().format(date);
    }

    public String format(long millis) {
        return format(new Date(millis));
    }
}
