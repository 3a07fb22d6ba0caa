/*
 * Appends raw-deflate-compressed log bytes to a per-day log file. Callers write into outputStream,
 * which fills fixed-size Meta entries and submits each one when it is full, on flush, or when the
 * periodic timer fires. The callback given to Meta queues a task on submitExecutor that compresses
 * the entry, appends it to the log file (rolling the file over at 5 MB), and then releases the
 * entry. The deflater and the file stream are used only inside those tasks, and a new deflate
 * stream begins whenever the file stream is closed.
 */
package tv.danmaku.android.log.cache

import android.annotation.TargetApi
import android.os.Build
import android.util.Log
import app.common.IoUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.zip.Deflater

@TargetApi(Build.VERSION_CODES.KITKAT)
class DayCacheWriter(
    cacheFile: File,
    private val logFile: File,
    private val preLogFile: File,
    private val submitExecutor: ScheduledExecutorService,
    flushMillis: Long,
    useLollipopAPI: Boolean
) {
    private var stream: FileOutputStream? = null
    /**
     * Output chunk for deflate; compressed output larger than this just takes more rounds of the
     * loop below.
     */
    private val buffer = ByteArray(Meta.entrySize() - 8)
    /**
     * Uses the default compression level and raw deflate (nowrap), so no zlib header or trailer is
     * written.
     */
    private val deflater = Deflater(-1, true)
    private val meta by lazy {
        // Created on first use, which is the first write, because the timer only touches meta when
        // an entry is pending.
        Meta.create(cacheFile, useLollipopAPI) { backend, entry ->
            submitExecutor.submit {
                try {
                    val size = logFile.length()
                    // Length is 0 for a missing or emptied file; closing the stream makes the next
                    // write reopen the path, and resetting the deflater gives that file its own
                    // deflate stream.
                    if (size <= 0) {
                        closeStream()
                    } else if (size >= (1024 * 1024L * 5)) {
                        // Roll the log file over to the "-pre" file once it reaches 5 MB
                        closeStream()
                        // The stream is closed first, so openFileStream then creates a fresh log
                        // file at the original path.
                        logFile.renameTo(preLogFile)
                    }
                    deflater.setInput(entry.bytes())
                    // SYNC_FLUSH byte-aligns each entry's output, so everything written so far can
                    // be inflated without a stream end.
                    while (!deflater.needsInput()) {
                        val length = deflater.deflate(buffer, 0, buffer.size, Deflater.SYNC_FLUSH)
                        openFileStream().write(buffer, 0, length)
                    }
                } catch (e: Exception) {
                    Log.w("DayExpiredCache", "Write error, " + entry.describe(), e)
                    // Dropping the stream also resets the deflater, so the next entry starts a new
                    // deflate stream.
                    closeStream()
                } finally {
                    // Runs on success and on failure, so an entry is never left held.
                    backend.release(entry)
                }
            }
        }
    }

    val outputStream: OutputStream = BufferedCacheStream(flushMillis)

    private fun openFileStream(): FileOutputStream {
        if (stream == null) {
            stream = FileOutputStream(logFile, true)
        }
        return stream!!
    }

    private fun closeStream() {
        stream?.let {
            IoUtils.closeQuietly(it)
            stream = null
            deflater.reset()
        }
    }

    inner class BufferedCacheStream(flushMillis: Long) : OutputStream() {
        private var pending: Meta.CacheEntry? = null

        init {
            // Periodically hand over a partly filled entry so it gets written out
            submitExecutor.scheduleWithFixedDelay({
                synchronized(this) {
                    if (pending != null) {
                        meta.submit(pending!!)
                        pending = null
                    }
                }
            }, flushMillis, flushMillis, TimeUnit.MILLISECONDS)
        }

        /**
         * Single-byte writes are unsupported; callers must write byte arrays.
         */
        override fun write(oneByte: Int): Nothing = throw AssertionError()

        override fun write(buffer: ByteArray) {
            write(buffer, 0, buffer.size)
        }

        @Synchronized
        override fun write(buffer: ByteArray, offset: Int, count: Int) {
            var i = 0
            // i advances by whatever the entry accepts. Example: with count 1000 and 600 bytes
            // left in the entry, the first pass submits the full entry and the second pass leaves
            // 400 bytes pending in a new one.
            while (i < count) {
                try {
                    val entry = getOrCreatePending()
                    i += entry.write(buffer, offset + i, count - i)
                    entry.commit()
                    if (entry.remaining() <= 0) {
                        meta.submit(entry)
                        pending = null
                    }
                } catch (e: InterruptedException) {
                    throw IOException(e)
                }

            }
        }

        @Synchronized
        override fun flush() {
            // Blocks until the write task ends, so a write failure surfaces here as an
            // IOException.
            if (pending != null) {
                meta.submit(pending!!).awaitResult()
                pending = null
            }
        }

        private fun getOrCreatePending(): Meta.CacheEntry {
            if (pending == null) {
                pending = meta.newEntry()
            }
            return pending!!
        }

        private fun <T> Future<T>.awaitResult(): T = this.run {
            try {
                return get()
            } catch (e: InterruptedException) {
                throw IOException(e)
            } catch (e: ExecutionException) {
                // Rethrows the task's own IOException, and wraps any other cause.
                throw e.cause as? IOException ?: IOException(e.cause!!)
            } catch (e: CancellationException) {
                throw IOException(e)
            }
        }
    }

    companion object {}
}
