/*
 * Renders each frame into an offscreen framebuffer sized for encoding, scaling the source so its
 * whole picture fits without distortion. drawFrame first fills in the frame's encode and
 * encode-content sizes while they still hold the Integer.MIN_VALUE sentinel. It crops the frame to
 * ratioWidth:ratioHeight and adjusts to the ratio ScaleUtils picks from candidateSizes. It then
 * reuses or rebuilds framebuffers, draws a quad whose overflow keeps the source aspect, and hands
 * the result on through encodeTextureId. ratioWidth and ratioHeight must be set before the first
 * frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.ScaleUtils;

import java.util.ArrayList;
import java.util.List;

public final class AspectFitFilter extends AbstractGLFrameBufferFilter {
	/**
	 * Aspect ratios offered to ScaleUtils; the constructor adds a single one, 9 by 16.
	 */
	private List<Point> candidateSizes = new ArrayList<>();
	/**
	 * Frame and encode sizes the current framebuffers were built for, compared on every frame;
	 * they start at zero, so the first frame with nonzero sizes builds buffers.
	 */
	private int lastEncodeHeight;
	private int lastEncodeWidth;
	private int lastFrameHeight;
	private int lastFrameWidth;
  public int ratioHeight; // 比率高度
  public int ratioWidth; // 比率宽度

	public AspectFitFilter(Context context) {
		super(context);
		candidateSizes.add(new Point(9, 16));
	}

  @Override
	public final void init(int outputWidth, int outputHeight) {
		super.init(outputWidth, outputHeight);

		// Replaces the base texture coordinates with (0,0),(1,0),(0,1),(1,1), matching the strip
		// order bottom-left, bottom-right, top-left, top-right of the vertices drawFrame builds;
		// the put leaves the position at 8, so drawFrame rewinds it before use.
		mTextureBuffer.clear();
		mTextureBuffer.position(0);
		mTextureBuffer.put(new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});
	}

  @Override
	public final void release() {
		super.release();
	}

  @Override
	public final VideoFrame drawFrame(VideoFrame videoFrame) {
    float fitSide;
    int fitFrameSide;
    // Integer.MIN_VALUE marks encode sizes no earlier step has chosen; if both are already set,
    // this computation is skipped and those sizes are used as they are.
    if (videoFrame.encodeHeight == Integer.MIN_VALUE || videoFrame.encodeWidth == Integer.MIN_VALUE) {
      if (BBMediaEngine.ContentMode.ASPECT_FILL == BBMediaEngine.ContentMode.ASPECT_FILL) {
        float findFittestAspectFillRatio = ScaleUtils.findFittestAspectFillRatio(new Point(ratioWidth, ratioHeight), candidateSizes);
        float targetRatio = (float) ratioWidth / ((float) ratioHeight);
        float frameRatio = ((float) videoFrame.width) / ((float) videoFrame.height);
        // Crops the frame to targetRatio along its relatively larger side, so 1280x720 with 9:16
        // gives 405x720.
        int targetWidth = frameRatio > targetRatio ? (int) (((float) videoFrame.height) * targetRatio) : videoFrame.width;
        int targetHeight = frameRatio > targetRatio ? videoFrame.height : (int) (((float) videoFrame.width) / targetRatio);
        float fillSide;
        int fillFrameSide = videoFrame.width;
        // Narrows one side to the chosen candidate ratio; if ScaleUtils returns 0.5625 for 9:16,
        // the else branch keeps 720 and sets width to 0.5625*720 = 405.
        if (findFittestAspectFillRatio > targetRatio) {
          targetHeight = (int) (((float) targetWidth) / findFittestAspectFillRatio);
        } else {
          targetWidth = (int) (findFittestAspectFillRatio * ((float) targetHeight));
        }
        // Each side is rounded down to an even number, so 405 becomes 404.
        if (targetWidth % 2 != 0) {
          targetWidth--;
        }
        if (targetHeight % 2 != 0) {
          targetHeight--;
        }
        videoFrame.encodeWidth = targetWidth;
        videoFrame.encodeHeight = targetHeight;
        // Scales the content by the frame side the target has to cover: for 1280x720 into 404x720,
        // frameRatio 1.78 exceeds 0.5625, so fillScale is 720/720 = 1 and the content size is
        // 404x720.
        if (findFittestAspectFillRatio > frameRatio) {
          fillSide = (float) targetWidth;
        } else {
          fillSide = (float) targetHeight;
          fillFrameSide = videoFrame.height;
        }
        float fillScale = fillSide / ((float) fillFrameSide);
        videoFrame.encodeContentWidth = (int) (fillScale * ((float) targetWidth));
        videoFrame.encodeContentHeight = (int) (fillScale * ((float) targetHeight));
      } else {
        float findFittestAspectFitRatio = ScaleUtils.findFittestAspectFitRatio(new Point(ratioWidth, ratioHeight), candidateSizes);
        float targetRatio = (float) ratioWidth / ((float) ratioHeight);
        float frameRatio = ((float) videoFrame.width) / ((float) videoFrame.height);
        int targetWidth = frameRatio > targetRatio ? (int) (((float) videoFrame.height) * targetRatio) : videoFrame.width;
        int targetHeight = frameRatio > targetRatio ? videoFrame.height : (int) (((float) videoFrame.width) / targetRatio);
        if (findFittestAspectFitRatio > targetRatio) {
          targetWidth = (int) (((float) targetHeight) * findFittestAspectFitRatio);
        } else {
          targetHeight = (int) (((float) targetWidth) / findFittestAspectFitRatio);
        }
        if (targetWidth % 2 != 0) {
          targetWidth--;
        }
        if (targetHeight % 2 != 0) {
          targetHeight--;
        }
        videoFrame.encodeWidth = targetWidth;
        videoFrame.encodeHeight = targetHeight;
        if (findFittestAspectFitRatio > frameRatio) {
          fitSide = (float) targetWidth;
          fitFrameSide = videoFrame.width;
        } else {
          fitSide = (float) targetHeight;
          fitFrameSide = videoFrame.height;
        }
        float fitScale = fitSide / ((float) fitFrameSide);
        videoFrame.encodeContentWidth = (int) (fitScale * ((float) targetWidth));
        videoFrame.encodeContentHeight = (int) (fitScale * ((float) targetHeight));
      }
    }
    int frameWidth = videoFrame.width;
    int frameHeight = videoFrame.height;
    int encodeWidth = videoFrame.encodeWidth;
    int encodeHeight = videoFrame.encodeHeight;
    int encodeContentWidth = videoFrame.encodeContentWidth;
    int encodeContentHeight = videoFrame.encodeContentHeight;
    // Framebuffers are rebuilt only when the frame or encode size changes; otherwise the ones from
    // the previous frame are drawn into again.
    if (!(frameWidth == lastFrameWidth && frameHeight == lastFrameHeight && lastEncodeHeight == encodeHeight && lastEncodeWidth == encodeWidth)) {
      destroyFrameBuffers();
      generateFrameBuffers(encodeWidth, encodeHeight);
      lastFrameWidth = frameWidth;
      lastFrameHeight = frameHeight;
      lastEncodeWidth = encodeWidth;
      lastEncodeHeight = encodeHeight;
    }
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
    // The viewport covers the whole encode-sized target, so NDC ±1 maps to its edges.
    GLES20.glViewport(0, 0, encodeWidth, encodeHeight);
    GLES20.glUseProgram(mProgramId);
    BBMediaEngine.ContentMode contentMode = BBMediaEngine.ContentMode.ASPECT_FIT;
    // These two ratios pick which axis overflows: for 1280x720 into 404x720 they are about 3.17
    // and 1.0, so the x branch runs.
    float widthRatio = ((float) frameWidth) / ((float) encodeWidth);
    float heightRatio = ((float) frameHeight) / ((float) encodeHeight);
    // With contentMode ASPECT_FIT this is the smaller of the two encode-to-content ratios, and it
    // multiplies every vertex; equal sizes such as 404x720 give 1.
    float contentScale = contentMode == BBMediaEngine.ContentMode.ASPECT_FILL ? Math.max(((float) encodeWidth) / ((float) encodeContentWidth), ((float) encodeHeight) / ((float) encodeContentHeight)) : Math.min(((float) encodeWidth) / ((float) encodeContentWidth), ((float) encodeHeight) / ((float) encodeContentHeight));
    // The quad is stretched past ±1 on the axis where the source is relatively larger, which keeps
    // the source aspect ratio. Example: 1280x720 into 404x720 gives overflow ≈ 2.17, so x spans
    // about ±3.17 before scaling.
    if (widthRatio > heightRatio) {
      float ndcPerPixel = 2.0f / ((float) encodeWidth);
      float frameAspect = ((float) frameWidth) / ((float) frameHeight);
      float overflow = ((ndcPerPixel * (frameAspect * ((float) encodeHeight))) / 2.0f) - 1.0f;
      float[] vertices = new float[8];
      vertices[0] = (-1.0f - overflow) * contentScale;
      vertices[1] = contentScale * -1.0f;
      vertices[2] = (overflow + 1.0f) * contentScale;
      vertices[3] = contentScale * -1.0f;
      vertices[4] = vertices[0];
      vertices[5] = contentScale * 1.0f;
      vertices[6] = vertices[2];
      vertices[7] = vertices[5];
      mVertexBuffer.position(0);
      mVertexBuffer.put(vertices);
    } else {
      // Same computation on the y axis, for a source that is relatively taller than the target.
      float ndcPerPixel = 2.0f / ((float) encodeHeight);
      float frameAspect = ((float) frameHeight) / ((float) frameWidth);
      float overflow = ((ndcPerPixel * (((float) encodeWidth) * frameAspect)) / 2.0f) - 1.0f;
      float[] vertices = new float[8];
      vertices[0] = contentScale * -1.0f;
      vertices[1] = (-1.0f - overflow) * contentScale;
      vertices[2] = contentScale * 1.0f;
      vertices[3] = vertices[1];
      vertices[4] = vertices[0];
      vertices[5] = contentScale * (overflow + 1.0f);
      vertices[6] = vertices[2];
      vertices[7] = vertices[5];
      mVertexBuffer.position(0);
      mVertexBuffer.put(vertices);
    }
    mVertexBuffer.position(0);
    // The Java GLES20 binding reads attributes from each buffer's current position, which is why
    // both buffers are rewound first.
    GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
    GLES20.glEnableVertexAttribArray(vPosition);
    mTextureBuffer.position(0);
    GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
    GLES20.glEnableVertexAttribArray(vCoord);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    // Samples the incoming frame's texture on unit 0, the unit vTexture is set to next.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoFrame.textureId);
    GLES20.glUniform1i(vTexture, 0);
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GLES20.glDisableVertexAttribArray(vPosition);
    GLES20.glDisableVertexAttribArray(vCoord);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    // Unbinding returns later drawing to the default target; the image stays in
    // mFrameBufferTextureIds[0], passed on via encodeTextureId while textureId is left unchanged.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    videoFrame.encodeTextureId = mFrameBufferTextureIds[0];
    return videoFrame;
  }
}
