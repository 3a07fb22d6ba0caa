/*
 * A log sink with one method per level, each taking a tag and message, some also a Throwable;
 * isLoggable tells whether a level is written.
 */
package app.common;

/**
 * A log sink for code that logs through LoggerRegistry.
 */
public interface Logger {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable tr);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);

    void wtf(String tag, String msg);

    void wtf(String tag, String msg, Throwable tr);

    boolean isLoggable(int level);
}
