/*
 * Formats a millisecond count as mm:ss.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatter {
    /**
     * UTC keeps the local offset out of the result. Only minutes and seconds are shown, so
     * 3,725,000 ms (62:05) prints 02:05.
     */
    public static String formatDuration(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
