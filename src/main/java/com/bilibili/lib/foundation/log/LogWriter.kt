/*
 * Logging calls that each return a LogWriter, so calls can be chained.
 */
package com.bilibili.lib.foundation.log

interface LogWriter {
    fun log(throwable: Throwable?, message: String): LogWriter
    fun log(throwable: Throwable?, lazyMessage: () -> Any): LogWriter
}
