/*
 * Passes each encoded AAC sample to the FFmpeg muxer. It copies info.size bytes into one reused
 * 4096-byte array and does nothing while ffmpegMuxer is null.
 */
package unnamed;

import android.media.MediaCodec;

import com.bilibili.mediasdk.video.encoder.MediaFFmpegMuxer;

import java.nio.ByteBuffer;

public final class FfmpegAacWriter extends MuxerBase {

    public MediaFFmpegMuxer ffmpegMuxer;
    private byte[] audioBuffer = new byte[4096];


    /**
     * Synchronized because every call shares audioBuffer.
     */
    public synchronized void writeSample(ByteBuffer encodedData, MediaCodec.BufferInfo info) {

        if (ffmpegMuxer != null) {
            encodedData.get(audioBuffer, 0, info.size);

            ffmpegMuxer.writeAAC(audioBuffer, info.size);
        }
    }

}
