/*
 * Draws a frame into a pooled framebuffer texture as a full-width band centered vertically,
 * leaving the rows above and below transparent. init saves the output size and sets unflipped
 * texture coordinates. drawLetterboxed recomputes the band's viewport and quad only when the
 * texture size differs from the size cached in inputWidth and inputHeight. It then draws the frame
 * and passes the new texture to it through replaceFrameEmbedTexture.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;

public final class LetterboxFilter extends AbstractGLFrameBufferFilter {

    private int outputWidth;
    private int outputHeight;
    /**
     * Texture size the cached layout was computed for; both start at 0, so the first call with a
     * non-zero size always computes the band.
     */
    public int  inputWidth;
    public int inputHeight;
    public int viewWidth;
    public int viewHeight;
    public int viewOffsetY;

    public LetterboxFilter(Context context) {
        super(context);
    }

    @Override
    public final void init(int outputWidth, int outputHeight) {
        super.init(outputWidth, outputHeight);
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        mTextureBuffer.clear();
        mTextureBuffer.position(0);
        mTextureBuffer.put(new float[]{
                0f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f
        });
    }

    @Override
    public final void release() {
        super.release();
    }

    /**
     * When the pool yields no pair, the frame is returned unchanged and nothing is drawn.
     */
    public final VideoFrame drawLetterboxed(VideoFrame videoFrame, int textureWidth, int textureHeight) {
        int[] fboPair = TextureCachePool.getInstance().getTextureId();
        if (fboPair != null) {
            if (textureWidth != inputWidth || textureHeight != inputHeight) {
                // The band height is the output width divided by the texture aspect, rounded, and
                // the offset is half the leftover height. Example: output 720x1280 with a 1280x720
                // texture gives aspect ≈1.78, height 405, offset (1280 − 405) >> 1 = 437, width
                // 720.
                float destAspect = (float) textureWidth / textureHeight;
                float dimension = Math.round(outputWidth / destAspect);
                viewOffsetY = (outputHeight - (int) dimension) >> 1;
                viewHeight = (int) dimension;
                viewWidth = outputWidth;
                // The quad is sized to the band. In the example: dx = 720/720·405·2/405/2 − 1 = 0,
                // so y spans ±1 and the whole frame shows.
                if (((float) outputWidth / (float) viewWidth) > ((float) outputHeight / (float) viewHeight)) {
                    // This branch is reached only when the band is taller than the output; then dy
                    // = viewHeight/outputHeight − 1. Example: a 720x1600 texture in 720x1280 gives
                    // height 1600, offset −160 and dy 0.25, so x spans ±1.25.
                    float dy = ((float) outputWidth / (float) outputHeight) * (float) viewHeight;
                    float rh = 2.0f / (float) viewWidth;
                    dy = rh * dy;
                    dy = dy / 2 - 1.0f;
                    float[] rt = {-1.0f - dy, -1.0f, 1.0f + dy, -1.0f, -1.0f - dy, 1.0f, 1.0f + dy, 1.0f};
                    mVertexBuffer.position(0);
                    mVertexBuffer.put(rt);
                } else {
                    float dx = ((float) viewWidth / (float) outputWidth) * (float) viewHeight;
                    float rw = 2.0f / (float) viewHeight;
                    dx = rw * dx;
                    dx = dx / 2 - 1.0f;
                    float[] rt = {-1.0f, -1.0f - dx, 1.0f, -1.0f - dx, -1.0f, 1.0f + dx, 1.0f, 1.0f + dx};
                    mVertexBuffer.position(0);
                    mVertexBuffer.put(rt);
                }
                // Caching the size here lets later frames of the same size reuse viewOffsetY,
                // viewHeight, viewWidth and the quad in mVertexBuffer.
                inputHeight = textureHeight;
                inputWidth = textureWidth;
            }
            // The viewport is context state rather than framebuffer state, so setting it before
            // binding still applies to the draw.
            GLES20.glViewport(0, viewOffsetY, viewWidth, viewHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboPair[0]);
            //use program
            GLES20.glUseProgram(mProgramId);
            // glClear is not limited by the viewport, so the whole framebuffer becomes transparent
            // and the bars outside the band keep alpha 0.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);
            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoFrame.textureId);
            GLES20.glUniform1i(vTexture, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            //close attribs and bind to zero
            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glFinish();
            videoFrame.replaceFrameEmbedTexture(fboPair[1]);
        }

        return videoFrame;
    }

    @Override
    public final VideoFrame drawFrame(VideoFrame videoFrame) {
        return super.drawFrame(videoFrame);
    }
}
