/*
 * Draws each frame with a second texture bound as a mask, whose id comes from recognizer.a applied
 * to the frame, and passes stroke colour and range uniforms to the shader. The constructor starts
 * a "versa" HandlerThread and posts one message that runs the model load there. drawFrame passes
 * frames through until that load sets recognizerReady. On each ready frame, the frame texture goes
 * on unit 0 and the mask on unit 1, and the result lands in a pooled texture. release tears down
 * the shared recognizer and stops the thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bilibili.mediasdk.R;
import com.bilibili.mediasdk.api.BBHumanDetectModel;
import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;

import tv.danmaku.android.log.BLog;

import versa.recognize.api.HierarchyEnum;
import versa.recognize.api.ProcessorUnit;
import versa.recognize.api.TextureType;
import versa.recognize.utils.IllegalRecognizeStateException;

public final class VersaInputFilter extends AbstractGLFrameBufferFilter {

    /**
     * Static, so all instances share one object. getRecognizer creates it on first use, and
     * release sets it back to null for every instance.
     */
    private static versa.recognize.api.e recognizer;

    private int maskTextureLocation;
    private int strokeColorLocation;
    private int strokeMinLocation;
    private int strokeMaxLocation;
    private int frameWidthLocation;
    private int frameHeightLocation;

    /**
     * Written on the versa thread after the load and read by drawFrame. Volatile for that
     * hand-off.
     */
    private volatile boolean recognizerReady = false;

    /**
     * An ARGB colour int and a range, read under this object's lock in drawFrame. A writer that
     * also synchronizes on the filter changes all three in one step.
     */
    public int strokeColor = 0;
    public float strokeMin = 0.0f, strokeMax = 0.0f;

    /**
     * Passed as the matrix argument in every recognizer.a call in drawFrame.
     */
    private float[] identityMatrix = new float[] {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };


    private Handler recognizeHandler;
    private HandlerThread recognizeThread = new HandlerThread("versa");

    public VersaInputFilter(Context ctx, BBHumanDetectModel.VersaModelPath modelPath) {
        super(ctx, R.raw.versa_2d_vertex, R.raw.versa_2d_frag);

        // The thread must be started before getLooper, which returns null for a thread that is not
        // yet started.
        recognizeThread.start();

        // loads the model on the versa thread
        recognizeHandler = new Handler(recognizeThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                // msg.obj is an Object[] of application context, builder and listener, in that
                // order. Other message codes are ignored.
                if (msg.what == 1) {
                    final Context ctx = (Context) ((Object[])msg.obj)[0];
                    final versa.recognize.api.a builder = (versa.recognize.api.a) ((Object[])msg.obj)[1];
                    final BBHumanDetectModel.BBModelLoadListener listener = (BBHumanDetectModel.BBModelLoadListener) ((Object[])msg.obj)[2];

                    try
                    {
                        recognizer.a(ctx, builder);
                        recognizer.a(true, true);
                        if (listener != null) {
                            listener.onSuccess(40);
                        }
                    }
                    catch (Exception e)
                    {
                        BLog.w("VersaInputWithSampler2DFilter", "Versa init failed", e);
                        // A failed load leaves drawFrame passing frames through and reports the
                        // failure to the listener with the same code 40 as success.
                        recognizerReady = false;

                        if (listener != null) {
                            listener.onError(40, e.getMessage());
                        }
                        return;
                    }
                    // Set only after both calls have returned without an exception.
                    recognizerReady = true;
                }
            }
        };

        String soFilePath = modelPath.modelFilePath;
        BBHumanDetectModel.BBModelLoadListener listener = modelPath.getModelLoadListener();

        // Creates the static field here, so it is non-null by the time the message sent below is
        // handled.
        getRecognizer();

        BLog.d("VersaInputWithSampler2DFilter", "effect so file path : " + soFilePath);

        // The same model file path is given to all three versa.recognize.api.c instances, and both
        // callbacks return null.
        versa.recognize.api.a recognizerBuilder = new versa.recognize.api.a()
                .a(new versa.recognize.api.c(soFilePath))
                .b(new versa.recognize.api.c(soFilePath))
                .c(new versa.recognize.api.c(soFilePath))
                .a(new versa.recognize.api.b_2()
                {
                    @Override
                    public HierarchyEnum a()
                    {
                        return null;
                    }
                })
                .a(new versa.recognize.api.d()
                {
                    @Override
                    public ProcessorUnit a()
                    {
                        return null;
                    }
                });

        final Message msg = new Message();
        msg.what = 1;
        msg.obj = new Object[] {
                ctx.getApplicationContext(), recognizerBuilder, listener
        };

        // The load runs on the versa thread, so the constructor returns before recognizerReady can
        // be true.
        recognizeHandler.sendMessage(msg);
    }

    /**
     * Maps the HierarchyEnum returned by recognizer.a(builder) to a model file name. Any other
     * enum value returns "", and a null result would throw NullPointerException at the switch.
     */
    public static String getModelFileName()
    {
        String modelFileName = "";

        versa.recognize.api.e recognizer = getRecognizer();
        versa.recognize.api.a recognizerBuilder = new versa.recognize.api.a()
                .a(new versa.recognize.api.b_2()
                {
                    @Override
                    public HierarchyEnum a()
                    {
                        return null;
                    }
                })
                .a(new versa.recognize.api.d()
                {
                    @Override
                    public ProcessorUnit a()
                    {
                        return null;
                    }
                });

        HierarchyEnum he = recognizer.a(recognizerBuilder);
        switch (he)
        {
            case LOW:
                modelFileName = "REALTIME_HUM_RECOGNIZE_low.versa";
                break;
            case MEDIUM:
                modelFileName = "REALTIME_HUM_RECOGNIZE_mid.versa";
                break;
            case HIGH:
                modelFileName = "REALTIME_HUM_RECOGNIZE_high.versa";
                break;
        }

        BLog.d("VersaInputWithSampler2DFilter", "model = " + modelFileName);

        return modelFileName;
    }

    /**
     * Returns whatever boolean recognizer.a gives for the application context.
     */
    public static boolean prepareRecognizer(Context context) {
        versa.recognize.api.e recognizer = getRecognizer();
        if (recognizer.a(context.getApplicationContext())) {
            return true;
        } else {
            return false;
        }
    }

    private static versa.recognize.api.e getRecognizer() {
        if (recognizer == null) {
            recognizer = versa.recognize.api.e.a();
        }
        return recognizer;
    }

    @Override
    public final void init(final int outputWidth, final int outputHeight) {
        super.init(outputWidth, outputHeight);
        // These are read from mProgramId after super.init. A name missing from the shader gives
        // -1, and glUniform calls on -1 are ignored.
        maskTextureLocation = GLES20.glGetUniformLocation(mProgramId, "vMaskTexture");
        strokeColorLocation = GLES20.glGetUniformLocation(mProgramId, "uStroke");
        strokeMinLocation = GLES20.glGetUniformLocation(mProgramId, "uStrokeMin");
        strokeMaxLocation = GLES20.glGetUniformLocation(mProgramId, "uStrokeMax");
        frameWidthLocation = GLES20.glGetUniformLocation(mProgramId, "uFrameWidth");
        frameHeightLocation = GLES20.glGetUniformLocation(mProgramId, "uFrameHeight");
        mTextureBuffer.clear();
        mTextureBuffer.position(0);
        mTextureBuffer.put(new float[] {
                0.0f, 0.0f,         // 0 bottom left
                1.0f, 0.0f,         // 1 bottom right
                0.0f, 1.0f,         // 2 top left
                1.0f, 1.0f          // 3 top right
        });
    }

    @Override
    public final void release() {
        // Because the recognizer is static, releasing one instance also makes every other instance
        // pass frames through.
        if (recognizer != null) {
            recognizer.b();
            recognizer.c();
            recognizer = null;
        }
        // quit discards a load message that has not yet been handled.
        recognizeThread.quit();

        super.release();
    }

    @Override
    public final VideoFrame drawFrame(final VideoFrame frame) {

        // Frames pass through until the background load has succeeded.
        if (recognizer == null || !recognizerReady) {
            return frame;
        }

        // Blocks until earlier GL commands, including those that wrote frame.textureId, have
        // finished, before the texture is handed to recognizer.a.
        GLES20.glFinish();

        final int[] paintTarget = TextureCachePool.getInstance().getTextureId();

        if (paintTarget != null) {
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, paintTarget[0]);

            GLES20.glUseProgram(mProgramId);

            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);

            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.textureId);
            GLES20.glUniform1i(vTexture, 0);

            int maskTexture;
            try
            {
                // The returned int is bound below as the mask texture on unit 1.
                maskTexture = recognizer.a(TextureType.TEXTURE_2D, frame.textureId,
                        identityMatrix, frame.width, frame.height);
            }
            catch (IllegalRecognizeStateException e)
            {
                BLog.w("VersaInputWithSampler2DFilter", "drawFrame Versa recognize failed , " + e.getMessage());
                // On an exception the frame texture itself is bound as the mask, so the frame is
                // still drawn.
                maskTexture = frame.textureId;
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskTextureLocation, 1);
            GLES20.glUniform1f(frameWidthLocation, frame.width);
            GLES20.glUniform1f(frameHeightLocation, frame.height);
            // The three stroke values are read together under the lock, so a concurrent update is
            // not seen half applied.
            synchronized (this) {
                GLES20.glUniform1f(strokeMinLocation, strokeMin);
                GlUtil.checkGlError("stroke min");
                GLES20.glUniform1f(strokeMaxLocation, strokeMax);
                GlUtil.checkGlError("stroke max");
                // Color splits the ARGB int into 0..255 channels, which are scaled to 0..1. For
                // example, 0xFFFF0000 gives (1, 0, 0, 1).
                GLES20.glUniform4f(strokeColorLocation,
                        Color.red(strokeColor) / 255.0f, Color.green(strokeColor) / 255.0f, Color.blue(strokeColor) / 255.0f, Color.alpha(strokeColor) / 255.0f);
                GlUtil.checkGlError("stroke coloe");
            }

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glFinish();

            // The frame now refers to the masked result in paintTarget[1].
            frame.replaceFrameEmbedTexture(paintTarget[1]);
        }

        return frame;
    }

}
