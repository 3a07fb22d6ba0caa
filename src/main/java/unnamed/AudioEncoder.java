/*
 * Encodes PCM audio that arrives through pcmListener. Each chunk is wrapped as an AudioFrame with
 * a timestamp and posted to a dedicated handler thread. On that thread the first frame lazily
 * creates and starts the MediaCodec from its own sample rate and channel count. Frames are then
 * held one step behind in cachedFrame: the first is faded in and cached, and each later frame
 * encodes the cached one and takes its place. stopRecording fades out and encodes the last cached
 * frame before the inherited stop, and cacheLock keeps it from racing the handler thread over
 * cachedFrame.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.EncoderConfig.AudioConfig;

public final class AudioEncoder extends MediaEncoder {
    /**
     * Runs on encodeThread's looper, so codec start-up, fading and encoding never block the thread
     * that delivers PCM.
     */
    private Handler encodeHandler;

    public interface PcmListener {
        int onPcmData(byte[] data, int id, int size, int sampleRate, int channel, int flags);
    }

    /**
     * One PCM chunk. bufferIndex carries the listener's id argument unchanged.
     */
    static final class AudioFrame {
        public ByteBuffer data;
        public int bufferIndex;
        public int size;
        public int sampleRate;
        public int channelCount;
        public int flags;
        public long presentationTimeUs;


        @Override
        public Object clone() {
            // Goes through copy, so the clone gets its own byte array instead of sharing the
            // wrapped one.
            return copy();
        }

        public AudioFrame(final byte[] data, int bufferIndex, int size, int sampleRate, int channelCount, final int flags, long presentationTimeUs) {
            // ByteBuffer.wrap shares the caller's array, so later writes to that array show
            // through this frame.
            this.data = ByteBuffer.wrap(data);
            this.bufferIndex = bufferIndex;
            this.size = size;
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.flags = flags;
            this.presentationTimeUs = presentationTimeUs;
        }

        /**
         * Copies only from the buffer's current position to its limit and leaves the position at
         * the limit. A second copy of the same frame without rewinding therefore yields an empty
         * array.
         */
        public AudioFrame copy() {
            byte[] copied = new byte[data.remaining()];
            data.get(copied);
            return new AudioFrame(copied, bufferIndex, size, sampleRate, channelCount, flags, presentationTimeUs);
        }

    }

    /**
     * Frame held back by one step so that the final chunk can be faded out at stop; null means
     * nothing has been cached since the last stop.
     */
    private AudioFrame cachedFrame = null;
    /**
     * Touched only on the handler thread; set after the first startCodec call that does not throw.
     */
    private boolean codecReady = false;

    private HandlerThread encodeThread;


    private AudioConfig audioConfig;


    public AudioEncoder(FfmpegAacWriter muxer, AudioConfig params) {
        super(muxer);


        audioConfig = params;

        // The thread starts at construction, so release must be called to quit it even if
        // recording never begins.
        initHandler();
    }

    public AudioEncoder(MediaMuxerWrapper muxer, AudioConfig params) {
        super(muxer);

        audioConfig = params;

        initHandler();
    }

    private void initHandler() {
        encodeThread = new HandlerThread("audio-encode");
        encodeThread.start();

        encodeHandler = new Handler(encodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // What 0 is the only message handled; any other is ignored.
                if (what == 0) {
                    if (!codecReady) {

                        // If startCodec throws, codecReady stays false and this frame is dropped,
                        // so the next frame tries again.
                        try {
                            startCodec((AudioFrame) msg.obj);
                        } catch (IOException e) {
                            Log.e("MediaAudioEncoder", "startCodec failed, frame dropped", e);
                            return;
                        }
                        codecReady = true;
                    }
                    // The frame that configured the codec is also the first one cached, which
                    // makes it the faded-in frame.
                    cacheFrame((AudioFrame) msg.obj);
                }

            }
        };
    }

    @Override
    protected void prepare() {
        Log.d("MediaAudioEncoder", "prepare:");

        // Only resets flags; the codec itself is created later, on the first frame.
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;
    }

    public PcmListener pcmListener = new PcmListener() {
        @Override
        public int onPcmData(byte[] data, int id, int size, int sampleRate, int channel, int flags) {
            // The timestamp is taken on the caller's thread at arrival, before the hop to the
            // handler thread.
            AudioFrame frame = new AudioFrame(data, id, size, sampleRate, channel, flags, getPTSUs());
            encodeHandler.obtainMessage(0, frame).sendToTarget();
            // Reports the whole chunk as accepted at once, even though encoding happens later on
            // the handler thread.
            return size;
        }
    };

    /**
     * Null frames are logged and skipped; otherwise the payload, size and timestamp go to the
     * inherited encode and then drain.
     */
    private void encode(AudioFrame data) {
        if (data == null) {
            Log.w("MediaAudioEncoder", "encode: audio data is null \uff1f!!");
            return;
        }

        encode(data.data, data.size, data.presentationTimeUs);

        drain();
    }

    /**
     * Applies a linear ramp falling from 1 toward 0. For example, with 4 samples the ratios are 1,
     * 0.75, 0.5 and 0.25, so the last sample is not fully silenced. The position is rewound first
     * so the whole buffer is read even if it was consumed earlier.
     */
    private AudioFrame fadeOut(final AudioFrame data) {
        synchronized (cacheLock) {
            data.data.position(0);
            byte[] obj = new byte[data.data.remaining()];
            data.data.get(obj);

            short[] original = PcmMixer.bytesToShorts(obj);
            short[] fadeout = new short[original.length];

            int len = fadeout.length;
            for (int i = 0; i < len; i++) {
                float ratio = (1.0f - i * 1.f / len);
                fadeout[i] = (short) (ratio * original[i]);
            }
            return new AudioFrame(PcmMixer.shortsToBytes(fadeout), data.bufferIndex, data.size, data.sampleRate, data.channelCount, data.flags, data.presentationTimeUs);
        }
    }

    @Override
    protected void startRecording() {
        super.startRecording();

    }

    @Override
    void stopRecording() {
        Log.d("MediaAudioEncoder", "stopRecording: cacheData = " + cachedFrame);

        // The lock keeps the handler thread from caching or encoding a frame between the fade-out
        // and the inherited stop.
        synchronized (cacheLock) {
            if (cachedFrame != null) {
                encode(fadeOut(cachedFrame));
            }
            super.stopRecording();
            // Clearing the cache means the next capture starts again with a faded-in frame.
            cachedFrame = null;
        }
    }

    @Override
    protected void processOutput(ByteBuffer encodedData, MediaCodec.BufferInfo info) {

    }

    @Override
    protected void release() {
        super.release();
        // quitSafely lets messages that are already due run before the looper exits.
        encodeThread.quitSafely();
    }

    /**
     * Takes the first encoder in MediaCodecList whose supported types match the configured MIME,
     * ignoring case. The labelled break leaves both loops. The match only confirms that an encoder
     * exists, since the codec is then created by type.
     */
    private void startCodec(AudioFrame frame) throws IOException {
        final String mime = audioConfig.mimeType;
        Log.d("MediaAudioEncoder", "selectAudioCodec:");

        MediaCodecInfo result = null;
        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        LOOP:
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {    // skip decoder
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                Log.d("MediaAudioEncoder", "supportedType:" + codecInfo.getName() + ",MIME=" + type);
                if (mime.equalsIgnoreCase(type)) {

                    result = codecInfo;
                    break LOOP;
                }
            }
        }
        if (result == null) {
            Log.d("MediaAudioEncoder", "Unable to find an appropriate codec for " + audioConfig.mimeType);
            // With no match, the method returns without creating any codec.
            return;
        }

        // prepare MediaFormat

        MediaFormat format = MediaFormat.createAudioFormat(audioConfig.mimeType, frame.sampleRate, frame.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // Exactly 2 channels map to the stereo mask; any other count maps to mono.
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, frame.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioConfig.bitrate);

        // create  encoder
        mMediaCodec = MediaCodec.createEncoderByType(audioConfig.mimeType);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        Log.d("MediaAudioEncoder", "prepare finishing");
    }

    private void cacheFrame(AudioFrame frame) {
        // Frames that arrive while not capturing, after a stop request, or after EOS are dropped.
        if (mIsCapturing && !mRequestStop && !mIsEOS) {
            synchronized (cacheLock) {
                if (cachedFrame == null) {

                    frame.data.position(0);
                    byte[] obj = new byte[frame.data.remaining()];
                    frame.data.get(obj);

                    short[] original = PcmMixer.bytesToShorts(obj);
                    short[] fadein = new short[original.length];
                    int len = fadein.length;
                    for (int i = 0; i < len; i++) {
                        // Fade-in ramp rising from 0. With 4 samples the ratios are 0, 0.25, 0.5
                        // and 0.75, so the first sample is always silenced.
                        float ratio = i * 1.f / len;
                        fadein[i] = (short) (ratio * original[i]);
                    }

                    cachedFrame = new AudioFrame(PcmMixer.shortsToBytes(fadein), frame.bufferIndex, frame.size, frame.sampleRate, frame.channelCount, frame.flags, frame.presentationTimeUs);
                } else {
                    encode(cachedFrame);
                    // Copies the new frame so the cached one no longer shares the caller's array.
                    cachedFrame = frame.copy();
                }
            }
        }

    }

    /**
     * Guards cachedFrame and the fade buffers between the handler thread and the thread that calls
     * stopRecording.
     */
    private final Object cacheLock = new Object();
}
