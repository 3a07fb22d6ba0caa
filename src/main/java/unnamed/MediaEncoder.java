/*
 * Drives one MediaCodec that subclasses create in prepare. encode queues raw input or the
 * end-of-stream flag. drain takes the encoded buffers and hands each one to processOutput. When
 * the muxer is a MediaMuxerWrapper, drain also adds the track on the first format change and
 * writes each sample to it. mIsCapturing gates both encode and drain, and mIsEOS blocks further
 * input once the end flag has been queued. release stops the codec and, if it was started, the
 * wrapper muxer.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import tv.danmaku.android.log.BLog;

/**
 * Base of the audio and video encoders: owns the MediaCodec, feeds it (encode), drains its output
 * into the muxer (drain), and ends the stream on stopRecording.
 */
public abstract class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    /**
     * Microseconds each dequeue call waits: 10 ms.
     */
    protected static final int TIMEOUT_USEC = 10000;

    /** A MediaMuxerWrapper gets the tracks and samples; another muxer is fed through processOutput. */
    protected final MuxerBase mMuxer;
    protected MediaCodec mMediaCodec;
    /**
     * Stays -1 until the first format change adds the track to a MediaMuxerWrapper.
     */
    protected int mTrackIndex = -1;
    protected boolean mIsEOS;
    protected boolean mMuxerStarted;
    protected volatile boolean mIsCapturing;
    protected volatile boolean mRequestStop;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Time of the last sample written; getPTSUs never returns less, so sample times never go
     * backwards.
     */
    private long prevOutputPTSUs;

    public MediaEncoder(MuxerBase muxer) {
        mMuxer = muxer;
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    protected abstract void prepare() throws IOException;

    /** The encoder's output, as it goes to the muxer. */
    protected abstract void processOutput(ByteBuffer encodedData, MediaCodec.BufferInfo info);

    protected void startRecording() {
        mIsCapturing = true;
        mRequestStop = false;
    }

    void stopRecording() {
        // Runs at most once per startRecording. A second call, or a call before capture started,
        // returns at once.
        if (!mIsCapturing || mRequestStop) {
            return;
        }
        mRequestStop = true;
        // End of stream must be queued before draining. Once mIsEOS is set, drain keeps polling
        // through INFO_TRY_AGAIN_LATER instead of breaking off, until the end buffer arrives.
        signalEndOfStream();
        drain();
        mIsCapturing = false;
    }

    protected void signalEndOfStream() {
        encode(null, 0, getPTSUs());
    }

    protected void release() {
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                BLog.e(TAG, "release codec failed: " + e);
            }
            mMediaCodec = null;
        }
        // Only a MediaMuxerWrapper that this encoder started gets stopped; other muxers are not
        // stopped here.
        if (mMuxerStarted && mMuxer instanceof MediaMuxerWrapper) {
            try {
                ((MediaMuxerWrapper) mMuxer).stop();
            } catch (Exception e) {
                BLog.e(TAG, "stop muxer failed: " + e);
            }
        }
        mMuxerStarted = false;
        // With the buffer info gone, any later drain returns at once.
        mBufferInfo = null;
    }

    /** Queues {@code length} bytes of input; a null buffer ends the stream. */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        if (!mIsCapturing || mMediaCodec == null || mIsEOS) {
            return;
        }
        // If no input buffer frees up within 10 ms, the call returns and the data is not queued.
        // An end-of-stream request is handled the same way.
        int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index < 0) {
            return;
        }
        ByteBuffer input = mMediaCodec.getInputBuffer(index);
        if (input == null) {
            return;
        }
        input.clear();
        // A null buffer and a length of 0 both end the stream.
        if (buffer != null && length > 0) {
            // Copies from index 0 whatever the buffer's position, up to length or capacity,
            // whichever is smaller. The caller's buffer is left with its position set to 0.
            buffer.position(0);
            ByteBuffer slice = buffer.duplicate();
            slice.limit(Math.min(length, slice.capacity()));
            input.put(slice);
            mMediaCodec.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
        } else {
            // mIsEOS is set first, so every later encode call returns at its first check.
            mIsEOS = true;
            mMediaCodec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /** Moves all ready output into the muxer (and processOutput). */
    protected void drain() {
        if (mMediaCodec == null || mBufferInfo == null) {
            return;
        }
        while (mIsCapturing) {
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            // Before end of stream, an empty output ends this pass. After it, polling goes on
            // until the end-of-stream buffer comes out.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!mIsEOS) {
                    break;
                }
                continue;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added and the muxer started only once, on the first format change,
                // and only for a MediaMuxerWrapper.
                if (mMuxerStarted || !(mMuxer instanceof MediaMuxerWrapper)) {
                    continue;
                }
                MediaMuxerWrapper muxer = (MediaMuxerWrapper) mMuxer;
                MediaFormat format = mMediaCodec.getOutputFormat();
                mTrackIndex = muxer.addTrack(format);
                mMuxerStarted = true;
                muxer.start();
                continue;
            }
            if (index < 0) {
                continue;
            }
            ByteBuffer encoded = mMediaCodec.getOutputBuffer(index);
            // A codec config buffer gets size 0, so it is not written as a sample, but it is still
            // released below.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                mBufferInfo.size = 0;
            }
            if (encoded != null && mBufferInfo.size != 0) {
                // The codec's time is replaced by the current clock, kept no earlier than the
                // previous sample.
                mBufferInfo.presentationTimeUs = getPTSUs();
                encoded.position(mBufferInfo.offset);
                encoded.limit(mBufferInfo.offset + mBufferInfo.size);
                // processOutput gets a duplicate, so moving its position or limit does not change
                // the range the muxer writes.
                processOutput(encoded.duplicate(), mBufferInfo);
                if (mMuxerStarted && mMuxer instanceof MediaMuxerWrapper) {
                    ((MediaMuxerWrapper) mMuxer).writeSampleData(mTrackIndex, encoded, mBufferInfo);
                }
                prevOutputPTSUs = mBufferInfo.presentationTimeUs;
            }
            mMediaCodec.releaseOutputBuffer(index, false);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // The end-of-stream buffer clears mIsCapturing, which ends this loop and stops
                // later encode calls.
                mIsCapturing = false;
                break;
            }
        }
    }

    /** Now in microseconds, never before the last output sample's time. */
    protected long getPTSUs() {
        // Example: a nanoTime of 5,000,000,000 gives 5,000,000 µs. If the last sample was at
        // 5,000,200 µs, that value is returned instead.
        long result = System.nanoTime() / 1000L;
        return Math.max(result, prevOutputPTSUs);
    }
}
