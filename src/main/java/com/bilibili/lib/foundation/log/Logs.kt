/*
 * Hands out per-tag writers that forward every entry to a shared printer, which is an
 * AndroidLogPrinter by default and can only be set inside this object.
 */
package com.bilibili.lib.foundation.log

@Suppress("MemberVisibilityCanBePrivate")
object Logs {

    @JvmStatic
    var printer: LogPrinter = AndroidLogPrinter()
        private set

    @JvmStatic
    fun forTag(tag: String): LogWriter {
        return object : BaseLogger(tag) {
            override fun print(
                    priority: Int,
                    throwable: Throwable?,
                    tag: String,
                    lazyMessage: () -> Any
            ) {
                // printer is read on each call, not captured when the writer is made.
                printer.println(priority, throwable, tag, lazyMessage)
            }

        }
    }

}
