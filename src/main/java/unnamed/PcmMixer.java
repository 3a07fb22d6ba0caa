/*
 * Mixes several 16-bit PCM sample arrays into one by summing them as floats, running the sum
 * through an AudioCompressor to hold peaks below full scale and converting back to shorts; the two
 * static helpers convert between little-endian byte arrays and short arrays.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Audio数据混音类
 */

public final class PcmMixer {

    public static final class PcmBuffer {
        short[] samples;
        int offset;

        public PcmBuffer(short[] pcm, int offset) {
            this.samples = pcm;
            this.offset = offset;
        }

    }

    private AudioCompressor limiter;
    private float[] floatBuffer = new float[1];
    private short[] shortBuffer = new short[1];

    public PcmMixer(int channels, int sampleRate) {
        limiter = new AudioCompressor(channels, sampleRate);
    }

    /**
     * Each output index i sums every buffer's sample at its offset plus i, scaled by 1/32768; if
     * any buffer runs out before newLen the method returns null. The returned array is reused by
     * the next call.
     */
    public final short[] mixSamples(List<PcmBuffer> sampleList, int newLen) {
        if (newLen != floatBuffer.length)
            floatBuffer = new float[newLen];

        for (int i = 0; i < newLen; i++) {
            if (sampleList.get(0).offset + i > sampleList.get(0).samples.length - 1)
                return null;

            floatBuffer[i] = (float) sampleList.get(0).samples[sampleList.get(0).offset + i];
            for (int n = 1; n < sampleList.size(); n++) {
                if (sampleList.get(n).offset + i > sampleList.get(n).samples.length - 1)
                    return null;

                floatBuffer[i] += sampleList.get(n).samples[sampleList.get(n).offset + i];
            }
            floatBuffer[i] /= 32768.0f;
        }

        // limit the amplitude of the mixed samples
        AudioCompressor limiter = this.limiter;
        float[] processed = floatBuffer;
        int offset = 0;
        float gain;
        // For stereo, odd indexes pass false and even ones true, so interleaved left and right
        // samples are limited separately. Example: two samples of 20000 sum to about 1.22, the
        // gain becomes 0.966 / 1.22, and the result, about 0.966, converts to 31655, so limited
        // values stay within short range.
        for (int i = 0; i < newLen; i++) {
            if (2 == limiter.channels && 1 == (i & 1))
                gain = limiter.computeGain(processed[offset + i], false);
            else
                gain = limiter.computeGain(processed[offset + i], true);
            processed[offset + i] *= gain * limiter.outputGain;
        }

        if (processed.length != shortBuffer.length)
            shortBuffer = new short[processed.length];

        for (int i = 0; i < processed.length; i++) {
            shortBuffer[i] = (short) (processed[i] * 32768.0f);
        }

        return shortBuffer;
    }

    /**
     * Throws on a null or odd-length array; each pair of bytes, low byte first, makes one short.
     */
    public static short[] bytesToShorts(byte[] buffer) {
        if (buffer == null || buffer.length % 2 != 0) {
            throw new IllegalArgumentException("无法转换数组，输入参数错误：b == null or b.length % 2 != 0");
        }
        short[] result = new short[buffer.length >> 1];
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);

        return result;
    }

    public static byte[] shortsToBytes(short[] shorts) {
        if (shorts == null) return null;
        byte[] buffer = new byte[shorts.length * 2];
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
        return buffer;
    }
}
