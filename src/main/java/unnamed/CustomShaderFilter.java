/*
 * Runs a caller-supplied fragment shader over each frame into a pooled framebuffer texture,
 * passing the output size and elapsed time as uniforms, plus a color and a thickness when they are
 * set. init must run first: it calls the superclass setup, replaces the texture coordinates and
 * looks up the uniform locations on the built program. drawFrame then renders the frame's texture
 * as a four-vertex triangle strip and points the frame at the output texture. When the pool has no
 * texture to give, drawFrame returns the frame untouched.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import com.bilibili.mediasdk.R;
import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;

public final class CustomShaderFilter extends AbstractGLFrameBufferFilter {

    private int colorLocation;//颜色
    private int outputSizeLocation;//输出宽高
    private int thicknessLocation;//厚度
    private int timeLocation;
    private final long startTimeNs = System.nanoTime();
    float thickness = 0;
    int color = Color.TRANSPARENT;

    public CustomShaderFilter(Context c, String fragmentShaderStr) {
        // The given shader source is stored in the inherited framentShaderStr field, next to the
        // raw vertex and fragment resources passed to the superclass.
        super(c, R.raw.custom_shader_vertex, R.raw.custom_shader_frag);
        this.framentShaderStr = fragmentShaderStr;
    }

    boolean ready;

    @Override
    public final void init(int width, int height) {

        super.init(width, height);

        // The four coordinates follow triangle-strip order in texture space: (0,0), (1,0), (0,1),
        // then (1,1).
        mTextureBuffer.clear();
        mTextureBuffer.position(0);
        float[] mTextureData
                = {
                0f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f,
        };
        mTextureBuffer.put(mTextureData);

        colorLocation = GLES20.glGetUniformLocation(mProgramId, "color");
        outputSizeLocation = GLES20.glGetUniformLocation(mProgramId, "outputSize");
        thicknessLocation = GLES20.glGetUniformLocation(mProgramId, "thickness");
        timeLocation = GLES20.glGetUniformLocation(mProgramId, "time");
        vTexture = GLES20.glGetUniformLocation(mProgramId, "inputImageTexture");
        GlUtil.checkGlError("glGetUniformLocation");

        ready = true;

    }

    @Override
    public final VideoFrame drawFrame(VideoFrame videoFrame) {

        // The pool returns a pair: index 0 is bound as the framebuffer, and index 1 is the texture
        // it renders into, which becomes the frame's texture afterwards.
        int[] frameCache = TextureCachePool.getInstance().getTextureId();
        if (frameCache != null) {
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameCache[0]);

            GLES20.glUseProgram(mProgramId);

            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);

            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoFrame.textureId);
            GLES20.glUniform2f(outputSizeLocation, mOutputWidth, mOutputHeight);
            // Color.TRANSPARENT is 0, so a color of 0 leaves the uniform at whatever value the
            // program last held; any other color has each channel scaled to 0..1, so 0xFF00FF00
            // gives (0, 1, 0, 1).
            if (color != Color.TRANSPARENT) {
                GLES20.glUniform4f(colorLocation, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
            }
            // In the same way, a thickness of zero or less skips the upload and keeps the previous
            // value.
            if (thickness > 0) {
                GLES20.glUniform1f(thicknessLocation, thickness);
            }
            // Microseconds since this filter was created.
            GLES20.glUniform1f(timeLocation, (System.nanoTime() - startTimeNs) / 1000f);

            GLES20.glUniform1i(vTexture, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // glFinish makes the draw complete before the frame switches to the output texture for
            // the next stage.
            GLES20.glFinish();
            videoFrame.replaceFrameEmbedTexture(frameCache[1]);

        }
        return videoFrame;
    }

}
