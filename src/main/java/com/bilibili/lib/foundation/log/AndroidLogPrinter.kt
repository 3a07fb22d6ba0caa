/*
 * Sends log entries to Android's Log, appending the throwable's stack trace after a newline, and
 * returns the Int from that Log call.
 */
package com.bilibili.lib.foundation.log

import android.util.Log

class AndroidLogPrinter : LogPrinter {
    override fun println(
            priority: Int,
            throwable: Throwable?,
            tag: String,
            lazyMessage: () -> Any
    ) =
            if (priority == Log.ASSERT) {
                // ASSERT priority is routed to Log.wtf instead of Log.println.
                Log.wtf(
                        tag,
                        "${lazyMessage()}\n${Log.getStackTraceString(throwable)}"
                )
            } else
                Log.println(
                        priority,
                        tag,
                        "${lazyMessage()}\n${Log.getStackTraceString(throwable)}"
                )
}
