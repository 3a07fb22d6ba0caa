/*
 * Wraps a MediaMuxer that holds one video and one audio track. Each encoder calls start and stop,
 * and startedTrackCount counts them: the muxer starts only when the count reaches trackCount and
 * is stopped and released when it falls to zero. Samples are written only after at least one start
 * call. Each one can report to the listener a delay in milliseconds since the first timestamp,
 * taken from audio when an audio track exists and from video otherwise.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

import tv.danmaku.android.log.BLog;

/**
 * 组合 video 和 audio，依赖于统一的timeline
 */
public final class MediaMuxerWrapper extends MuxerBase {

    public MediaEncoder pairedEncoder;
    public MediaMuxer mediaMuxer;
    /**
     * Must be set before the start calls; while it is 0 the muxer never starts.
     */
    public int trackCount;
    private int audioTrackIndex = -1;
    private int videoTrackIndex = -1;   ///索引从0开始的
    private long startTimeUs = 0L;  ///第一帧的时间戳
    /**
     * Set in addTrack for the audio track only, and added to every audio delay.
     */
    private float audioFrameDurationMs;

    public int startedTrackCount;


    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized boolean start() {
        BLog.d("MediaMuxerWrapper", "start:");

        startedTrackCount++;

        // For example, with trackCount 2 the first call returns false and the second starts the
        // muxer and returns true.
        if (trackCount > 0 && startedTrackCount == trackCount) {
            mediaMuxer.start();

            started = true;

            // Wakes any thread waiting on this wrapper's monitor.
            notifyAll();
            BLog.d("MediaMuxerWrapper", "MediaMuxer started:");
        }
        return started;
    }

    public synchronized void stop() {
        BLog.d("MediaMuxerWrapper", "stop:mTrackStartedCount=" + startedTrackCount);

        startedTrackCount--;

        if (trackCount > 0 && startedTrackCount <= 0) {
            mediaMuxer.stop();
            mediaMuxer.release();
            started = false;
            // Resetting the base means the next session measures delays from its own first sample.
            startTimeUs = 0;
            BLog.d("MediaMuxerWrapper", "MediaMuxer stopped:");

            if (listener != null) {
                listener.onStarted();
            }
        }
    }


    public synchronized int addTrack(final MediaFormat format) {
        // Tracks can only be added before the muxer starts.
        if (started) {
            throw new IllegalStateException("muxer already started");
        }

        final int trackIx = mediaMuxer.addTrack(format);
        BLog.d("MediaMuxerWrapper", "addTrack:trackNum=" + trackCount + ",trackIx=" + trackIx + ",format=" + format);

        // Only video/avc and audio/mp4a-latm are remembered; other MIME types are still added but
        // never drive a delay.
        String mime = format.getString(MediaFormat.KEY_MIME);
        if ("video/avc".equals(mime)) {
            videoTrackIndex = trackIx;
        } else if ("audio/mp4a-latm".equals(mime)) {
            audioTrackIndex = trackIx;

            // Example: with 44100 Hz and 2 channels, 4096 / 44100 / 2 ≈ 0.046 s, i.e. ≈ 46 ms, halved to ≈ 23 ms.
            float adtsSize = 4096f / format.getInteger(MediaFormat.KEY_SAMPLE_RATE) / format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            audioFrameDurationMs = (1000f * adtsSize) / 2;
        }
        return trackIx;
    }


    public synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before any start call are dropped.
        if (startedTrackCount > 0) {
            if (audioTrackIndex == -1) {   ///说明没有音频轨
                if (videoTrackIndex != -1 && (trackIndex == videoTrackIndex)) {
                    if (startTimeUs == 0) {
                        startTimeUs = bufferInfo.presentationTimeUs;
                    }
                    // With no audio track, video drives the delay plus a fixed 40 ms. For example,
                    // a base of 500000 µs and a PTS of 1500000 µs gives 1000 + 40 = 1040.
                    long delay = (bufferInfo.presentationTimeUs - startTimeUs) / 1000 + 40;
                    if (listener != null) {
                        listener.onFrame(delay);
                    }
                }
            } else if (trackIndex == audioTrackIndex) {
                if (startTimeUs == 0) {
                    startTimeUs = bufferInfo.presentationTimeUs;
                }
                // The long division happens first and the float duration is added after. For
                // example, 1000000 µs past the base at 44100 Hz stereo gives 1000 + about 23.2,
                // cast to 1023.
                long delay = (long) ((bufferInfo.presentationTimeUs - startTimeUs) / 1000 + audioFrameDurationMs);

                if (listener != null) {
                    listener.onFrame(delay);
                }
            }

            // Every track's sample is written, whether or not it reported a delay.
            mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }


}
