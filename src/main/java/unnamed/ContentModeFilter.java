/*
 * Redraws each video frame into a pooled framebuffer texture so that it fills the output according
 * to a content mode and a quarter-turn rotation, then hands back the frame pointing at the new
 * texture. The setters record the mode, ratio and rotation and raise volatile dirty flags.
 * drawFrame rebuilds the texture coordinates or the quad vertices only when a flag is set or the
 * frame size changes, then draws a four-vertex triangle strip. With ASPECT_FIT_XY and DEGREE_0 the
 * frame passes through untouched. reset writes the defaults directly into both buffers.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;

import tv.danmaku.android.log.BLog;
import unnamed.RotationUtils.Rotation;

/*
 * applies content mode and rotation to frames
 */
public class ContentModeFilter extends AbstractGLFrameBufferFilter {

    private static final String TAG = "v";

    /**
     * The default mode stretches the quad over the whole output. Any mode that neither the FILL
     * nor the FIT branch matches, including ASPECT_AUTO while ratio is -1, also keeps the full
     * quad.
     */
    private BBMediaEngine.ContentMode contentMode = BBMediaEngine.ContentMode.ASPECT_FIT_XY;
    /**
     * Volatile so that a write from a thread other than the one running drawFrame is seen on its
     * next frame.
     */
    private volatile boolean vertexDirty;

    /**
     * Holds the input size after the 90/270 swap from the last vertex rebuild. reset sets it to
     * zero, which forces a rebuild on the next frame of non-zero size.
     */
    private int lastFrameWidth;
    private int lastFrameHeight;
    /**
     * Threshold for ASPECT_AUTO. While it is -1, AUTO is not resolved and the full quad is kept.
     */
    private float ratio = -1.0f;
    /**
     * Starts null until setRotation or reset runs, so the pass-through in drawFrame cannot apply
     * before one of them.
     */
    private Rotation rotation;
    private volatile boolean textureDirty;

    public ContentModeFilter(Context ctx) {
        super(ctx);
    }

    /**
     * Mode and ratio are stored only when the mode differs from the current one. Calling again
     * with the same mode and a new ratio changes nothing.
     */
    public final void setContentMode(BBMediaEngine.ContentMode mode, float ratio) {
        if (contentMode != mode) {
            this.contentMode = mode;
            this.ratio = ratio;
            vertexDirty = true;
        }
    }

    /**
     * A new rotation needs new texture coordinates. It also needs new vertices, because 90 and 270
     * swap width and height.
     */
    public final void setRotation(Rotation rotation) {
        if (this.rotation != rotation) {
            this.rotation = rotation;
            textureDirty = true;
            vertexDirty = true;
        }
    }

    /**
     * Writes the identity quad and texture coordinates straight into the buffers and clears both
     * flags, so nothing stale is rebuilt. ratio is left as it was.
     */
    public final void reset() {
        contentMode = BBMediaEngine.ContentMode.ASPECT_FIT_XY;
        vertexDirty = false;
        lastFrameHeight = lastFrameWidth = 0;

        mVertexBuffer.position(0);
        mVertexBuffer.put(new float[] {-1, -1, 1, -1, -1, 1, 1, 1});
        rotation = Rotation.DEGREE_0;
        textureDirty = false;
        mTextureBuffer.position(0);
        mTextureBuffer.put(new float[] {
                0.0f, 0.0f,         // 0 bottom left
                1.0f, 0.0f,         // 1 bottom right
                0.0f, 1.0f,         // 2 top left
                1.0f, 1.0f          // 3 top right
        });
    }

    /**
     * Resolves ASPECT_AUTO the same way drawFrame does, from the last rebuilt size. With ratio
     * 1.0, a last size of 1920x1080 (1.78) reports ASPECT_FIT and 1080x1920 (0.56) reports
     * ASPECT_FILL.
     */
    public final BBMediaEngine.ContentMode getContentMode() {
        BBMediaEngine.ContentMode aspectMode = contentMode;
        if (aspectMode == BBMediaEngine.ContentMode.ASPECT_AUTO && ratio != -1.0f) {
            float frameRatio = (float)lastFrameWidth / lastFrameHeight;
            aspectMode = frameRatio > ratio ? BBMediaEngine.ContentMode.ASPECT_FIT : BBMediaEngine.ContentMode.ASPECT_FILL;
        }
        return aspectMode;
    }

