/*
 * Serializes a list of events. Each event is encoded with EventEncoder, its bytes become the
 * trailer of a fresh ChunkWriter, and that record is written to a ChunkedByteBuffer, one chunk per
 * event in list order.
 */
package app.common;

import com.bilibili.lib.neuron.internal.exception.NeuronException;
import com.bilibili.lib.neuron.model.NeuronEvent;

import java.io.IOException;
import java.util.List;

/**
 * Protobuf 编码器
 */
public final class ProtobufEncoder {
    /**
     * 将事件列表序列化成字节
     * @param events 事件列表
     * @return 字节
     * @throws NeuronException 编码失败
     */
    public static byte[] encode(List<NeuronEvent> events)
            throws NeuronException {
        ChunkedByteBuffer buffer = new ChunkedByteBuffer();
        EventEncoder encoder = new EventEncoder();
        try {
            for (NeuronEvent evt : events) {
                byte[] bytes = encoder.encode(evt);
                ChunkWriter writer = new ChunkWriter();
                //添加事件对象到chunk
                writer.setTrailer(new ByteArrayChunk(bytes));
                buffer.write(writer.toBytes());
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw new NeuronException(3006);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            throw new NeuronException(3005);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NeuronException(3001);
        }
    }
}
