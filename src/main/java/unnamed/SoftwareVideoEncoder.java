/*
 * Records without an input surface. Frames come in through writeAudio as byte arrays; each one is
 * counted and passed to the SampleListener, and the listener is told the duration so far. prepare
 * opens the FFmpeg muxer and an AudioEncoder only when an audio config is given. stop ends the
 * audio encoder and releases the muxer. Frames are ignored until start and after stop.
 */
package unnamed;

import android.view.Surface;

import com.bilibili.mediasdk.video.encoder.MediaFFmpegMuxer;

import java.io.IOException;

import tv.danmaku.android.log.BLog;

/**
 * The recorder used without the hardware-encode flag: the encoder thread reads each frame back as
 * I420 and hands it here; audio is encoded to AAC and written through the FFmpeg muxer. Each
 * frame advances the recorded duration, which the listener hears.
 */
public final class SoftwareVideoEncoder extends Recorder {
    private FfmpegAacWriter muxer;
    private RecordListener listener;
    private SampleListener sampleListener;
    /**
     * Turns frame counts into milliseconds. It starts at 30, is replaced only by a positive
     * configured rate, and keeps the last rate across later prepares.
     */
    private int frameRate = 30;
    private long frames;
    private boolean started;

    @Override
    Surface getInputSurface() {
        return null;
    }

    @Override
    void prepare(String uri, EncoderConfig.AudioConfig audioConfig, EncoderConfig.VideoConfig videoConfig) {
        frames = 0;
        if (videoConfig != null && videoConfig.frameRate > 0) {
            frameRate = videoConfig.frameRate;
        }
        muxer = new FfmpegAacWriter();
        if (audioConfig != null) {
            try {
                muxer.ffmpegMuxer = new MediaFFmpegMuxer(uri, audioConfig.sampleRate, audioConfig.channelCount);
            } catch (IOException e) {
                BLog.e("SoftwareVideoEncoder", "cannot open " + uri + ": " + e);
                // If the muxer cannot be opened, writer is cleared so that start and stop skip
                // audio. The FfmpegAacWriter stays in place with no ffmpegMuxer.
                writer = null;
                return;
            }
            writer = new AudioEncoder(muxer, audioConfig);
            writer.prepare();
        }
    }

    @Override
    void flush() {
    }

    @Override
    void stop() {
        if (writer != null) {
            writer.stopRecording();
        }
        if (muxer != null && muxer.ffmpegMuxer != null) {
            muxer.ffmpegMuxer.release();
            muxer.ffmpegMuxer = null;
        }
        started = false;
    }

    /** Takes one I420 frame read back from the encoder's surface. */
    @Override
    void writeAudio(byte[] bytes) {
        if (!started || bytes == null) {
            return;
        }
        frames++;
        if (sampleListener != null) {
            sampleListener.onData(bytes);
        }
        if (listener != null) {
            // Example: frame 45 at 30 fps reports 45 * 1000 / 30 = 1500 ms; the integer division
            // drops any fraction.
            listener.onFrame(frames * 1000 / frameRate);
        }
    }

    @Override
    void setListener(RecordListener recordListener) {
        // The muxer gets the listener only if prepare has already created it.
        listener = recordListener;
        if (muxer != null) {
            muxer.listener = recordListener;
        }
    }

    @Override
    void setConfig(SampleListener sampleListener) {
        this.sampleListener = sampleListener;
    }

    @Override
    void start() {
        started = true;
        if (writer != null) {
            writer.startRecording();
        }
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    void reset() {
        // Drops writer and muxer without stopping them. Releasing the FFmpeg muxer happens only in
        // stop.
        frames = 0;
        writer = null;
        muxer = null;
    }
}
