/*
 * File output of BLog that turns each message into one timestamped line and appends it to the
 * stream the sink returns for the current day, so lines change file at midnight. isLoggable
 * compares levels with the threshold passed in, and print skips that check and writes at INFO. I/O
 * failures are only reported to logcat and are not thrown to the caller.
 */
package tv.danmaku.android.log.adapters

import android.util.Log
import tv.danmaku.android.log.LogAdapter
import tv.danmaku.android.log.LogSink
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes the messages at or above [priority] as lines into the day's stream of [sink]
 * ("MM-dd HH:mm:ss.SSS (pid) thread L/tag: msg").
 */
class FileAdapter(
    private val sink: LogSink,
    private val priority: Int,
    private val pidTag: () -> String
) : LogAdapter {
    /**
     * SimpleDateFormat is not thread-safe, so each use locks on it.
     */
    private val timeFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    override fun isLoggable(level: Int, tag: String?) = level >= priority

    override fun log(level: Int, tag: String?, msg: String?, tr: Throwable?) {
        // The stack trace follows the message on new lines; a null msg prints as "null".
        val text = if (tr == null) msg else msg + '\n' + Log.getStackTraceString(tr)
        write(level, tag, text)
    }

    override fun print(tag: String?, msg: String?) = write(Log.INFO, tag, msg)

    override fun flush() {
        try {
            // Flushes only the stream for the current day.
            sink.openStream(System.currentTimeMillis().formattedDate()).flush()
        } catch (e: IOException) {
            Log.w("BLog", "flush failed", e)
        }
    }

    private fun write(level: Int, tag: String?, msg: String?) {
        val now = System.currentTimeMillis()
        // For example, WARN with tag "Net" at 14:05:09.123 on 3 March on thread main gives "03-03
        // 14:05:09.123 <pid tag> main W/Net: msg".
        val line = synchronized(timeFormat) { timeFormat.format(Date(now)) } +
            " " + pidTag() + " " + Thread.currentThread().name + " " + levelChar(level) + "/" + tag + ": " + msg + "\n"
        try {
            // The day comes from the same instant as the timestamp, so a line and its file always
            // agree; toByteArray encodes UTF-8.
            sink.openStream(now.formattedDate()).write(line.toByteArray())
        } catch (e: IOException) {
            Log.w("BLog", "write failed", e)
        }
    }

    /**
     * Levels other than VERBOSE through ERROR, ASSERT included, map to 'A'.
     */
    private fun levelChar(level: Int) = when (level) {
        Log.VERBOSE -> 'V'
        Log.DEBUG -> 'D'
        Log.INFO -> 'I'
        Log.WARN -> 'W'
        Log.ERROR -> 'E'
        else -> 'A'
    }
}
