/*
 * Drives texture-based recording. start() builds an EncoderConfig from the record config. Then,
 * once VideoFrame reports recording, onVideoFrame() takes the encode size and rotation from the
 * first frame, starts the TextureMovieEncoder thread, prepares its GL program and pack buffers,
 * and posts each later frame to the encoder's handler. Audio enters through audioConsumer, which
 * counts duration, fills in the real audio format from the first chunk and forwards the PCM to
 * audioSink. stop() posts the stop messages and resets size and audio state for the next run, and
 * most public methods synchronize on this object.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.util.Log;

import com.bilibili.mediasdk.api.BBAudioRawData;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;
import com.bilibili.mediautils.PermissionUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import tv.danmaku.android.log.BLog;

public final class EncoderSettings implements RecordListener {
    public TextureMovieEncoder encoder;
    /**
     * Values held in status: OFF until start(), ON while recording, and RESUMED when
     * setEglContext() finds the encoder thread still running, so the next start() hands that
     * thread a new context.
     */
    static final class RecordStatus {
        private static final int RECORDING_OFF = 0;
        private static final int RECORDING_ON = 1;
        private static final int RECORDING_RESUMED = 2;
    }

    public BBMediaEngine.CaptureRecordingStatusCallback callback;
    public BBMediaEngine.RecordOrientation orientation;
    private EGLContext eglContext;
    private int videoWidth;

    private int videoHeight;

    /**
     * Recorded duration in milliseconds, set from the PCM byte count or by onFrame(), and reported
     * to the callback by stop().
     */
    private float durationMs = 0;
    private float lastReportedMs = 0;
    private long pcmBytes = 0;
    private final long reportIntervalMs;

    private boolean upright;
    private int rotationDegree;
    private EncoderConfig config;
    /**
     * True until the first audio chunk of a recording replaces config.audio with that chunk's real
     * format; stop() sets it back.
     */
    private boolean audioPending;
    /**
     * Set from VideoFrame.isRecording() on each video frame, or from encoder.isRunning() in
     * setEglContext(); it gates audio and frame handling.
     */
    private volatile boolean recordEnabled;
    private volatile int status;

    AudioEncoder.PcmListener audioSink;

    private String outputPath;

    private BBMediaEngine.RecordConfig recordConfig;

    public int recordingFlags;

    public EncoderSettings() {
        orientation = BBMediaEngine.RecordOrientation.ORIENTATION_0;
        reportIntervalMs = 100;
        audioPending = true;
        audioSink = null;
        // Each non-null chunk first updates duration and format through onAudioData(), then goes
        // to audioSink if one is set, with the whole data array length as the byte count.
        audioConsumer = new AudioMixController.MixOutputListener() {
            @Override
            public void onDataReady(BBAudioRawData audioRawData) {
                if (audioRawData != null) {
                    EncoderSettings.this.onAudioData(audioRawData);
                    if (audioSink !=null){
                        audioSink.onPcmData(audioRawData.getData(),
                                audioRawData.getOffset(),
                                audioRawData.getData().length,
                                audioRawData.getSampleRate(),
                                audioRawData.getAudioChannel(),
                                audioRawData.getSamples());
                    }
                }
            }
        };
        encoder = new TextureMovieEncoder(this);
        recordEnabled = false;
        status = 0;
        outputPath = "";
        recordConfig = new BBMediaEngine.RecordConfig();
    }

    /**
     * Uses 7.5 times the pixel count, so 1280 by 720 gives 7.5 × 921600 = 6,912,000. Used only
     * when the record config has no "bitrate" number.
     */
    private static int computeBitrate(int width, int height) {
        return (int) (7.5f * width * height);
    }

    public synchronized void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
    public AudioMixController.MixOutputListener audioConsumer;

    /**
     * Fits width×height inside w×h while keeping its aspect ratio, then divides the base texture
     * coordinates by the fitted fraction of each side: even entries by sh, odd entries by sw.
     * Example: w=h=720 with 1280×720 gives scale 0.5625, rw=720 and rh=405, so sw=1 and sh=0.5625.
     * A matching aspect ratio gives sw=sh=1 and leaves the coordinates unchanged.
     */
    public synchronized void setTextureCrop(int w, int h, int width, int height) {
        final GlProgramState state = encoder.renderer;
        float[] textures;
        final float scale = Math.min((float) w / width, (float) h / height);
        final int rw = Math.round(width * scale);
        final int rh = Math.round(height * scale);
        float sw = rw / (float) w;
        float sh = rh / (float) h;
        textures = new float[]{
                GlCoordinates.TEXTURE[0] / sh, GlCoordinates.TEXTURE[1] / sw,
                GlCoordinates.TEXTURE[2] / sh, GlCoordinates.TEXTURE[3] / sw,
                GlCoordinates.TEXTURE[4] / sh, GlCoordinates.TEXTURE[5] / sw,
                GlCoordinates.TEXTURE[6] / sh, GlCoordinates.TEXTURE[7] / sw,
        };

        if (state.texBuffer == null) {
            state.texBuffer = ByteBuffer.allocateDirect(8 * 2 * 2)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        ((Buffer) state.texBuffer).clear();
        ((Buffer) state.texBuffer.put(textures)).position(0);
    }

    /**
     * Deletes the GL program and the pack buffers and drops the encoder's EGL, surface and
     * hardware encoder references, so it must run with the GL context current. Zeroing lastWidth
     * and lastHeight makes onVideoFrame() rebuild the program and buffers on the next recording,
     * even at the same size.
     */
    public synchronized void releaseEncoder() {
        GlProgramState state = encoder.renderer;
        state.vboDirty = false;
        state.swapAxes = false;
        state.releaseVbos();
        GLES20.glDeleteProgram(state.program);
        state.program = 0;
        state.lastWidth = 0;
        state.lastHeight = 0;
        encoder.eglCore = null;
        encoder.eglWindowSurface = null;
        encoder.hardwareEncoder = null;
    }

    /**
     * If the encoder thread is still running, status becomes RESUMED, so start() passes that
     * thread the context current on the caller instead of starting fresh.
     */
    public synchronized void setEglContext(EGLContext context) {
        eglContext = context;

        recordEnabled = encoder.isRunning();
        if (recordEnabled) {
            status = RecordStatus.RECORDING_RESUMED;
        } else {
            status = RecordStatus.RECORDING_OFF;
        }
    }

    public synchronized void start(Context context, BBMediaEngine.RecordConfig config) {
        if (config != null) {
            recordConfig = config;
        }
        EncoderConfig settings = new EncoderConfig(outputPath, eglContext);
        // A missing "i-frame-interval" defaults to 1, and a missing "bitrate" falls back to
        // computeBitrate(). The stored size is 0 by 0 until a frame arrives, so onVideoFrame()
        // replaces this VideoConfig using the first frame's size.
        int iFrameInterval = recordConfig.getNumber("i-frame-interval")==null?1:recordConfig.getNumber("i-frame-interval").intValue();
        int bitrate = recordConfig.getNumber("bitrate")==null?computeBitrate(videoWidth, videoHeight):recordConfig.getNumber("bitrate").intValue();
        settings.video = new EncoderConfig.VideoConfig(MIME_TYPE_H264, bitrate, iFrameInterval, videoWidth, videoHeight, upright, rotationDegree);

        // Without RECORD_AUDIO permission settings.audio stays null here, though onAudioData() may
        // still set it once audio arrives.
        if (PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO))
            settings.audio = new EncoderConfig.AudioConfig(MIME_TYPE_AUDIO_AAC);

        this.config = settings;
        // Flags are copied here, so later changes to recordingFlags reach onAudioData(), which
        // reads the field, but not onVideoFrame(), which reads config.flags.
        this.config.flags = recordingFlags;

        if (status == RecordStatus.RECORDING_OFF) {
            Log.d(TAG, "START recording into " + outputPath);
        } else if (status == RecordStatus.RECORDING_RESUMED) {
            Log.d(TAG, "RESUME recording");
            // Message 4 carries the context current on the calling thread, not the stored
            // eglContext.
            EGL10 egl10 = (EGL10) EGLContext.getEGL();
            EGLContext currentContext = egl10.eglGetCurrentContext();
            // hand the current context over to the encoder thread
            if (encoder.encoderHandler != null) {
                encoder.encoderHandler.sendMessage(encoder.encoderHandler.obtainMessage(4, currentContext));
            }
        }
        status = RecordStatus.RECORDING_ON;
        if (callback != null) {
            callback.onCaptureRecordingStatus(0, 0);
        }
    }

    /**
     * While recording, it reports status 1 with the duration so far, posts messages 1 and then 5,
     * and sets status to OFF; an unknown status throws. In every case that does not throw, the
     * size and audio state are cleared, so the next recording reads them again from its first
     * frame and first audio chunk.
     */
    public synchronized void stop() {
        if (status == RecordStatus.RECORDING_OFF) {
        } else if (status == RecordStatus.RECORDING_ON || status == RecordStatus.RECORDING_RESUMED) {
            Log.d(TAG, "STOP recording");
            if (callback != null) {
                callback.onCaptureRecordingStatus(1, (long) durationMs);
            }
            BLog.d(ENCODER_TAG, "stopRecording()");
            if (encoder.encoderHandler != null) {
                encoder.encoderHandler.sendMessage(encoder.encoderHandler.obtainMessage(1));
                encoder.encoderHandler.sendMessage(encoder.encoderHandler.obtainMessage(5));
            }
            status = RecordStatus.RECORDING_OFF;
        } else {
            throw new RuntimeException("unknown status " + status);
        }
        videoWidth = 0;
        videoHeight = 0;
        audioPending = true;
    }

    public synchronized boolean isRecording() {
        return recordEnabled;
    }

    public synchronized void onAudioData(BBAudioRawData audioRawData) {
        if ((recordingFlags & TextureMovieEncoder.RecordingFlag.RECORDING_FLAG_ENABLE_HARDWARE_ENCODE.bitFlag) <= 0) {
            if (recordEnabled && status == RecordStatus.RECORDING_ON && callback != null) {
                final int bytes = audioRawData.getData().length;
                pcmBytes += bytes;
                final int channels = (audioRawData.getAudioChannel() == AudioFormat.CHANNEL_IN_MONO || audioRawData.getAudioChannel() == AudioFormat.CHANNEL_IN_DEFAULT) ? 1 : 2;
                final int bitDepth = audioRawData.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1;
                // Counted only when the hardware-encode flag bit is clear: bytes×1000 / sampleRate
                // / channels / bytesPerSample. Example: 17640 bytes of 16-bit stereo at 44100 Hz
                // gives 17640000/44100/2/2 = 100 ms, exactly one report interval.
                final float duration = (float) (pcmBytes * 1000L) / audioRawData.getSampleRate() / channels / bitDepth;
                durationMs = duration;
                final float delta = duration - lastReportedMs;
                if (delta >= reportIntervalMs) {
                    callback.onCaptureRecordingDuration((long) duration);
                    lastReportedMs = duration;
                }
            } else {
                // A chunk that arrives while not recording restarts the count, so each recording's
                // duration starts at zero.
                lastReportedMs = 0;
                pcmBytes = 0;
            }
        }
        // Runs whatever the hardware flag is set to, and requires start() to have set config; the
        // first chunk supplies the sample rate, channel value and encoding.
        if (recordEnabled && status == RecordStatus.RECORDING_ON && audioPending) {
            config.audio = new EncoderConfig.AudioConfig(MIME_TYPE_AUDIO_AAC, audioRawData.getSampleRate(), audioRawData.getAudioChannel(), audioRawData.getAudioFormat());
            audioPending = false;
        }
    }

    public synchronized void onVideoFrame(VideoFrame frame, int degree) {
        recordEnabled = VideoFrame.isRecording();
        if (recordEnabled && status == RecordStatus.RECORDING_ON) {
            // videoWidth is 0 only for the first recorded frame after construction or stop(), so
            // this setup runs once per recording.
            if (videoWidth == 0) {
                videoWidth = frame.encodeWidth;
                videoHeight = frame.encodeHeight;

                // Without the rotation flag, rotation follows the orientation field and upright is
                // true for 0 or 180. With the flag, it follows the frame's degree and upright is
                // true for 90 or 270; that flag state also decides swapAxes below.
                if ((config.flags & TextureMovieEncoder.RecordingFlag.RECORDING_FLAG_RECORD_ROTATION.bitFlag) == 0) {
                    boolean isPortrait = orientation.getDegree() == BBMediaEngine.RecordOrientation.ORIENTATION_0.getDegree()
                            || orientation.getDegree() == BBMediaEngine.RecordOrientation.ORIENTATION_180.getDegree();
                    upright = isPortrait;
                    rotationDegree = orientation.getDegree();
                } else {
                    rotationDegree = degree;
                    upright = (rotationDegree == 270 || rotationDegree == 90);
                }

                int iFrameInterval = recordConfig.getNumber("i-frame-interval")==null?1:recordConfig.getNumber("i-frame-interval").intValue();
                int bitrate = recordConfig.getNumber("bitrate")==null?computeBitrate(videoWidth, videoHeight):recordConfig.getNumber("bitrate").intValue();
                config.video = new EncoderConfig.VideoConfig(MIME_TYPE_H264, bitrate, iFrameInterval, videoWidth, videoHeight, upright, rotationDegree);

                BLog.d(ENCODER_TAG, "startRecording() thread:" + Thread.currentThread().getName());
                if (encoder.running) {
                    BLog.d(ENCODER_TAG, "Encoder thread already running");
                } else {
                    encoder.running = true;
                    new Thread(encoder, "TextureMovieEncoder").start();
                    // wait for the encoder thread to become ready
                    synchronized (encoder.lock) {
                        while (!encoder.ready) {
                            try {
                                encoder.lock.wait();
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                    if (encoder.encoderHandler != null) {
                        EncoderConfig.VideoConfig video = config.video;
                        BLog.d(ENCODER_TAG, "handle start recording - " + video.getEncodeWidth() + "- " + video.getEncodeHeight() + "- " + video.degree);
                        encoder.renderer.swapAxes = (config.flags & TextureMovieEncoder.RecordingFlag.RECORDING_FLAG_RECORD_ROTATION.bitFlag) == 0;
                        GlProgramState state = encoder.renderer;
                        int encodeWidth = video.getEncodeWidth();
                        int encodeHeight = video.getEncodeHeight();
                        // The program and pack buffers are rebuilt when the encode size changes
                        // or after releaseEncoder(). Otherwise the same size reuses them.
                        if (state.lastWidth != encodeWidth || state.lastHeight != encodeHeight) {
                            if (state.program != 0) {
                                GLES20.glDeleteProgram(state.program);
                            }
                            state.program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
                            state.positionLocation = GLES20.glGetAttribLocation(state.program, "position");
                            state.textureLocation = GLES20.glGetUniformLocation(state.program, "inputImageTexture");
                            state.texCoordLocation = GLES20.glGetAttribLocation(state.program, "inputTextureCoordinate");
                            state.degreeLocation = GLES20.glGetUniformLocation(state.program, "degree");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                // Old buffers are deleted first, so the null check below always
                                // allocates buffers at the new size.
                                if (state.vboIds != null) {
                                    state.releaseVbos();
                                }
                                if (state.vboIds == null) {
                                    // two pixel pack buffers for reading back RGBA frames
                                    state.vertexStride = encodeWidth * 4;
                                    state.vboSize = state.vertexStride * encodeHeight;
                                    state.vboIds = IntBuffer.allocate(2);
                                    GLES30.glGenBuffers(2, state.vboIds);
                                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, state.vboIds.get(0));
                                    GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, state.vboSize, null, GLES30.GL_STATIC_READ);
                                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, state.vboIds.get(1));
                                    GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, state.vboSize, null, GLES30.GL_STATIC_READ);
                                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
                                }
                            }
                            state.lastWidth = encodeWidth;
                            state.lastHeight = encodeHeight;
                            state.vboDirty = true;
                        }
                        // Message 0 hands the whole config to the encoder thread; it is sent only
                        // on the frame that started that thread.
                        encoder.encoderHandler.sendMessage(encoder.encoderHandler.obtainMessage(0, config));
                    }
                }
            }
            Log.d(TAG, "RECORDING_ON recording");
            // glFinish blocks until all queued GL commands complete, so the texture handed over
            // next is fully rendered before the encoder thread samples it.
            GLES20.glFinish();
            encoder.textureId = frame.encodeTextureId;
            SurfaceTexture surfaceTexture = frame.surfaceTexture;
            synchronized (encoder.lock) {
                // Frames that arrive before the encoder is ready, and frames with a zero
                // timestamp, are dropped.
                if (!encoder.ready) {
                    return;
                }
            }
            float[] transform = new float[16];
            // A new array is used for each frame because it travels as the message object to the
            // encoder thread.
            surfaceTexture.getTransformMatrix(transform);
            long timestamp = surfaceTexture.getTimestamp();
            if (timestamp == 0L) {
                BLog.d(ENCODER_TAG, "HEY: got SurfaceTexture with timestamp of zero");
                return;
            }
            // the timestamp is passed as its high and low 32 bits
            encoder.encoderHandler.sendMessage(encoder.encoderHandler.obtainMessage(2, (int) (timestamp >> 32), (int) timestamp, transform));
        }
    }

    @Override
    public void onFrame(long duration) {
        if (callback != null) {
            this.durationMs = duration;
            callback.onCaptureRecordingDuration(duration);
        }
    }

    @Override
    public void onStarted() {
        if (callback != null) {
            callback.onCaptureRecordingStatus(2, (long) durationMs);
        }
    }

    private static final String TAG = "MovieEncoderHelper";
    private static final String ENCODER_TAG = "TextureMovieEncoder";
    private static final String MIME_TYPE_H264 = "video/avc";
    private static final String MIME_TYPE_AUDIO_AAC = "audio/mp4a-latm";
    /**
     * The vertex shader passes the position and texture coordinate straight through. The fragment
     * shader rotates each texture coordinate about (0.5, 0.5) by the degree uniform, in radians,
     * before sampling.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n\nvarying vec2 textureCoordinate;\n\nvoid main()\n{\n\ttextureCoordinate = inputTextureCoordinate.xy;\n\tgl_Position = position;\n}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\nvarying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\nuniform float degree;\n \nvoid main()\n{\n     vec2 st = textureCoordinate.st; \n     st.s = st.s - 0.5; \n     st.t = st.t - 0.5; \n     float s = sin(degree); \n     float c = cos(degree); \n     mat2 mat = mat2(c, -s, s, c); \n     st = mat * st; \n     st.t = st.t + 0.5;\n     st.s = st.s + 0.5;\n     gl_FragColor = texture2D(inputImageTexture, st);\n}";
}
