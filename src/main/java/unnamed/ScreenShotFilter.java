/*
 * Captures one rendered frame as a Bitmap when screenShotRequested is true and a listener is set.
 * drawFrame draws the frame into a pooled framebuffer, reads it back with glReadPixels and passes
 * the Bitmap to the listener. It then clears both fields, so there is one capture per request. The
 * frame is returned with its texture unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;

import java.nio.ByteBuffer;

public final class ScreenShotFilter extends AbstractGLFrameBufferFilter {

    /**
     * Volatile so that a request raised from another thread is seen by the thread running
     * drawFrame.
     */
    public volatile boolean screenShotRequested = false;

    public BBMediaEngine.BBScreenShotListener screenShotListener;

    public ScreenShotFilter(Context ctx) {
        super(ctx);
    }

    @Override
    public final VideoFrame drawFrame(VideoFrame frame) {

        if (screenShotRequested && screenShotListener != null) {

            final int[] framebufferTexture = TextureCachePool.getInstance().getTextureId();

            if (framebufferTexture != null) {

                GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferTexture[0]);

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

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // The listener is called on the thread running drawFrame, while the framebuffer is
                // still bound.
                if (screenShotListener != null) {

                    // Uses four bytes per RGBA pixel, so 720x1280 needs 3,686,400 bytes.
                    final ByteBuffer pixelBufferTarget = ByteBuffer.allocate(mOutputWidth * mOutputHeight * 4);
                    GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBufferTarget);
                    final Bitmap screenShotResult = Bitmap.createBitmap(mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);
                    screenShotResult.copyPixelsFromBuffer(pixelBufferTarget);

                    screenShotListener.onScreenShotResult(screenShotResult);
                    // Both fields are cleared after delivery, so a new capture needs a new request
                    // and a new listener.
                    screenShotRequested = false;
                    screenShotListener = null;
                }

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glFinish();
            }
        }

        return frame;
    }
}
