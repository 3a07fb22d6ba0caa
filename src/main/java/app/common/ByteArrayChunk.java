/*
 * Wraps a byte array as a Chunk whose size is the array length; equality and hashing go by
 * content, so chunks holding equal bytes match as map keys.
 */
package app.common;

import java.util.Arrays;

/**
 * 字节Chunk块，实现{@link Chunk}
 * 构建一个带byte的chunk块
 */
public class ByteArrayChunk implements Chunk {
    private byte[] data;

    public ByteArrayChunk(byte[] data) {
        // Stores the reference, so later writes to the array change this chunk's bytes, size and
        // hash.
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Chunk)) return false;
        Chunk chunk = (Chunk) o;
        if (getSize() != chunk.getSize()) return false;
        return Arrays.equals(data, chunk.getData());
    }
}
