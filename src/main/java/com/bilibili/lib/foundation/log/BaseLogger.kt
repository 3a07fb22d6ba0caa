/*
 * Turns each log call into a print with this logger's tag, leaving the actual output to
 * subclasses.
 */
package com.bilibili.lib.foundation.log

import android.util.Log

abstract class BaseLogger(private val tag: String) : LogWriter {

    override fun log(throwable: Throwable?, message: String): LogWriter {
        return log(throwable = throwable) { message }
    }

    override fun log(throwable: Throwable?, lazyMessage: () -> Any): LogWriter {
        // Every entry, with or without a throwable, is printed at WARN priority.
        print(Log.WARN, throwable, lazyMessage = lazyMessage, tag = tag)
        return this
    }

    abstract fun print(priority: Int, throwable: Throwable?, tag: String, lazyMessage: () -> Any)

}
