/*
 * Gives "main" for the main process, otherwise the text after the last colon, or the whole name if
 * there is no colon.
 */
package tv.danmaku.android.log.internal

import com.bilibili.lib.foundation.ProcessInfoHolder

internal object ProcessNameProvider : () -> String {
    override fun invoke() = ProcessInfoHolder.get().currentProcessName().let {
        if (it == ProcessInfoHolder.get().mainProcessName()) "main"
        else it.substringAfterLast(':')
    }
}
