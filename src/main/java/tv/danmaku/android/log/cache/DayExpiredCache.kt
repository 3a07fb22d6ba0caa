/*
 * Stores per-day compressed logs in logDir as a LogSink. Up to two DayCacheWriters are cached by
 * date string, and all of them share one single-thread scheduled executor and the index file in
 * cacheDir. Listing and clearing work only on .blog files in logDir.
 */
package tv.danmaku.android.log.cache

import android.util.LruCache
import java.io.File
import java.io.FileFilter
import java.io.OutputStream
import java.util.concurrent.Executors
import tv.danmaku.android.log.LogSink
import tv.danmaku.android.log.adapters.dayPrefix
import tv.danmaku.android.log.adapters.expiredFilter
import tv.danmaku.android.log.adapters.formattedDate

class DayExpiredCache(
    private val logDir: File,
    private val cacheDir: File,
    private val expiredDays: Int = 2,
    private val flushMillis: Int = 5000,
    useLollipopApi: Boolean = true
) : LogSink {
    /**
     * A single thread runs every writer's write tasks and flush timers one after another.
     */
    private val executor = Executors.newScheduledThreadPool(1)

    /**
     * create builds a writer on a miss, so get never returns null.
     */
    private val cache = object : LruCache<String, DayCacheWriter>(2) {
        override fun create(key: String): DayCacheWriter {
            return DayCacheWriter(
                cacheFile = cacheDir.getIndexFile(),
                logFile = logDir.getLogFile(key),
                preLogFile = logDir.getPreLogFile(key),
                submitExecutor = executor,
                flushMillis = flushMillis.toLong(),
                useLollipopAPI = useLollipopApi
            )
        }
    }

    override fun listFiles(date: Long?): Array<File> {
        // With a date only that day's files match, otherwise the ones within the expiry window
        val condition: (File) -> Boolean
        if (date != null) {
            val day = dayPrefix(date.formattedDate())
            condition = { f -> f.name.startsWith(day) }
        } else {
            condition = expiredFilter(expiredDays)
        }

        // listFiles yields null when logDir isn't a readable directory; an empty array is returned
        // then.
        return logDir.listFiles(FileFilter { file ->
            file.isCacheFile() && condition(file)
        }) ?: emptyArray()
    }

    override fun openStream(date: String): OutputStream {
        // Locking keeps two threads that miss on the same date from each building a writer.
        val writer = synchronized(cache) {
            cache.get(date)
        }
        return writer.outputStream
    }

    override fun clearLogs() {
        logDir.deleteExcept(setOf(cacheDir))
    }

    override fun clearLogsExcept(keep: List<File>) {
        // Exclusion uses File equality, which compares paths, so entries in keep must match the
        // paths that listFiles produces.
        logDir.deleteExcept(listFiles(null).toList() + cacheDir + keep)
    }

    companion object {}
}
