/*
 * Immutable BLog settings made through Builder: the logcat and file priorities, a debug switch, a
 * buffer limit, the directory, file name, size cap and days to keep. The builder holds the
 * application context and the defaults, and build copies its fields, resolving a directory when
 * none was set. BLog.initialize reads the directory, expired days, both levels and the debug flag.
 */
package tv.danmaku.android.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

/** Settings of BLog: levels for logcat and for the files, where the files go and how long they stay. */
public class LogConfig {

    private final Context context;
    private final int logcatPriority;
    /**
     * The file threshold, copied from the builder's logFilePriority.
     */
    private final int level;
    private final boolean debug;
    private final int bufferLimit;
    private final String logDir;
    private final String logName;
    private final int maxSize;
    private final int expiredDays;

    private LogConfig(Builder b) {
        this.context = b.context;
        this.logcatPriority = b.logcatPriority;
        this.level = b.logFilePriority;
        this.debug = b.debug;
        this.bufferLimit = b.bufferLimit;
        // The builder offers no setter for logDir, so the default is resolved here and getLogDir
        // returns an absolute path ending in "blog_v2".
        this.logDir = b.logDir != null ? b.logDir : defaultLogDir(b.context).getAbsolutePath();
        this.logName = b.logName;
        this.maxSize = b.maxSize;
        this.expiredDays = b.expiredDays;
    }

    static File defaultLogDir(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is then used.
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "blog_v2");
    }

    public Context getContext() {
        return context;
    }

    public int getLogcatPriority() {
        return logcatPriority;
    }

    /** The lowest level written to the files. */
    public int getLevel() {
        return level;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getBufferLimit() {
        return bufferLimit;
    }

    public String getLogDir() {
        return logDir;
    }

    public String getLogName() {
        return logName;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getExpiredDays() {
        return expiredDays;
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults: INFO for both outputs, a buffer limit of 1000, the name "blog", a 5 × 1024 ×
         * 1024 = 5,242,880 byte cap and two days kept.
         */
        private int logcatPriority = Log.INFO;
        private int logFilePriority = Log.INFO;
        private boolean debug;
        private int bufferLimit = 1000;
        private String logDir;
        private String logName = "blog";
        private int maxSize = 5 * 1024 * 1024;
        private int expiredDays = 2;

        public Builder(Context context) {
            // The application context is kept when there is one, so a config held by the static
            // BLog does not keep an Activity alive.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** One level for logcat and the files. */
        public Builder setLogLevel(int level) {
            // Sets both levels, so a later setLogcatPriority or setLogFilePriority changes only
            // one side; the order of calls decides the result.
            this.logcatPriority = level;
            this.logFilePriority = level;
            return this;
        }

        public Builder setLogcatPriority(int priority) {
            this.logcatPriority = priority;
            return this;
        }

        public Builder setLogFilePriority(int priority) {
            this.logFilePriority = priority;
            return this;
        }

        public Builder setBufferLimit(int limit) {
            this.bufferLimit = limit;
            return this;
        }

        /**
         * In BLog, debug lifts logcat to VERBOSE whatever logcatPriority says.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
