package tv.danmaku.android.log;

/**
 * One output of BLog (logcat, the log files); LogDispatcher hands each message to every adapter
 * that accepts its level.
 */
public interface LogAdapter {

    boolean isLoggable(int level, String tag);

    void log(int level, String tag, String msg, Throwable tr);

    /** Writes without checking the level. */
    void print(String tag, String msg);

    void flush();
}
