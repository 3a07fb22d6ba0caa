/* Stand-in for the FFmpeg muxer's native half (libffmpeg behind MediaFFmpegMuxer), which can't be
 * had. It writes the AAC frames it is given, each behind an ADTS header, into a plain .aac file. */
package com.bilibili.mediasdk.video.encoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaFFmpegMuxer {
    private final OutputStream out;
    private final int sampleRateIndex;
    private final int channels;

    public MediaFFmpegMuxer(String path, int sampleRate, int channels) throws IOException {
        this.out = new FileOutputStream(path);
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
        int index = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                index = i;
            }
        }
        this.sampleRateIndex = index;
        this.channels = channels;
    }

    /** Appends one raw AAC-LC frame of {@code size} bytes. */
    public synchronized void writeAAC(byte[] data, int size) {
        int length = size + 7;
        byte[] header = {
                (byte) 0xFF, (byte) 0xF1,
                (byte) ((1 << 6) + (sampleRateIndex << 2) + (channels >> 2)),
                (byte) (((channels & 3) << 6) + (length >> 11)),
                (byte) ((length & 0x7FF) >> 3),
                (byte) (((length & 7) << 5) + 0x1F),
                (byte) 0xFC};
        try {
            out.write(header);
            out.write(data, 0, size);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void release() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
