/*
 * Measures the average brightness of a video frame on the GPU. init sizes the shader's mip level,
 * resets the texture coordinates and creates two framebuffers: the inherited one at video size,
 * and a 1x1 result framebuffer. computeLuminance draws the frame into the video-size framebuffer
 * and builds mipmaps from it. It then draws again into the 1x1 target at the highest level, reads
 * back that one pixel and weights its RGB into a luminance. init must run before computeLuminance,
 * and release frees both framebuffers so a later init can rebuild them.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.bilibili.mediasdk.R;
import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.VideoFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 计算平均亮度的 Filter
 * 原理：传入一帧图像后先将其渲染到帧缓冲，再生成多级分辨率，使用最高 mipmap 级别，剩下的只是一个像素点，这一个点的颜色就是原图所有颜色的平均值，再通过简单的权重换算转换成亮度
 */

public final class AverageLuminanceFilter extends AbstractGLFrameBufferFilter {

    private final String miplevelUniformName = "miplevel";
    private int miplevelLocation;

    /**
     * Placeholder until init replaces it with a value based on the frame size.
     */
    private float maxMipLevel = 10.0f;

    /**
     * One-element arrays because the GLES20 gen/delete calls fill and read int arrays; an id of 0
     * means not yet created.
     */
    private final int[] mResultFrameBuffer = new int[1];
    private final int[] mResultTexture = new int[1];

    public AverageLuminanceFilter(Context context) {
        super(context, R.raw.base_vertex, R.raw.averageluminance_frag);
    }

    @Override
    public final void init(int videoWidth, int videoHeight) {
        super.init(videoWidth, videoHeight);

        miplevelLocation = GLES20.glGetUniformLocation(mProgramId, miplevelUniformName); // 获取着色器中自定义变量的访问句柄

        // One more than floor(log2) of the larger side, e.g. 1280x720 gives floor(10.32)+1 = 11;
        // it is sent as the miplevel uniform in the second pass.
        maxMipLevel = (float) (Math.floor(Math.log(Math.max(videoWidth, videoHeight)) / Math.log(2.0)) + 1.0);

        ((Buffer) mTextureBuffer).clear();
        ((Buffer) mTextureBuffer).position(0);
        // Overwrites the inherited texture coordinates with an unflipped quad, in the same order
        // as the triangle strip's vertices.
        mTextureBuffer.put(new float[]{
                0.0f, 0.0f,         // 0 bottom left
                1.0f, 0.0f,         // 1 bottom right
                0.0f, 1.0f,         // 2 top left
                1.0f, 1.0f,         // 3 top right
        });

        generateFrameBuffers(videoWidth, videoHeight);
        // Guarded by the nonzero id check, so calling init again keeps the existing 1x1 target.
        createResultFrameBuffer();

    }

    private void createResultFrameBuffer() {
        if (mResultFrameBuffer[0] != 0) {
            return;
        }
        GLES20.glGenTextures(1, mResultTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mResultTexture[0]);
        // A null pixel pointer only allocates the 1x1 RGBA storage; the second pass in
        // computeLuminance fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 1, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glGenFramebuffers(1, mResultFrameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mResultFrameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mResultTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public final void release() {
        super.release();
        destroyFrameBuffers();
        // Ids are reset to 0 so that createResultFrameBuffer builds a new target after a later
        // init.
        if (mResultFrameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, mResultFrameBuffer, 0);
            GLES20.glDeleteTextures(1, mResultTexture, 0);
            mResultFrameBuffer[0] = 0;
            mResultTexture[0] = 0;
        }
    }

    /**
     * Returns a value from 0 to 255 and needs the GL context that init ran on to be current; it
     * binds framebuffer 0 before it returns.
     */
    public final float computeLuminance(VideoFrame videoFrame) {

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]); // step 1: bind the frame buffer
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);

        // 顶点坐标
        GLES20.glUseProgram(mProgramId);
        ((Buffer) mVertexBuffer).position(0);
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(vPosition);

        // 纹理坐标
        ((Buffer) mTextureBuffer).position(0);
        GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(vCoord);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoFrame.textureId);
        GLES20.glUniform1i(vTexture, 0);

        GLES20.glUniform1f(miplevelLocation, 0.0f); // miplevel

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4); // step 2: render to frame buffer


        // Mipmaps are built from the framebuffer texture only after the first draw has been issued
        // into it, so level 0 already holds the frame.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextureIds[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D); // 生成多级分辨率

        GLES20.glUniform1i(vTexture, 0); // frame buffer texture
        GLES20.glUniform1f(miplevelLocation, maxMipLevel); // 传入最高的 mipmap 层级

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mResultFrameBuffer[0]);
        GLES20.glViewport(0, 0, 1, 1);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4); // 以最高 mipmap 层级渲染

        // Four bytes for the single RGBA pixel read from the 1x1 target.
        ByteBuffer bytes = ByteBuffer.wrap(new byte[4]);

        GLES20.glReadPixels(0, 0, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bytes); // 读取一个像素

        // Java bytes are signed, so & 0xFF turns e.g. -56 back into 200; the 0.299/0.587/0.114
        // weights are the Rec. 601 luma weights, so white (255,255,255) gives 255.
        float sum  = (bytes.get(0) & 0xFF) * 0.299f + (bytes.get(1) & 0xFF) * 0.587f + (bytes.get(2) & 0xFF) * 0.114f;

        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(vPosition);
        GLES20.glDisableVertexAttribArray(vCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); // step 3 : unbind the frame buffer

        return sum; // 返回亮度
    }

}
