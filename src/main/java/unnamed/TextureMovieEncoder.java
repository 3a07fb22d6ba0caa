/*
 * Runs video encoding on a dedicated Looper thread: run() prepares the looper, publishes an
 * EncoderHandler under lock and then processes messages until quit. A start message picks either a
 * hardware MuxerRecorder, drawn into through an EGL window surface on its input surface, or a
 * SoftwareVideoEncoder, fed by rendering into an offscreen pbuffer, reading the RGBA pixels back
 * and converting them to I420. Frame-draw messages render the texture last set with
 * MSG_SET_TEXTURE_ID through the shared GlProgramState, whose lastWidth and lastHeight size the
 * pbuffer and pixel arrays. Stop releases the recorder, the EGL objects and the arrays, so the
 * next start rebuilds them.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bilibili.mediasdk.utils.GLHelper;
import com.bilibili.mediasdk.utils.YuvUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLContext;

import tv.danmaku.android.log.BLog;

/** 编码器主工作线程 **/
public final class TextureMovieEncoder implements Runnable {
    private static final String DESTINATION = "TextureMovieEncoder";

    /**
     * Message codes for EncoderHandler; a message with any other what value makes handleMessage
     * throw.
     */
    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_DRAW = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
    private static final int MSG_QUIT = 5;

    /**
     * Bits combined in EncoderConfig.flags and tested with (flags & bitFlag) > 0; for example,
     * flags 0x5 selects the hardware encoder and records video without audio.
     */
    public enum RecordingFlag {
        RECORDING_FLAG_ONLY_RECORD_VIDEO(0x1),
        RECORDING_FLAG_RECORD_ROTATION(0x2),
        RECORDING_FLAG_ENABLE_HARDWARE_ENCODE(0x4);
        public final int bitFlag;

        RecordingFlag(int bitFlag) {
            this.bitFlag = bitFlag;
        }
    }

    /**
     * Handed to the recorder through setConfig when a recording starts, so it must be assigned
     * before MSG_START_RECORDING is handled to take effect for that recording.
     */
    public SampleListener sampleListener;

    /**
     * Guards ready and running; run() sets ready and notifies a waiter, if any, once
     * encoderHandler exists, and clears both flags after the loop ends.
     */
    final Object lock = new Object();
    boolean ready;
    boolean running;
    /**
     * Shared GL program and buffer state; its lastWidth and lastHeight at start time fix the pixel
     * array sizes and the pbuffer size.
     */
    GlProgramState renderer = null;
    private RecordListener listener;
    private EncoderSettings settings;
    EglCore eglCore;
    EglWindowSurface eglWindowSurface;
    private Recorder softwareEncoder;
    Recorder hardwareEncoder;
    /**
     * Volatile so threads other than the encoder thread see the handler published in run(); it
     * stays null until the looper is prepared.
     */
    volatile EncoderHandler encoderHandler;

    /**
     * RGBA readback target of width*height*4 bytes; with a 1280x720 renderer that is 3,686,400
     * bytes.
     */
    byte[] rgbaBuffer;
    /**
     * I420 output of width*height*3/2 bytes, a full-size Y plane plus two quarter-size chroma
     * planes; at 1280x720 that is 1,382,400 bytes.
     */
    byte[] i420Buffer;
    /**
     * A value of -1 means no texture has been set, and frame draws then skip binding a texture and
     * setting the sampler and rotation uniforms.
     */
    int textureId = -1;
    /**
     * Copied from config.video.degree at start; it feeds the shader's rotation uniform and the
     * RGBA-to-I420 conversion.
     */
    private int rotation;

    private boolean encoding = true;

