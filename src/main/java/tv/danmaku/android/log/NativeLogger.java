/*
 * Forwards log lines, events and flush requests to native methods, tagging each with the current
 * process and thread name. The configuration is copied at construction, but native setup is
 * deferred until the first log, event or flush call. Setup runs once, guarded by a check of isInit
 * before and inside the class lock. After close clears isInit, the next call sets up again with
 * the same stored values.
 */
package tv.danmaku.android.log;

class NativeLogger implements LogSink
{

    private boolean compressed = false;
    private boolean isInit = false;
    private int level;
    private String logDir;
    private String logName;
    private int maxSize;

    public native void nativeClose();

    public native void nativeEvent(String processName, String threadName, String tag, String msg);

    public native void nativeFlush();

    public native void nativeLog(int logLevel, String processName, String threadName, String tag, String msg);

    public native void nativeSetup(String logDir, String logName, String processName, boolean compress, long maxSize);

    public static native String getEventExt();

    public static native String getLogExt();

    NativeLogger(LogConfig config, boolean isCompress)
    {
        this.level = config.getLevel();
        this.logDir = config.getLogDir();
        this.logName = config.getLogName();
        this.maxSize = config.getMaxSize();
        this.compressed = isCompress;
    }

    @Override
    public void log(int logLevel, String tag, String string)
    {
        // Messages below the configured level are dropped before any locking; with level 4, a
        // logLevel of 3 returns here.
        if (this.level > logLevel)
            return;

        // nativeLog runs while holding the class lock, so writes are serialized with setup and
        // close; event and flush call native code outside it.
        synchronized (NativeLogger.class)
        {
            if (!this.isInit)
                ensureSetup();
            nativeLog(logLevel
                    , ProcessInfo.getProcessName()
                    , Thread.currentThread().getName()
                    , tag, string);
        }
    }

    // Lazily initializes the native logger once, guarded by the class lock
    private void ensureSetup()
    {
        if (!this.isInit)
        {
            synchronized (NativeLogger.class)
            {
               if (!this.isInit)
               {
                   // The int maxSize is widened to the long the native signature expects.
                   nativeSetup(this.logDir
                           , this.logName
                           , ProcessInfo.getProcessName()
                           , this.compressed
                           , this.maxSize);
                   // Set only after nativeSetup returns, so an exception during setup leaves
                   // isInit false and the next call retries.
                   this.isInit = true;
               }
            }
        }
    }

    @Override
    public void event(String tag, String msg)
    {
        ensureSetup();
        nativeEvent(ProcessInfo.getProcessName(), Thread.currentThread().getName(), tag, msg);
    }

    @Override
    public void flush()
    {
        ensureSetup();
        nativeFlush();
    }

    @Override
    public void close()
    {
        if (this.isInit)
            synchronized (NativeLogger.class)
            {
                if (this.isInit) {
                    nativeClose();
                }
                // Once cleared, the next log, event or flush triggers nativeSetup again.
                this.isInit = false;
            }
    }
}
