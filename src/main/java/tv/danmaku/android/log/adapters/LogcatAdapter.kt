/*
 * Logcat output of BLog: messages at or above the threshold are printed with Log.println, with any
 * throwable appended as a stack trace.
 */
package tv.danmaku.android.log.adapters

import android.util.Log
import tv.danmaku.android.log.LogAdapter

/** Writes to logcat the messages at or above [priority]. */
class LogcatAdapter(private val priority: Int) : LogAdapter {

    override fun isLoggable(level: Int, tag: String?) = level >= priority

    override fun log(level: Int, tag: String?, msg: String?, tr: Throwable?) {
        val text = if (tr == null) msg else msg + '\n' + Log.getStackTraceString(tr)
        // Log.println rejects a null tag or message, so both get fallbacks.
        Log.println(level, tag ?: "BLog", text ?: "null")
    }

    override fun print(tag: String?, msg: String?) {
        Log.println(Log.INFO, tag ?: "BLog", msg ?: "null")
    }

    /**
     * Nothing is buffered here, so there is nothing to flush.
     */
    override fun flush() {}
}
