package unnamed;

/**
 * Microphone settings a recording opens AudioRecord with.
 */
public final class AudioCaptureConfig {
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
    public int bufferSize;
    public int readSize;
}