    @Override
    public void init(int outputWidth, int outputHeight) {
        super.init(outputWidth, outputHeight);

        // clear() resets position and limit, so the four unrotated corner pairs overwrite the
        // buffer from index 0.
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
    public void release() {
        super.release();
    }

    @Override
    public VideoFrame drawFrame(VideoFrame frame) {

        // No scaling or rotation is needed, so all GL work is skipped and the incoming texture is
        // kept.
        if (contentMode == BBMediaEngine.ContentMode.ASPECT_FIT_XY && rotation == Rotation.DEGREE_0) {
            return frame;
        }

        // Element 0 is bound as the framebuffer and element 1 becomes the frame's texture. A null
        // result leaves the frame unchanged.
        final int[] framebufferTexture = TextureCachePool.getInstance().getTextureId();

        if (framebufferTexture != null) {
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferTexture[0]);

            GLES20.glUseProgram(mProgramId);
            // Clears to transparent black so the bars left by ASPECT_FIT stay empty.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            Rotation rotation = this.rotation;
            if (textureDirty) {
                float[] vertexTextureCoordinate = new float[] {
                        0.0f, 0.0f,         // 0 bottom left
                        1.0f, 0.0f,         // 1 bottom right
                        0.0f, 1.0f,         // 2 top left
                        1.0f, 1.0f          // 3 top right
                };

                // Coordinates are listed in vertex order: bottom-left, bottom-right, top-left,
                // top-right. These lists move each vertex's sample point one corner round, giving
                // a quarter turn. Any other rotation keeps the identity list.
                if (rotation == Rotation.DEGREE_90) {
                    vertexTextureCoordinate = new float[] {
                            0.0f, 1.0f,       // 2 top left
                            0.0f, 0.0f,       // 0 bottom left
                            1.0f, 1.0f,       // 3 top right
                            1.0f, 0.0f        // 1 bottom right
                    };
                } else if (rotation == Rotation.DEGREE_270) {
                    vertexTextureCoordinate = new float[] {
                            1.0f, 0.0f,         // 1 bottom right
                            1.0f, 1.0f,         // 3 top right
                            0.0f, 0.0f,         // 0 bottom left
                            0.0f, 1.0f          // 2 top left
                    };
                }

                mTextureBuffer.clear();
                mTextureBuffer.position(0);
                mTextureBuffer.put(vertexTextureCoordinate);
                textureDirty = false;
            }

            int frameWidth = frame.width;
            int frameHeight = frame.height;

            // rebuild the vertices when the mode, the rotation or the frame size changes
            if (vertexDirty || lastFrameWidth != frameWidth || lastFrameHeight != frameHeight) {
                float[] vertexCoordinate = new float[] {-1, -1, 1, -1, -1, 1, 1, 1};

                int inputSizeW, inputSizeH;
                // A quarter turn swaps the frame's sides, so fitting is computed on the rotated
                // size. For example, a 1920x1080 frame at 90 degrees is treated as 1080x1920.
                if (this.rotation == Rotation.DEGREE_90 || this.rotation == Rotation.DEGREE_270) {
                    inputSizeW = frameHeight;
                    inputSizeH = frameWidth;
                } else {
                    inputSizeW = frameWidth;
                    inputSizeH = frameHeight;
                }

                // Comparing the two ratios tells whether the input is relatively wider than the
                // output (width ratio larger) or taller.
                final float finalWidthRatio = inputSizeW / (float)mOutputWidth;
                final float finalHeightRatio = inputSizeH / (float)mOutputHeight;

                BBMediaEngine.ContentMode aspectMode = contentMode;
                if (contentMode == BBMediaEngine.ContentMode.ASPECT_AUTO && ratio != -1.0f) {
                    float frameRatio = (float)inputSizeW / inputSizeH;
                    aspectMode = frameRatio > ratio ? BBMediaEngine.ContentMode.ASPECT_FIT : BBMediaEngine.ContentMode.ASPECT_FILL;
                }

                BLog.d(TAG, "updateVertexCoordinate: frameWidth = " + inputSizeW + "; frameHeight = " + inputSizeH + "; ratio = " + ratio + "; aspectMode = " + aspectMode);

                // FILL widens the quad past clip space on the overflowing axis, so the excess is
                // cropped. Example, 1920x1080 into 720x1280: value = 1.778 * 1280 = 2275.6 and
                // delta = 2275.6 / 720 - 1 = 2.16. So x runs from -3.16 to 3.16 and about 32% of
                // the width shows.
                if (aspectMode == BBMediaEngine.ContentMode.ASPECT_FILL) {
                    if (finalWidthRatio > finalHeightRatio) {
                        float value = inputSizeW / (float)inputSizeH * mOutputHeight;
                        float delta = 2.0f / mOutputWidth * value / 2.0f - 1.0f;
                        vertexCoordinate = new float[] {
                                -1.0f - delta, -1.0f,
                                1.0f + delta, -1.0f,
                                -1.0f - delta, 1.0f,
                                1.0f + delta, 1.0f
                        };
                    } else {
                        float value = inputSizeH / (float)inputSizeW * mOutputWidth;
                        float delta = 2.0f / mOutputHeight * value / 2.0f - 1.0f;
                        vertexCoordinate = new float[] {
                                -1.0f, -1.0f - delta,
                                1.0f, -1.0f - delta,
                                -1.0f, 1.0f + delta,
                                1.0f, 1.0f + delta
                        };
                    }
                } else if (aspectMode == BBMediaEngine.ContentMode.ASPECT_FIT) {
                    // FIT shrinks the quad on the short axis, with delta negative. Example,
                    // 1920x1080 into 720x1280: value = 0.5625 * 720 = 405 and delta = 405 / 1280 -
                    // 1 = -0.684. So y runs from -0.316 to 0.316, with cleared bars above and
                    // below.
                    if (finalWidthRatio > finalHeightRatio) {
                        float value = inputSizeH / (float)inputSizeW * mOutputWidth;
                        float delta = 2.0f / mOutputHeight * value / 2.0f - 1.0f;
                        vertexCoordinate = new float[] {
                                -1.0f, -1.0f - delta,
                                1.0f, -1.0f - delta,
                                -1.0f, 1.0f + delta,
                                1.0f, 1.0f + delta
                        };
                    } else {
                        float value = inputSizeW / (float)inputSizeH * mOutputHeight;
                        float delta = 2.0f / mOutputWidth * value / 2.0f - 1.0f;
                        vertexCoordinate = new float[] {
                                -1.0f - delta, -1.0f,
                                1.0f + delta, -1.0f,
                                -1.0f - delta, 1.0f,
                                1.0f + delta, 1.0f
                        };
                    }
                }

                mVertexBuffer.position(0);
                mVertexBuffer.put(vertexCoordinate);
                vertexDirty = false;
                // Stores the rotated size, not frame.width and frame.height.
                lastFrameWidth = inputSizeW;
                lastFrameHeight = inputSizeH;
            }

            // glVertexAttribPointer reads from the buffer's current position, so both buffers are
            // rewound first.
            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);

            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frame.textureId);
            GLES20.glUniform1i(vTexture, 0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            // Blocks until the draw completes, before the new texture id is handed on.
            GLES20.glFinish();

            // The frame now refers to the rotated and scaled texture, and the id is also recorded
            // in embedTextureIds.
            frame.textureId = framebufferTexture[1];
            frame.embedTextureIds.add(frame.textureId);
        }

        return frame;
    }

}
