/*
 * Mutable audio encoder settings; the constructor defaults to 44100 Hz stereo input with two
 * channels, and sets bitRate and maxInputSize to -1.
 */
package unnamed;

import android.media.AudioFormat;

/**
 * 音频编码器的配置的参数定义
 */
public final class AudioEncoderConfig {
    public int sampleRate;
    public int channelConfig;
    public int channelCount;
    public int bitRate;
    public int maxInputSize;

    public AudioEncoderConfig() {
        sampleRate = 44100;
        channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        channelCount = 2;
        bitRate = -1;
        maxInputSize = -1;
    }
}