    /**
     * The settings object also serves as the record listener and, when audio is recorded, receives
     * the recorder's PCM listener as audioSink.
     */
    public TextureMovieEncoder(EncoderSettings setting) {
        settings = setting;
        listener = setting;
        renderer = new GlProgramState();
    }

    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    @Override
    public void run() {
        Log.d(DESTINATION, "Encoder thread");
        // Must run before the Handler is built so that the handler binds to this thread's looper.
        Looper.prepare();
        // The handler and the ready flag are published together under lock, and notify wakes one
        // thread, if any, waiting on lock for ready.
        synchronized (lock) {
            encoderHandler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        // Blocks dispatching messages until MSG_QUIT quits the looper; only then are the flags
        // below cleared.
        Looper.loop();
        BLog.d(DESTINATION, "Encoder thread exiting thread:" + Thread.currentThread().getName());
        synchronized (lock) {
            running = false;
            ready = false;
        }
    }

    static final class EncoderHandler extends Handler {
        /**
         * Weak reference so a queued handler does not keep the encoder alive; messages that arrive
         * after it is collected are logged and dropped.
         */
        private WeakReference<TextureMovieEncoder> encoderRef;

        public EncoderHandler(TextureMovieEncoder encoder) {
            encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            TextureMovieEncoder encoder = encoderRef.get();
            if (encoder == null) {
                BLog.d(DESTINATION, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING: {
                    try {
                        EncoderConfig config = (EncoderConfig) obj;
                        // The arrays are allocated only while null and are sized from the
                        // renderer's current dimensions; stop clears them, so each new recording
                        // sizes them afresh.
                        if (encoder.rgbaBuffer == null) {
                            encoder.rgbaBuffer = new byte[encoder.renderer.lastHeight * encoder.renderer.lastWidth * 4];
                            encoder.i420Buffer = new byte[encoder.renderer.lastHeight * encoder.renderer.lastWidth * 3 / 2];
                        }
                        // Hardware path: the MuxerRecorder takes frames through its input surface.
                        // Video-only recordings pass a null audio config; otherwise
                        // settings.audioSink is pointed at the writer's PCM listener so that audio
                        // reaches this recorder.
                        if ((config.flags & RecordingFlag.RECORDING_FLAG_ENABLE_HARDWARE_ENCODE.bitFlag) > 0) {
                            encoder.hardwareEncoder = new MuxerRecorder();
                            if ((config.flags & RecordingFlag.RECORDING_FLAG_ONLY_RECORD_VIDEO.bitFlag) > 0) {
                                encoder.hardwareEncoder.prepare(config.outputPath, null, config.video);
                            } else {
                                encoder.hardwareEncoder.prepare(config.outputPath, config.audio, config.video);
                                encoder.settings.audioSink = encoder.hardwareEncoder.writer.pcmListener;
                            }
                            encoder.hardwareEncoder.setListener(encoder.listener);
                            encoder.hardwareEncoder.setConfig(encoder.sampleListener);
                            encoder.hardwareEncoder.start();
                        } else {
                            // The software path mirrors the hardware one, but its frames are later
                            // pushed as I420 arrays instead of being drawn into a surface.
                            encoder.softwareEncoder = new SoftwareVideoEncoder();
                            if ((config.flags & RecordingFlag.RECORDING_FLAG_ONLY_RECORD_VIDEO.bitFlag) > 0) {
                                encoder.softwareEncoder.prepare(config.outputPath, null, config.video);
                            } else {
                                encoder.softwareEncoder.prepare(config.outputPath, config.audio, config.video);
                                encoder.settings.audioSink = encoder.softwareEncoder.writer.pcmListener;
                            }
                            encoder.softwareEncoder.setListener(encoder.listener);
                            encoder.softwareEncoder.setConfig(encoder.sampleListener);
                            encoder.softwareEncoder.start();
                        }
                        encoder.rotation = config.video.degree;
                        // An EGL core sharing config.eglContext wraps the recorder's input surface
                        // in a window surface; making it current directs later GL draws into the
                        // encoder.
                        if (encoder.hardwareEncoder != null) {
                            encoder.eglCore = new EglCore(config.eglContext, 1);
                            encoder.eglWindowSurface = new EglWindowSurface(encoder.eglCore, encoder.hardwareEncoder.getInputSurface());
                            encoder.eglWindowSurface.makeCurrent();
                        } else if (encoder.softwareEncoder != null) {
                            // Software: an offscreen pbuffer of the renderer's size shares
                            // config.eglContext so the caller's texture can be sampled here.
                            encoder.eglCore = new EglCore();
                            encoder.eglCore.pbufferWidth = encoder.renderer.lastWidth;
                            encoder.eglCore.pbufferHeight = encoder.renderer.lastHeight;
                            encoder.eglCore.setupPbuffer(config.eglContext);
                        }
                    } catch (RuntimeException e) {
                        // The handler keeps running. A recorder already started is stopped, and
                        // the recorder fields are cleared so frame draws are ignored.
                        e.printStackTrace();
                        if (encoder.hardwareEncoder != null) {
                            encoder.hardwareEncoder.stop();
                        } else if (encoder.softwareEncoder != null) {
                            encoder.softwareEncoder.stop();
                        }
                        encoder.hardwareEncoder = null;
                        encoder.softwareEncoder = null;
                    }
                    break;
                }

                case MSG_STOP_RECORDING: {
                    BLog.d(DESTINATION, "handleStopRecording");
                    // Only one recorder is stopped, and the hardware one takes precedence if both
                    // fields are set.
                    if (encoder.hardwareEncoder != null) {
                        encoder.hardwareEncoder.stop();
                    } else if (encoder.softwareEncoder != null) {
                        encoder.softwareEncoder.stop();
                    }
                    BLog.d(DESTINATION, "releaseEncoder");
                    // The window surface is released before the EGL core it was created on.
                    EglWindowSurface w = encoder.eglWindowSurface;
                    if (w != null) {
                        w.release();
                        if (w.surface != null) {
                            // only release the surface this window surface owns
                            if (w.releaseSurface) {
                                w.surface.release();
                            }
                            w.surface = null;
                        }
                        encoder.eglWindowSurface = null;
                    }
                    EglCore core = encoder.eglCore;
                    if (core != null) {
                        core.release();
                        encoder.eglCore = null;
                    }
                    // The software recorder is reset after stop, while the hardware recorder only
                    // receives stop.
                    if (encoder.softwareEncoder != null) {
                        encoder.softwareEncoder.reset();
                    }
                    // Clearing the recorders makes later frame draws do nothing until the next
                    // start; clearing the arrays forces a reallocation at the renderer's size at
                    // that time.
                    encoder.hardwareEncoder = null;
                    encoder.softwareEncoder = null;
                    encoder.rgbaBuffer = null;
                    encoder.i420Buffer = null;
                    break;
                }

                case MSG_SET_TEXTURE_ID: {
                    // Only stores the id; the frame draws that follow bind encoder.textureId.
                    encoder.textureId = msg.arg1;
                    break;
                }

                case MSG_UPDATE_SHARED_CONTEXT: {
                    // eglCore is dereferenced directly, so this message must only arrive while a
                    // recording holds an EGL core. A hardware recording releases the window
                    // surface, rebuilds the core on the new shared context and rebinds the same
                    // surface with updateEglCore; a software recording builds a fresh pbuffer of
                    // the renderer's size.
                    EGLContext sharedCtx = (EGLContext) msg.obj;
                    BLog.d(DESTINATION, "handleUpdatedSharedContext " + sharedCtx);
                    if (encoder.hardwareEncoder != null)
                        encoder.eglWindowSurface.release();
                    encoder.eglCore.release();
                    if (encoder.hardwareEncoder != null) {
                        encoder.eglCore = new EglCore(sharedCtx, 1);
                        encoder.eglWindowSurface.updateEglCore(encoder.eglCore);
                        encoder.eglWindowSurface.makeCurrent();
                    } else if (encoder.softwareEncoder != null) {
                        encoder.eglCore = new EglCore();
                        encoder.eglCore.pbufferWidth = encoder.renderer.lastWidth;
                        encoder.eglCore.pbufferHeight = encoder.renderer.lastHeight;
                        encoder.eglCore.setupPbuffer(sharedCtx);
                    }
                    break;
                }

                case MSG_FRAME_DRAW: {
                    int textureId = msg.arg1;
                    int timestamp = msg.arg2;
                    // Frames are dropped when no recorder exists, for example before start, after
                    // stop or after a failed start.
                    if (encoder.hardwareEncoder != null || encoder.softwareEncoder != null) {
                        if (encoder.hardwareEncoder != null) {
                            // The hardware recorder is flushed before each new frame is drawn.
                            encoder.hardwareEncoder.flush();

                            GlProgramState renderer = encoder.renderer;
                            // Drawing happens only while vboDirty is set; otherwise nothing is
                            // drawn, but swapBuffers below still runs.
                            if (renderer.vboDirty) {
                                // degreeForRotation maps the stored rotation to the value passed
                                // to the shader's degree uniform.
                                float rotationValue = renderer.degreeForRotation(encoder.rotation);
                                // Each attribute buffer is rewound to 0 so the pointer reads from
                                // the first vertex; each vertex has two floats, and four vertices
                                // draw two triangles as a strip.
                                GLES20.glUseProgram(renderer.program);
                                ((Buffer) renderer.vertexBuffer).position(0);
                                GLES20.glVertexAttribPointer(renderer.positionLocation, 2, GLES20.GL_FLOAT, false, 0, renderer.vertexBuffer);
                                GLES20.glEnableVertexAttribArray(renderer.positionLocation);
                                ((Buffer) renderer.defaultTexBuffer).position(0);
                                GLES20.glVertexAttribPointer(renderer.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, renderer.defaultTexBuffer);
                                GLES20.glEnableVertexAttribArray(renderer.texCoordLocation);
                                // Texture unit 0 is bound, and the sampler set to it, only once a
                                // texture id is known.
                                if (encoder.textureId != -1) {
                                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, encoder.textureId);
                                    GLES20.glUniform1i(renderer.textureLocation, 0);
                                    GLES20.glUniform1f(renderer.degreeLocation, rotationValue);
                                }
                                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                                // Disabling the attributes and unbinding the texture leaves later
                                // GL work on this context with default bindings.
                                GLES20.glDisableVertexAttribArray(renderer.positionLocation);
                                GLES20.glDisableVertexAttribArray(renderer.texCoordLocation);
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                            }

                            // Presents the drawn frame to the recorder's input surface.
                            encoder.eglWindowSurface.swapBuffers();
                        } else if (encoder.softwareEncoder != null) {
                            GlProgramState renderer = encoder.renderer;
                            // API 18 added the GLES30 bindings needed for pixel pack buffers;
                            // older devices fall back to a blocking glReadPixels.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                if (renderer.vboDirty) {
                                    float rotationValue = renderer.degreeForRotation(encoder.rotation);
                                    GLES20.glUseProgram(renderer.program);
                                    ((Buffer) renderer.vertexBuffer).position(0);
                                    GLES20.glVertexAttribPointer(renderer.positionLocation, 2, GLES20.GL_FLOAT, false, 0, renderer.vertexBuffer);
                                    GLES20.glEnableVertexAttribArray(renderer.positionLocation);
                                    ((Buffer) renderer.texBuffer).position(0);
                                    // This branch samples with texBuffer, while the hardware and
                                    // pre-18 paths use defaultTexBuffer.
                                    GLES20.glVertexAttribPointer(renderer.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, renderer.texBuffer);
                                    GLES20.glEnableVertexAttribArray(renderer.texCoordLocation);
                                    if (encoder.textureId != -1) {
                                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, encoder.textureId);
                                        GLES20.glUniform1i(renderer.textureLocation, 0);
                                        GLES20.glUniform1f(renderer.degreeLocation, rotationValue);
                                    }
                                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                                    // read back through two alternating pixel buffer objects
                                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, renderer.vboIds.get(renderer.readBuffer));
                                    // glReadPixels into the buffer at readBuffer queues a copy
                                    // without blocking; when readBuffer and writeBuffer differ,
                                    // mapping writeBuffer returns the frame read on the previous
                                    // draw, so the output trails by one frame.
                                    GLHelper.glReadPixels(0, 0, renderer.vertexStride / 4, renderer.lastHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
                                    // The mapped copy takes lastWidth*lastHeight*4 bytes, which
                                    // rgbaBuffer holds only if the renderer size has not grown
                                    // since start.
                                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, renderer.vboIds.get(renderer.writeBuffer));
                                    ((ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, renderer.vboSize, GLES30.GL_MAP_READ_BIT)).get(encoder.rgbaBuffer, 0, renderer.lastWidth * renderer.lastHeight * 4);
                                    GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
                                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
                                    // Both indices toggle each frame, for example read 0 and write
                                    // 1 become read 1 and write 0, which swaps the roles of the
                                    // two buffers.
                                    renderer.readBuffer = (renderer.readBuffer + 1) % 2;
                                    renderer.writeBuffer = (renderer.writeBuffer + 1) % 2;
                                    GLES20.glDisableVertexAttribArray(renderer.positionLocation);
                                    GLES20.glDisableVertexAttribArray(renderer.texCoordLocation);
                                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                                }
                            } else {
                                // Before API 18 the current frame is read back synchronously with
                                // defaultTexBuffer coordinates.
                                if (renderer.vboDirty) {
                                    float rotationValue = renderer.degreeForRotation(encoder.rotation);
                                    GLES20.glUseProgram(renderer.program);
                                    ((Buffer) renderer.vertexBuffer).position(0);
                                    GLES20.glVertexAttribPointer(renderer.positionLocation, 2, GLES20.GL_FLOAT, false, 0, renderer.vertexBuffer);
                                    GLES20.glEnableVertexAttribArray(renderer.positionLocation);
                                    ((Buffer) renderer.defaultTexBuffer).position(0);
                                    GLES20.glVertexAttribPointer(renderer.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, renderer.defaultTexBuffer);
                                    GLES20.glEnableVertexAttribArray(renderer.texCoordLocation);
                                    if (encoder.textureId != -1) {
                                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, encoder.textureId);
                                        GLES20.glUniform1i(renderer.textureLocation, 0);
                                        GLES20.glUniform1f(renderer.degreeLocation, rotationValue);
                                    }
                                    // wrap shares rgbaBuffer's array, so glReadPixels writes the
                                    // current frame straight into it.
                                    ByteBuffer pixels = ByteBuffer.wrap(encoder.rgbaBuffer);
                                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                                    GLES20.glReadPixels(0, 0, renderer.lastWidth, renderer.lastHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                                    GLES20.glDisableVertexAttribArray(renderer.positionLocation);
                                    GLES20.glDisableVertexAttribArray(renderer.texCoordLocation);
                                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                                }
                            }
                            // Conversion runs even when nothing was drawn, reusing whatever
                            // rgbaBuffer last held, and it also receives the rotation.
                            YuvUtils.RgbaToI420(encoder.rgbaBuffer, encoder.i420Buffer, encoder.renderer.lastWidth, encoder.renderer.lastHeight, encoder.rotation);
                            // The I420 frame is handed to the software recorder through its
                            // writeAudio method.
                            encoder.softwareEncoder.writeAudio(encoder.i420Buffer);
                        }

                    }
                    break;
                }

                case MSG_QUIT: {
                    try {
                        // Quitting the looper returns control to run(), which then clears running
                        // and ready; any exception here is ignored.
                        Looper.myLooper().quit();
                    } catch (Exception ignored) {
                    }
                    break;
                }
                default:
                    // An unknown code throws out of handleMessage on the encoder thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

}
