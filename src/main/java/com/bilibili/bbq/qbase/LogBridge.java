package com.bilibili.bbq.qbase;

/**
 * Lets code below the app (the player's crash-log dumper) report a log line through whatever the
 * app sets as delegate; lines logged before a delegate is set are dropped.
 */
public final class LogBridge {
    public static final LogBridge instance = new LogBridge();

    private volatile Delegate delegate;

    public interface Delegate {
        void log(String tag, String msg);
    }

    private LogBridge() {
    }

    public static void setDelegate(Delegate delegate) {
        instance.delegate = delegate;
    }

    public void log(String tag, String msg) {
        Delegate d = delegate;
        if (d != null) {
            d.log(tag, msg);
        }
    }
}
