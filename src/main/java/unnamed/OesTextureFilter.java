/*
 * Copies a frame held in an external OES texture into an ordinary pooled framebuffer texture,
 * applying the SurfaceTexture transform matrix in the shader. init looks up the textureTransform
 * uniform after super.init. drawFrame reads the current matrix, draws over the output-sized
 * viewport and swaps the frame's texture id for the pooled one.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bilibili.mediasdk.R;
import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;

/**
 * oes texture
 */
public final class OesTextureFilter extends AbstractGLFrameBufferFilter {

    /**
     * Reused every frame; getTransformMatrix fills these 16 floats in column-major order, which is
     * why glUniformMatrix4fv passes transpose false.
     */
    private float[] transformMatrix = new float[16];
    private int transformLocation;

    public OesTextureFilter(Context context) {
        super(context, R.raw.oes_sampler2d_vertex, R.raw.oes_sampler2d_frag);
    }

    @Override
    public final void init(int outputWidth, int outputHeight) {
        super.init(outputWidth, outputHeight);
        transformLocation= GLES20.glGetUniformLocation(mProgramId,"textureTransform");
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final VideoFrame drawFrame(VideoFrame videoFrame) {
        // A frame without a SurfaceTexture is passed through unchanged, since there is no matrix
        // to read.
        if (videoFrame.surfaceTexture==null){
            return videoFrame;
        }
        videoFrame.surfaceTexture.getTransformMatrix(transformMatrix);
        int[] fboPair = TextureCachePool.getInstance().getTextureId();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboPair[0]);
        // The viewport spans the full output size recorded by init.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glUseProgram(mProgramId);
        GlUtil.checkGlError("glUseProgram");
        mVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(vPosition);
        GlUtil.checkGlError("mVertexBuffer");
        mTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(vCoord);
        GlUtil.checkGlError("mTextureBuffer");
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0 );//设置矩阵数据
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The external OES target is used for both binding and unbinding; a GL_TEXTURE_2D bind
        // would not reach this texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoFrame.textureId);
        GLES20.glUniform1i(vTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        //close attribs and bind to zero
        GLES20.glDisableVertexAttribArray(vPosition);
        GLES20.glDisableVertexAttribArray(vCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glFinish();

        // The frame now points at the pooled texture, whose id is also added to embedTextureIds.
        videoFrame.textureId = fboPair[1];
        videoFrame.embedTextureIds.add(fboPair[1]);
        return videoFrame;
    }

}
