/*
 * Wraps an AudioRecordHelper. Each packet delivered to dataListener becomes a mono BBAudioRawData
 * carrying the recorder's current format and sample rate, with source type 0. That frame is passed
 * to the AudioDataSink given at construction, and without a sink packets are dropped. stop halts
 * the recorder, and release also frees it.
 */
package unnamed;

import com.bilibili.mediasdk.api.BBAudioRawData;

/**
 * 音频来源
 */
public final class AudioInput {
    public boolean recording;
    public AudioRecordHelper recorder;
    AudioDataSink consumer;
    public EncodedPacketListener dataListener = new EncodedPacketListener() {
        @Override
        public final void onPacket(EncodedPacket encodedPacket) {
            if (consumer != null) {
                // The local copy keeps a concurrent change of consumer from turning null between
                // the check and the call.
                AudioDataSink dataConsumer = consumer;
                BBAudioRawData rawData = new BBAudioRawData();
                rawData.setAudioChannel(1);
                rawData.setAudioFormat(recorder.audioFormat);
                rawData.setSampleRate(recorder.sampleRate);
                rawData.setSourceType(0);
                rawData.setData(encodedPacket.data);
                dataConsumer.onAudioData(rawData);
            }
        }
    };

    public AudioInput() {
        recorder = new AudioRecordHelper();
    }

    public AudioInput(AudioDataSink audioDataSink) {
        recorder = new AudioRecordHelper();
        consumer = audioDataSink;
    }

    /**
     * 停止录制
     */
    public final void stop() {
        recording = false;
        recorder.stop();
    }

    /**
     * 释放全部资源
     */
    public final void release() {
        recording = false;
        recorder.stop();
        recorder.release();
    }
}
