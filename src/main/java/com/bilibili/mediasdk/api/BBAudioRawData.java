/*
 * A plain mutable holder in which every field has a getter and a setter, and nothing is checked or
 * derived. Keeping size, samples, offset and the array consistent is up to whoever fills it.
 */
package com.bilibili.mediasdk.api;

/**
 * One block of PCM audio passed between the capture sources, the effect chain, the mixer and the
 * encoder.
 */
public class BBAudioRawData {
    private int sourceType;
    private int sampleRate;
    private int audioChannel;
    private int audioFormat;
    private int offset;
    private int size;
    private int samples;
    private byte[] data;

    /**
     * Leaves every int at 0 and data null until the setters fill them.
     */
    public BBAudioRawData() {
    }

    public BBAudioRawData(int sourceType, int sampleRate, int audioChannel, int audioFormat, int offset, int size,
                          int samples, byte[] data) {
        this.sourceType = sourceType;
        this.sampleRate = sampleRate;
        this.audioChannel = audioChannel;
        this.audioFormat = audioFormat;
        this.offset = offset;
        this.size = size;
        this.samples = samples;
        // Stores the caller's array reference, so later writes to that array show through this
        // object.
        this.data = data;
    }

    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public int getSampleRate() { return sampleRate; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public int getAudioChannel() { return audioChannel; }
    public void setAudioChannel(int audioChannel) { this.audioChannel = audioChannel; }
    public int getAudioFormat() { return audioFormat; }
    public void setAudioFormat(int audioFormat) { this.audioFormat = audioFormat; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getSamples() { return samples; }
    public void setSamples(int samples) { this.samples = samples; }
    /**
     * Returns the held array itself, not a copy.
     */
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
