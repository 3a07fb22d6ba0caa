package tv.danmaku.android.log.cache

import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue

/**
 * The cache index of a log writer: a file of fixed-size slots, mapped into memory, that holds the
 * log text until it is compressed into the log file. A slot is "state, length, payload"; its
 * length is stored at each commit, so text committed before the process died is written out when
 * the cache is opened again.
 */
class Meta private constructor(
    private val slots: Slots,
    private val writer: (Backend, CacheEntry) -> Future<*>
) {

    interface Backend {
        fun release(entry: CacheEntry)
    }

    inner class CacheEntry internal constructor(val index: Int) {
        private var position = slots.length(index)

        /** Copies as much of the bytes as fits; returns how many were taken. */
        fun write(src: ByteArray, offset: Int, count: Int): Int {
            val n = minOf(count, remaining())
            slots.put(index, position, src, offset, n)
            position += n
            return n
        }

        /** Makes the bytes written so far part of the entry (they survive a crash from now on). */
        fun commit() = slots.setLength(index, position)

        fun remaining(): Int = PAYLOAD - position

        fun bytes(): ByteArray = slots.bytes(index)

        fun describe(): String = "entry#$index, ${slots.length(index)} bytes"
    }

    private val backend = object : Backend {
        override fun release(entry: CacheEntry) = slots.free(entry.index)
    }

    /** Takes a free slot, waiting while all of them are being written. */
    @Throws(InterruptedException::class)
    fun newEntry(): CacheEntry = CacheEntry(slots.take())

    fun submit(entry: CacheEntry): Future<*> = writer(backend, entry)

    private fun recover() {
        for (i in slots.recovered()) {
            submit(CacheEntry(i))
        }
    }

    internal class Slots(private val buffer: ByteBuffer, count: Int) {
        private val free = LinkedBlockingQueue<Int>()
        private val pending = ArrayList<Int>()

        init {
            for (i in 0 until count) {
                if (buffer.getInt(i * ENTRY_SIZE) == STATE_USED && buffer.getInt(i * ENTRY_SIZE + 4) > 0) {
                    pending.add(i)
                } else {
                    setState(i, STATE_FREE)
                    free.add(i)
                }
            }
        }

        /** The slots that held committed text when the cache was opened; handed out once. */
        @Synchronized
        fun recovered(): List<Int> = ArrayList(pending).also { pending.clear() }

        fun take(): Int {
            val i = free.take()
            synchronized(this) {
                setState(i, STATE_USED)
                setLength(i, 0)
            }
            return i
        }

        @Synchronized
        fun free(i: Int) {
            setLength(i, 0)
            setState(i, STATE_FREE)
            free.add(i)
        }

        @Synchronized
        fun length(i: Int) = buffer.getInt(i * ENTRY_SIZE + 4)

        @Synchronized
        fun setLength(i: Int, length: Int) {
            buffer.putInt(i * ENTRY_SIZE + 4, length)
        }

        @Synchronized
        fun put(i: Int, at: Int, src: ByteArray, offset: Int, count: Int) {
            val dup = buffer.duplicate()
            dup.position(i * ENTRY_SIZE + 8 + at)
            dup.put(src, offset, count)
        }

        @Synchronized
        fun bytes(i: Int): ByteArray {
            val out = ByteArray(length(i))
            val dup = buffer.duplicate()
            dup.position(i * ENTRY_SIZE + 8)
            dup.get(out)
            return out
        }

        private fun setState(i: Int, state: Int) {
            buffer.putInt(i * ENTRY_SIZE, state)
        }
    }

    companion object {
        private const val ENTRY_SIZE = 8 * 1024
        private const val PAYLOAD = ENTRY_SIZE - 8
        private const val ENTRY_COUNT = 16
        private const val STATE_FREE = 0
        private const val STATE_USED = 1

        /** The writers of one process share its cache file, so they share its slots. */
        private val opened = HashMap<String, Slots>()

        @JvmStatic
        fun entrySize() = ENTRY_SIZE

        /**
         * Opens the cache; [writer] writes an entry out and must release it to the backend when
         * done. Entries left committed by an earlier run go to the first writer opened.
         */
        @JvmStatic
        fun create(cacheFile: File, useLollipopAPI: Boolean, writer: (Backend, CacheEntry) -> Future<*>): Meta {
            val slots = synchronized(opened) {
                opened.getOrPut(cacheFile.absolutePath) { Slots(map(cacheFile, useLollipopAPI), ENTRY_COUNT) }
            }
            return Meta(slots, writer).also { it.recover() }
        }

        /** Maps the file; without it (or when mapping fails) the slots live on the heap only. */
        private fun map(file: File, useMapping: Boolean): ByteBuffer {
            val size = ENTRY_SIZE * ENTRY_COUNT
            if (useMapping) {
                try {
                    file.parentFile?.mkdirs()
                    RandomAccessFile(file, "rw").use { raf ->
                        raf.setLength(size.toLong())
                        return raf.channel.map(FileChannel.MapMode.READ_WRITE, 0, size.toLong())
                    }
                } catch (e: Exception) {
                    Log.w("DayExpiredCache", "Cannot map " + file, e)
                }
            }
            return ByteBuffer.allocate(size)
        }
    }
}
