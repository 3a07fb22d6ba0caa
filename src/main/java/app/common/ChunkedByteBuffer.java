/*
 * Collects written bytes in memory as a list of byte arrays, so growing appends a chunk rather
 * than copying into a bigger array. count is the total written and chunkOffset the combined length
 * of the chunks before currentChunk, so count - chunkOffset is the write position inside
 * currentChunk. Both write methods fill currentChunk and call ensureCapacity when it is full;
 * toByteArray joins the chunks in list order.
 */
package app.common;

import com.bilibili.commons.ArrayUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ChunkedByteBuffer extends OutputStream {
    private static final byte[] EMPTY_BYTES = ArrayUtils.EMPTY_BYTE_ARRAY;
    private final List<byte[]> chunks = new ArrayList();
    private boolean growable = true;
    private int count;
    private int chunkIndex;
    private int chunkOffset;
    private byte[] currentChunk;

    public ChunkedByteBuffer(int size) {
        if(size < 0) {
            throw new IllegalArgumentException("Negative initial size: " + size);
        } else {
            // Allocates a first chunk of exactly size bytes; a size of 0 gives an empty chunk, and
            // the first write then adds another.
            synchronized(this) {
                this.ensureCapacity(size);
            }
        }
    }

    public ChunkedByteBuffer() {
        this(1024);
    }

    /**
     * The first branch steps to a chunk already in the list; otherwise a new chunk is appended,
     * sized at twice the current length or minCapacity - chunkOffset (taken before chunkOffset
     * moves), whichever is larger, which covers the rest of the pending write. Example: one
     * 1024-byte chunk and a 3000-byte write at count 0 give a new chunk of max(2048, 3000) = 3000.
     */
    private void ensureCapacity(int minCapacity) {
        if(this.chunkIndex < this.chunks.size() - 1) {
            this.chunkOffset += this.currentChunk.length;
            ++this.chunkIndex;
            this.currentChunk = this.chunks.get(this.chunkIndex);
        } else {
            int i;
            if(this.currentChunk == null) {
                i = minCapacity;
                this.chunkOffset = 0;
            } else {
                i = this.currentChunk.length;
                i <<= 1;
                i = Math.max(i, minCapacity - this.chunkOffset);
                this.chunkOffset += this.currentChunk.length;
            }

            ++this.chunkIndex;
            this.currentChunk = new byte[i];
            this.chunks.add(this.currentChunk);
        }

    }

    public void write(byte[] b, int off, int len) {
        // The off + len >= 0 test rejects int overflow of the sum.
        if(off >= 0 && off <= b.length && len >= 0 && off + len <= b.length && off + len >= 0) {
            if(len != 0) {
                synchronized(this) {
                    int newcount = this.count + len;
                    int remaining = len;
                    int inBufferPos = this.count - this.chunkOffset;

                    while (remaining > 0) {
                        int selectCount = Math.min(remaining, this.currentChunk.length - inBufferPos);
                        // off + len - remaining is the next unread source index; after the first
                        // pass the copy restarts at position 0 of the new chunk.
                        System.arraycopy(b, off + len - remaining, this.currentChunk, inBufferPos, selectCount);
                        remaining -= selectCount;
                        if (remaining > 0) {
                            this.ensureCapacity(newcount);
                            inBufferPos = 0;
                        }
                    }

                    this.count = newcount;
                }
            }
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public synchronized void write(int b) {
        int inBufferPos = this.count - this.chunkOffset;
        if(inBufferPos == this.currentChunk.length) {
            this.ensureCapacity(this.count + 1);
            inBufferPos = 0;
        }

        this.currentChunk[inBufferPos] = (byte)b;
        ++this.count;
    }

    public synchronized byte[] toByteArray() {
        int remaining = this.count;
        if(remaining == 0) {
            return EMPTY_BYTES;
        } else {
            byte[] newbuf = new byte[remaining];
            int pos = 0;

            for (byte[] buf : this.chunks) {
                int c = Math.min(buf.length, remaining);
                System.arraycopy(buf, 0, newbuf, pos, c);
                pos += c;
                remaining -= c;
                if(remaining == 0) {
                    break;
                }
            }

            return newbuf;
        }
    }

    @Deprecated
    public String toString() {
        return new String(this.toByteArray(), Charset.defaultCharset());
    }

    public String toCharsetString(Charset charset) {
        return new String(this.toByteArray(), charset);
    }

    public void close() throws IOException {
    }
}
