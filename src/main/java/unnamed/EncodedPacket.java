/*
 * Mutable holder for one encoded chunk: bytes, size, timestamp, offset and buffer index.
 */
package unnamed;

public final class EncodedPacket {
    public byte[] data;
    public int size;
    public int timestampUs; //  presentationTimeUs
    int offset;
    int bufferIndex;
}
