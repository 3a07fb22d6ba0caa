/*
 * Output sink taking a priority, optional throwable, tag and lazily built message.
 */
package com.bilibili.lib.foundation.log

fun interface LogPrinter {
    fun println(priority: Int, throwable: Throwable?, tag: String, lazyMessage: () -> Any): Int
}
