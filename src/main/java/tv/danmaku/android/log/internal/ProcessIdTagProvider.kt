/*
 * Gives the current process id in parentheses, for example "(1234)".
 */
package tv.danmaku.android.log.internal

import android.os.Process

internal object ProcessIdTagProvider : () -> String {
    override fun invoke() = "(${Process.myPid()})"
}
