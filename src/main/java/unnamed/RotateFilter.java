/*
 * Draws the incoming frame into a framebuffer borrowed from the shared TextureCachePool and passes
 * a rotation angle to the shader's degree uniform. It then swaps the frame's texture for the
 * rendered one. RotationDegree values are radians: a quarter turn is π/2, and 270 degrees is
 * stored as -π/2. When the pool returns null, the frame passes through unchanged.
 */
package unnamed;

import android.opengl.GLES20;

import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;

public final class RotateFilter extends AbstractGLFrameBufferFilter {
	private int degreeLocation;
	private float degree;

	public enum RotationDegree {
		DEGREE_0(0.0f),
		DEGREE_90(1.5707964f),
		DEGREE_180(3.1415927f),
		DEGREE_270(-1.5707964f);

		private float angle;

		RotationDegree(float angle) {
			this.angle = angle;
		}
	}

  @Override
	public final void init(int outputWidth, int outputHeight) {
		super.init(outputWidth, outputHeight);
		// The shader must declare a uniform named degree; otherwise the location is -1 and OpenGL
		// ignores the glUniform1f call.
		degreeLocation = GLES20.glGetUniformLocation(mProgramId, "degree");

		mTextureBuffer.clear();
		mTextureBuffer.position(0);
		mTextureBuffer.put(new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});
	}

  @Override
	public final void release() {
		super.release();
	}

  @Override
	public final boolean doWork() {
		return true;
	}

  @Override
	public final VideoFrame drawFrame(VideoFrame videoFrame) {
		// Index 0 of the pool's pair is bound as the framebuffer and index 1 becomes the frame's
		// texture, so the two entries must belong together.
		int[] textureId = TextureCachePool.getInstance().getTextureId();
		if (textureId != null) {
			GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureId[0]);
			GLES20.glUseProgram(mProgramId);
			mVertexBuffer.position(0);
			GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
			GLES20.glEnableVertexAttribArray(vPosition);
			mTextureBuffer.position(0);
			GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
			GLES20.glEnableVertexAttribArray(vCoord);
			// A textureId of -1 skips binding the texture and setting the angle, but the quad is
			// still drawn.
			if (videoFrame.textureId != -1) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoFrame.textureId);
				GLES20.glUniform1i(vTexture, 0);
				GLES20.glUniform1f(degreeLocation, degree);
			}
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDisableVertexAttribArray(vPosition);
			GLES20.glDisableVertexAttribArray(vCoord);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			// The same VideoFrame object is returned, now pointing at the rendered texture.
			videoFrame.replaceFrameEmbedTexture(textureId[1]);
		}
		return videoFrame;
	}

	protected RotateFilter() {
		super(null);
	}
}
