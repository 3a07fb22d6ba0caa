/*
 * Encodes one record: the "RDIO" tag, a 4-byte length word whose top bit flags that entries
 * follow, one substitution byte, then optional key/value entries and an optional trailer copied
 * raw. toBytes first sizes the body with computeSize and then fills a buffer of exactly that size,
 * so both methods must count bytes the same way.
 */
package app.common;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chunk写入对象，负责将chunk编码为字节
 */
public class ChunkWriter {
    /**
     * 长度值占4字节
     */
    private static final int LENGTH_FIELD_LENGTH = 4;
    /**
     * Chunk头长度，包含4字节协议头、4字节长度值以及1字节替换校验
     */
    private static final int HEADER_SIZE = 9;
    private static final byte[] EMPTY_BYTES = new byte[0];
    private Chunk trailer;
    /**
     * Insertion-ordered, so entries are written in the order they were added; keys match by
     * content.
     */
    private final LinkedHashMap<Chunk, Chunk> entries;

    public ChunkWriter() {
        entries = new LinkedHashMap<>();
    }

    /**
     * 设置Chunk值
     * @param chunk 要写入的对象
     */
    public void setTrailer(Chunk chunk) {
        this.trailer = chunk;
    }

    private boolean hasEntries() {
        return entries.size() > 0;
    }

    /**
     * 将存储的chunk数据转换为byte,便于提交或存储
     * @return 返回编码后的字节
     */
    public byte[] toBytes() {
        // Worked example: a 100-byte trailer with no entries gives a body of 100, a 109-byte array
        // and a length word of 100 with the top bit clear.
        int utf8BodySize = computeSize(this);
        byte[] bodyBlock = new byte[HEADER_SIZE + utf8BodySize];
        ByteBuffer buffer = ByteBuffer.wrap(bodyBlock);
        //写入chunk协议头
        buffer.put(Utf8Encoder.toUtf8Bytes("RDIO"));
        int headBlock = ChunkWriter.packFlagAndLength(hasEntries(), utf8BodySize);
        //写入带标志位的长度值
        buffer.putInt(headBlock);
        //对于长度进行字节替换
        buffer.put(ByteSubstitution.substitute(headBlock));
        if (hasEntries()) {
            int childCount = entries.size();
            int childIndex = 0;
            for (Map.Entry<Chunk, Chunk> en: entries.entrySet()) {
            Chunk id = en.getKey();
            buffer.put((byte) id.getSize());
            buffer.put(id.getData());

            Chunk child =en.getValue();
            byte[] data =child == null? EMPTY_BYTES : child.getData();
            // Only the last entry gets a clear top bit, which marks the end of the entry list.
            boolean hasSibling = ++childIndex < childCount;
            buffer.putInt(ChunkWriter.packFlagAndLength(hasSibling, data.length));
            buffer.put(data);
        }
    }
        Chunk trailer = this.trailer;
        if (trailer != null) {
            buffer.put(trailer.getData());
        }
        return bodyBlock;
    }

    private static int computeSize(ChunkWriter writer) {
        int bodySize = 0;
        if (writer.hasEntries()) {
            for (Map.Entry<Chunk, Chunk> en: writer.entries.entrySet()) {
                // Each entry counts its key bytes, one key-length byte, the 4-byte packed length
                // and its value bytes; a null value counts as 0, matching EMPTY_BYTES in toBytes.
                bodySize += en.getKey().getSize() + 1 + LENGTH_FIELD_LENGTH +
                        (en.getValue() != null ? en.getValue().getSize() : 0);
            }
        }

        if (writer.trailer != null) {
            bodySize += writer.trailer.getSize();
        }
        return bodySize;
    }

    /**
     * 将标志位与长度打包为一个int
     * @param hasEntries 是否设置最高位标志
     * @param size   长度值
     * @return 最高位为标志、其余位为长度的int
     */
    private static int packFlagAndLength(boolean hasEntries, int size) {
        // Sizes stay in the low 31 bits; for example, true with 100 gives 0x80000064.
        int flag = (hasEntries ? 1 : 0) << 31;
        return size | flag;
    }
}
