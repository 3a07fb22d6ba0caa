package tv.danmaku.android.log;

import java.io.File;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Where the log files are written: either line by line (log/event) or as a stream per day
 * (openStream). Each sink implements the half it supports.
 */
public interface LogSink {

    default void log(int logLevel, String tag, String msg) {
        throw new UnsupportedOperationException();
    }

    default void event(String tag, String msg) {
        throw new UnsupportedOperationException();
    }

    default void flush() {
    }

    default void close() {
    }

    /** The log files of the given day (millis), or of every day kept when date is null. */
    default File[] listFiles(Long date) {
        return new File[0];
    }

    /** The stream that the given day's ("yyyyMMdd") log is written to. */
    default OutputStream openStream(String date) {
        throw new UnsupportedOperationException();
    }

    default void clearLogs() {
        clearLogsExcept(Collections.<File>emptyList());
    }

    default void clearLogsExcept(List<File> keep) {
    }
}
