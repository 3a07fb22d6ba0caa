/*
 * Reads up to the last 175,000 bytes of the app's bplogdump.txt and sends them as one string to
 * the log bridge under the "playerror" tag. dumpCrashLog limits sends per process with a static
 * counter and swallows any failure, while readLogTail returns null for a file that is too small,
 * too old or unreadable.
 */
package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.bilibili.bbq.qbase.LogBridge;

import tv.danmaku.android.log.BLog;

/**
 * 比较hack地读取并上报 BLog日志
 */
public class CrashLogDumper {
    public static int dumpCount = 0;

    public static void dumpCrashLog() {
        try {
            // The check comes before the increment, so counts 0 through 20 pass and at most 21
            // dumps run.
            if (dumpCount > 20) {
                return;
            }
            dumpCount++;

            byte[] data = readLogTail(175 * 1000);
            if (data != null) {
                LogBridge.instance.log("playerror", new String(data));
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public static byte[] readLogTail(int bufferSize) {
        try {
            File file = new File("/data/data/" + ForegroundTracker.getAppContext().getPackageName() + "/", "bplogdump.txt");
            long fileSize = file.length();
            // Files under a quarter of the buffer are ignored; with 175,000 that means anything
            // below 43,750 bytes.
            if (fileSize < bufferSize / 4) {
                return null;
            }

            long lastModified = file.lastModified();
            long currentTimeMillis = System.currentTimeMillis();
            BLog.d("BuglyNativeCrashReport", "lastModified:" + lastModified + "  currentTimeMillis:" + currentTimeMillis);

            // 3天以前的日志就不要了
            if (Math.abs(currentTimeMillis - lastModified) > 1000 * 3600 * 24 * 3) {
                return null;
            }

            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer;
            long skipCount = 0;
            // Larger files are read from the tail by skipping the surplus. Smaller ones get a
            // buffer 1000 bytes longer than the file, so slots past what read fills stay zero.
            if (fileSize > bufferSize) {
                skipCount = inputStream.skip(Math.max(fileSize - bufferSize, 0));
                if (skipCount == -1) {
                    return null;
                }
            } else {
                bufferSize = (int) (fileSize + 1000);
            }
            BLog.d("BuglyNativeCrashReport", "skip:" + skipCount + "  bufferSize:" + bufferSize);
            buffer = new byte[bufferSize];
            inputStream.read(buffer);

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return buffer;
        } catch (Exception err) {
        }

        return null;
    }
}
