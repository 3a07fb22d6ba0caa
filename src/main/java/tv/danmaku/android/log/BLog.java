/*
 * Static logging front end that turns each call into a priority, tag, optional throwable and
 * message and hands it to one shared LogDispatcher, which passes it on to its adapters. Until
 * initialize runs, only a logcat adapter at INFO is installed. initialize swaps in a logcat
 * adapter and a file adapter over a DayExpiredCache sink. config and sink are volatile and are
 * read without a lock, while initialize is synchronized so two setups cannot interleave.
 */
package tv.danmaku.android.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Collections;

import tv.danmaku.android.log.adapters.FileAdapter;
import tv.danmaku.android.log.adapters.LogcatAdapter;
import tv.danmaku.android.log.cache.DayExpiredCache;
import tv.danmaku.android.log.internal.LogDispatcher;
import tv.danmaku.android.log.internal.ProcessIdTagProvider;

/**
 * The app's log: each message goes to logcat and, once initialized, to the day's log file under
 * {@link #getLogDir()}, each at the level that the {@link LogConfig} sets.
 */
public final class BLog {

    private static final String DEFAULT_TAG = "BLog";

    /**
     * The dispatcher lives as long as the class; initialize only swaps its adapters.
     */
    private static final LogDispatcher dispatcher = new LogDispatcher();
    private static volatile LogConfig config;
    private static volatile LogSink sink;

    static {
        // Until initialize, messages reach logcat only.
        dispatcher.addAdapter(new LogcatAdapter(Log.INFO));
    }

    private BLog() {
    }

    /**
     * Uses the Builder defaults: INFO for both outputs and two days kept.
     */
    public static void initialize(Context context) {
        initialize(new LogConfig.Builder(context).build());
    }

    public static synchronized void initialize(LogConfig logConfig) {
        File logDir = new File(logConfig.getLogDir());
        LogSink old = sink;
        // The sink is rebuilt only on the first call or when the directory changes;
        // re-initializing with the same directory keeps the open sink and only replaces the
        // adapters. An old sink is flushed before it is replaced.
        if (old == null || config == null || !config.getLogDir().equals(logConfig.getLogDir())) {
            if (old != null) {
                old.flush();
            }
            // Log files go under logDir, the cache under its "cache" subdirectory, and retention
            // follows the config's expired days.
            sink = new DayExpiredCache(logDir, new File(logDir, "cache"), logConfig.getExpiredDays(), 5000, true);
        }
        config = logConfig;
        // The adapters are cleared first, so each initialize leaves exactly two outputs, with no
        // duplicates and no startup logcat adapter.
        dispatcher.clearAdapters();
        // Debug mode sends everything from VERBOSE up to logcat, whatever getLogcatPriority says;
        // the file level is not affected.
        dispatcher.addAdapter(new LogcatAdapter(logConfig.isDebug() ? Log.VERBOSE : logConfig.getLogcatPriority()));
        dispatcher.addAdapter(new FileAdapter(sink, logConfig.getLevel(), ProcessIdTagProvider.INSTANCE));
    }

    /** Where the log files are written; null before initialize. */
    public static File getLogDir() {
        LogConfig c = config;
        // The volatile field is read once into a local, so the null check and the use see the same
        // config.
        return c == null ? null : new File(c.getLogDir());
    }

    /** Deletes the log files older than the days the config keeps. */
    public static void cleanExpiredFiles() {
        // Same single read of the volatile sink; before initialize there is no sink and nothing is
        // deleted.
        LogSink s = sink;
        if (s != null) {
            s.clearLogsExcept(Collections.emptyList());
        }
    }

    /** Writes out what is buffered, so the files hold every message logged so far. */
    public static void flush() {
        dispatcher.flush();
    }

    /** Events are always written, whatever the level. */
    public static void event(String tag, String msg) {
        // Takes the dispatcher's print path instead of log, so no priority is passed along.
        dispatcher.print(tag, msg);
    }

    public static void log(int priority, String tag, String msg) {
        // Entry point for a priority the caller picks; each shorthand below is this call with a
        // fixed level.
        dispatcher.log(priority, tag, null, msg);
    }

    /**
     * The one-argument forms log under the tag "BLog".
     */
    public static void v(String msg) {
        dispatcher.log(Log.VERBOSE, DEFAULT_TAG, null, msg);
    }

    public static void v(String tag, String msg) {
        dispatcher.log(Log.VERBOSE, tag, null, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        dispatcher.log(Log.VERBOSE, tag, tr, msg);
    }

    public static void d(String msg) {
        dispatcher.log(Log.DEBUG, DEFAULT_TAG, null, msg);
    }

    public static void d(String tag, String msg) {
        dispatcher.log(Log.DEBUG, tag, null, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        dispatcher.log(Log.DEBUG, tag, tr, msg);
    }

    public static void i(String msg) {
        dispatcher.log(Log.INFO, DEFAULT_TAG, null, msg);
    }

    public static void i(String tag, String msg) {
        dispatcher.log(Log.INFO, tag, null, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        dispatcher.log(Log.INFO, tag, tr, msg);
    }

    public static void w(String msg) {
        dispatcher.log(Log.WARN, DEFAULT_TAG, null, msg);
    }

    public static void w(String tag, String msg) {
        dispatcher.log(Log.WARN, tag, null, msg);
    }

    /**
     * The throwable-only forms pass an empty message, so the two adapters shown write an empty
     * first line and then the stack trace.
     */
    public static void w(String tag, Throwable tr) {
        dispatcher.log(Log.WARN, tag, tr, "");
    }

    public static void w(String tag, String msg, Throwable tr) {
        dispatcher.log(Log.WARN, tag, tr, msg);
    }

    public static void e(String msg) {
        dispatcher.log(Log.ERROR, DEFAULT_TAG, null, msg);
    }

    public static void e(String tag, String msg) {
        dispatcher.log(Log.ERROR, tag, null, msg);
    }

    public static void e(String tag, Throwable tr) {
        dispatcher.log(Log.ERROR, tag, tr, "");
    }

    public static void e(String tag, String msg, Throwable tr) {
        dispatcher.log(Log.ERROR, tag, tr, msg);
    }

    /**
     * Uses ASSERT, the highest Android priority; FileAdapter marks these lines 'A'.
     */
    public static void wtf(String tag, String msg) {
        dispatcher.log(Log.ASSERT, tag, null, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        dispatcher.log(Log.ASSERT, tag, tr, msg);
    }

    /**
     * The format string and arguments go to the dispatcher as they are, so no string is built
     * here.
     */
    public static void vfmt(String tag, String fmt, Object... args) {
        dispatcher.logFormatted(Log.VERBOSE, tag, fmt, args);
    }

    public static void dfmt(String tag, String fmt, Object... args) {
        dispatcher.logFormatted(Log.DEBUG, tag, fmt, args);
    }

    public static void ifmt(String tag, String fmt, Object... args) {
        dispatcher.logFormatted(Log.INFO, tag, fmt, args);
    }

    public static void wfmt(String tag, String fmt, Object... args) {
        dispatcher.logFormatted(Log.WARN, tag, fmt, args);
    }

    public static void efmt(String tag, String fmt, Object... args) {
        dispatcher.logFormatted(Log.ERROR, tag, fmt, args);
    }
}
