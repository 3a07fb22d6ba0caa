/*
 * Turns byte counts into short display strings: a per-second rate, and a remaining-time text
 * computed from remaining bytes and the current speed.
 */
package app.common;

import android.util.Log;

import com.bilibili.bbq.utils.misc.CountFormatter;

public class SpeedFormatter {

    /**
     * 格式化网络速度
     */
    public static String formatBytesPerSecond(long bytes) {
        if (bytes < 0) {
            Log.e("SpeedHelper", "bytes < 0");
            return "0B/s";
        }

        String ret;
        // Units step by 1024 with integer division, so 1536 gives 1K/s and 5000000 gives 4M/s.
        if (bytes < 1024) { //小于1k
            ret = bytes + "B/s";
        } else if (bytes < 1024 * 1024) { //小于1M
            ret = (int) bytes / 1024 + "K/s";
        } else { //大于1M
            ret = (int) bytes / (1024 * 1024)+ "M/s";
        }
        return ret;
    }

    /**
     * 格式化剩余时间
     *
     * @param bytes 剩余字节大小
     * @param speedBytes 当前网速
     */
    public static String formatSpeed(long bytes, long speedBytes) {
        if (speedBytes == 0) {
            Log.e("SpeedHelper", "speedBytes == 0");
            return "-";
        }
        // Integer division: 500 bytes at 1000 bytes per second yields 0 and shows -, as does a
        // negative speed.
        long seconds = bytes / speedBytes;
        if (seconds <= 0) {
            Log.e("SpeedHelper", "seconds <= 0");
            return "-";
        }
        return CountFormatter.formatSeconds(seconds);
    }
}
