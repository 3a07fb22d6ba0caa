/*
 * Renders a frame's 2D texture into a pooled framebuffer texture and returns a clone of the frame
 * that points at the new texture. init replaces the texture coordinates with an unflipped mapping.
 * drawFrame draws at the frame's own width and height, then switches the clone's texture id after
 * glFinish.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;

/**
 * render to texture
 */
public class RenderToTextureFilter extends AbstractGLFrameBufferFilter {

    private static final String TAG = "i";

    public RenderToTextureFilter(Context context) {
        super(context);
    }

    @Override
    public void init(int outputWidth, int outputHeight) {
        super.init(outputWidth, outputHeight);
        //the texture direction is opposite of input texture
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
    public void release() {
        super.release();
    }

    @Override
    public VideoFrame drawFrame(VideoFrame videoFrame) {
        // All changes go to the clone; even when the pool yields no pair, the clone rather than
        // the input is returned.
        VideoFrame copy = videoFrame.clone();
        int[] fboPair = TextureCachePool.getInstance().getTextureId();
        if (fboPair != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboPair[0]);
            GLES20.glUseProgram(mProgramId);
            // Transparent clear, so any part of the target outside the viewport holds alpha 0.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // Uses the frame's own width and height, not the output size passed to init.
            GLES20.glViewport(0, 0, copy.width, copy.height);

            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);
            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, copy.textureId);
            GLES20.glUniform1i(vTexture, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            //close attribs and bind to zero
            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Waits for the draw to finish before the clone's texture id is switched to
            // fboPair[1].
            GLES20.glFinish();
            copy.embedTextureIds.remove(copy.textureId);
            copy.textureId = fboPair[1];
            copy.embedTextureIds.add(fboPair[1]);
        }
        return copy;
    }

}
