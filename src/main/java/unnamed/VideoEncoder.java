/*
 * Drives a surface-input video encoder. prepare builds the codec from VideoConfig and exposes
 * inputSurface for rendering frames. Each encoded buffer is copied and forwarded to outputSink.
 * The first buffer whose fifth byte NalUtils reports as type 7 is kept in spsPps and sent again
 * ahead of every type-5 buffer.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import tv.danmaku.android.log.BLog;
import unnamed.EncoderConfig.VideoConfig;

public final class VideoEncoder extends MediaEncoder {
    private VideoConfig videoConfig;

    /**
     * Valid from prepare until release, and null after release.
     */
    public Surface inputSurface;
    /**
     * When null, encoded output is discarded, although spsPps is still captured.
     */
    public SampleListener outputSink;
    /**
     * Captured at most once and never reset in this class.
     */
    private byte[] spsPps;

    public VideoEncoder(MediaMuxerWrapper muxer, VideoConfig params) {
        super(muxer);

        videoConfig = params;
    }


    @Override
    protected void prepare() throws IOException {
        BLog.d("MediaVideoEncoder", "prepare: ");

        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;

        final MediaFormat format = MediaFormat.createVideoFormat(videoConfig.mimeType, videoConfig.getEncodeWidth(), videoConfig.getEncodeHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfig.iFrameInterval);

        // createInputSurface has to come after configure and before start, which is the order
        // MediaCodec requires for surface input.
        mMediaCodec = MediaCodec.createEncoderByType(videoConfig.mimeType);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
    }

    @Override
    protected void release() {
        BLog.d("MediaVideoEncoder", "release:");

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        super.release();
    }

    @Override
    protected void signalEndOfStream() {
        BLog.d("MediaVideoEncoder", "sending EOS to encoder");
        // signalEndOfInputStream is only available for video encoding with surface
        if (mIsEOS) return;

        mIsEOS = true;

        mMediaCodec.signalEndOfInputStream();
    }


    @Override
    protected void processOutput(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Copies exactly bufferInfo.size bytes from the buffer's position. Reading data[4]
        // requires at least 5 bytes, or an ArrayIndexOutOfBoundsException follows.
        final byte[] data = new byte[bufferInfo.size];

        encodedData.get(data);

        if (spsPps == null && NalUtils.isNalType(data[4], 7)) {
            spsPps = new byte[bufferInfo.size];
            System.arraycopy(data, 0, spsPps, 0, bufferInfo.size);
        }

        if (outputSink != null) {
            if (NalUtils.isNalType(data[4], 5)) {
                // If a type-5 buffer comes before any type-7 one, spsPps is still null and the
                // sink receives null.
                outputSink.onData(spsPps);
            }

            outputSink.onData(data);
        }
    }
}
