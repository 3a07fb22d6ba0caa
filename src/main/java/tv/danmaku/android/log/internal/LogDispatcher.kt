/*
 * Sends each log call to every registered LogAdapter, and each adapter's isLoggable decides
 * whether it receives the message; print skips that check. The adapter list is copy-on-write, so
 * adding or clearing adapters while a loop is running does not disturb that loop.
 */
package tv.danmaku.android.log.internal

import tv.danmaku.android.log.LogAdapter
import java.util.concurrent.CopyOnWriteArrayList

internal class LogDispatcher {
    private val adapters = CopyOnWriteArrayList<LogAdapter>()

    /** 强制输出，不判断级别 */
    fun print(tag: String?, msg: String?) {
        for (adapter in adapters) {
            // Kotlin's nullable toString turns a null msg into the text "null".
            adapter.print(tag, msg.toString())
        }
    }

    fun log(level: Int, tag: String?, tr: Throwable?, msg: String?) {
        for (adapter in adapters) {
            if (adapter.isLoggable(level, tag)) {
                adapter.log(level, tag, msg.toString(), tr)
            }
        }
    }

    fun logLazy(level: Int, tag: String?, tr: Throwable?, lazyMsg: () -> Any) {
        for (adapter in adapters) {
            if (adapter.isLoggable(level, tag)) {
                // The lambda runs once for each adapter that accepts the level: two accepting
                // adapters evaluate it twice, and none evaluate it zero times.
                adapter.log(level, tag, lazyMsg().toString(), tr)
            }
        }
    }

    fun logFormatted(level: Int, tag: String, fmt: String, vararg args: Any?) {
        for (adapter in adapters) {
            if (adapter.isLoggable(level, tag)) {
                // Formatting is repeated for each accepting adapter, and no Throwable is passed on
                // from this path.
                val msg = String.format(fmt, *args)
                adapter.log(level, tag, msg, null)
            }
        }
    }

    fun flush() {
        for (adapter in adapters) {
            adapter.flush()
        }
    }

    /**
     * An adapter added twice receives every message twice.
     */
    fun addAdapter(adapter: LogAdapter): Boolean = adapters.add(adapter)

    fun clearAdapters() = adapters.clear()
}
