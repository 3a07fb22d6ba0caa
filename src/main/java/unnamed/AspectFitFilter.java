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

/**
 * Renders each frame into an even-sized target of the requested ratio, fitting the source inside
 * it.
 */
public final class AspectFitFilter extends AbstractGLFrameBufferFilter {
	private List<Point> candidateSizes = new ArrayList<>();
	private int lastEncodeHeight;
	private int lastEncodeWidth;
	private int lastFrameHeight;
	private int lastFrameWidth;
  public int ratioHeight; // 比率高度
  public int ratioWidth; // 比率宽度

	public AspectFitFilter(Context context) {
		super(context);
		List<Point> list = candidateSizes;
		Point point = new Point(9, 16);
		list.add(point);
	}

  @Override
	public final void init(int i, int i2) {
		super.init(i, i2);

		mTextureBuffer.clear();
		mTextureBuffer.position(0);
		// Texture coordinates follow the vertex order: bottom-left, bottom-right, top-left,
		// top-right, drawn as one strip.
		float[] fArr3 = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
		mTextureBuffer.put(fArr3);
	}

  @Override
	public final void release() {
		super.release();
	}

  @Override
	public final VideoFrame drawFrame(VideoFrame videoFrame) {
    float f;
    int i;
    // Encode sizes are computed once. Integer.MIN_VALUE on either one marks them unset, and later
    // frames keep the values already set.
    if (videoFrame.encodeHeight == Integer.MIN_VALUE || videoFrame.encodeWidth == Integer.MIN_VALUE) {
      if (BBMediaEngine.ContentMode.ASPECT_FILL == BBMediaEngine.ContentMode.ASPECT_FILL) {
        float findFittestAspectFillRatio = ScaleUtils.findFittestAspectFillRatio(new Point(ratioWidth, ratioHeight), candidateSizes);
        float f2 = (float) ratioWidth / ((float) ratioHeight);
        float f3 = ((float) videoFrame.width) / ((float) videoFrame.height);
        // Crops the frame to ratioWidth:ratioHeight. Example: a 1280x720 frame with ratio 9:16
        // gives 405x720.
        int i2 = f3 > f2 ? (int) (((float) videoFrame.height) * f2) : videoFrame.width;
        int i4 = f3 > f2 ? videoFrame.height : (int) (((float) videoFrame.width) / f2);
        float f4;
        int i5 = videoFrame.width;
        if (findFittestAspectFillRatio > f2) {
          i4 = (int) (((float) i2) / findFittestAspectFillRatio);
        } else {
          i2 = (int) (findFittestAspectFillRatio * ((float) i4));
        }
        // Odd sizes drop by one, so 405 becomes 404. 4:2:0 video halves each dimension for chroma,
        // so the sizes must be even.
        if (i2 % 2 != 0) {
          i2--;
        }
        if (i4 % 2 != 0) {
          i4--;
        }
        videoFrame.encodeWidth = i2;
        videoFrame.encodeHeight = i4;
        if (findFittestAspectFillRatio > f3) {
          f4 = (float) i2;
        } else {
          f4 = (float) i4;
          i5 = videoFrame.height;
        }
        float f5 = f4 / ((float) i5);
        videoFrame.encodeContentWidth = (int) (f5 * ((float) i2));
        float f6 = (float) i4;
        videoFrame.encodeContentHeight = (int) (f5 * f6);
      } else {
        float findFittestAspectFitRatio = ScaleUtils.findFittestAspectFitRatio(new Point(ratioWidth, ratioHeight), candidateSizes);
        float f7 = (float) ratioWidth / ((float) ratioHeight);
        float f8 = ((float) videoFrame.width) / ((float) videoFrame.height);
        int i8 = f8 > f7 ? (int) (((float) videoFrame.height) * f7) : videoFrame.width;
        int i9 = f8 > f7 ? videoFrame.height : (int) (((float) videoFrame.width) / f7);
        if (findFittestAspectFitRatio > f7) {
          i8 = (int) (((float) i9) * findFittestAspectFitRatio);
        } else {
          i9 = (int) (((float) i8) / findFittestAspectFitRatio);
        }
        if (i8 % 2 != 0) {
          i8--;
        }
        if (i9 % 2 != 0) {
          i9--;
        }
        videoFrame.encodeWidth = i8;
        videoFrame.encodeHeight = i9;
        if (findFittestAspectFitRatio > f8) {
          f = (float) i8;
          i = videoFrame.width;
        } else {
          f = (float) i9;
          i = videoFrame.height;
        }
        float f10 = f / ((float) i);
        videoFrame.encodeContentWidth = (int) (f10 * ((float) i8));
        videoFrame.encodeContentHeight = (int) (f10 * ((float) i9));
      }
    }
    int width2 = videoFrame.width;
    int height2 = videoFrame.height;
    int encodeWidth2 = videoFrame.encodeWidth;
    int encodeHeight2 = videoFrame.encodeHeight;
    int encodeContentWidth2 = videoFrame.encodeContentWidth;
    int encodeContentHeight2 = videoFrame.encodeContentHeight;
    // Framebuffers are rebuilt only when the frame or encode size changes. Rebuilding every frame
    // would reallocate GPU storage on each draw.
    if (!(width2 == lastFrameWidth && height2 == lastFrameHeight && lastEncodeHeight == encodeHeight2 && lastEncodeWidth == encodeWidth2)) {
      destroyFrameBuffers();
      generateFrameBuffers(encodeWidth2, encodeHeight2);
      lastFrameWidth = width2;
      lastFrameHeight = height2;
      lastEncodeWidth = encodeWidth2;
      lastEncodeHeight = encodeHeight2;
    }
    // Draws into this filter's own framebuffer at the encode size.
    GLES20.glBindFramebuffer(36160, mFrameBuffers[0]);
    GLES20.glViewport(0, 0, encodeWidth2, encodeHeight2);
    GLES20.glUseProgram(mProgramId);
    // The mode is fixed to ASPECT_FIT, so the scale is the smaller of encode/content on each axis.
    // With equal content and encode sizes it is 1.
    BBMediaEngine.ContentMode contentMode = BBMediaEngine.ContentMode.ASPECT_FIT;
    float f11 = ((float) width2) / ((float) encodeWidth2);
    float f12 = ((float) height2) / ((float) encodeHeight2);
    float min = contentMode == BBMediaEngine.ContentMode.ASPECT_FILL ? Math.max(((float) encodeWidth2) / ((float) encodeContentWidth2), ((float) encodeHeight2) / ((float) encodeContentHeight2)) : Math.min(((float) encodeWidth2) / ((float) encodeContentWidth2), ((float) encodeHeight2) / ((float) encodeContentHeight2));
    // The quad is stretched past ±1 on the axis where the source is relatively larger, which keeps
    // the source aspect ratio. Example: 1280x720 into 404x720 gives f15 ≈ 2.17, so x spans about
    // ±3.17 before scaling.
    if (f11 > f12) {
      float f13 = 2.0f / ((float) encodeWidth2);
      float f14 = ((float) width2) / ((float) height2);
      float f15 = ((f13 * (f14 * ((float) encodeHeight2))) / 2.0f) - 1.0f;
      float[] fArr2 = new float[8];
      fArr2[0] = (-1.0f - f15) * min;
      fArr2[1] = min * -1.0f;
      fArr2[2] = (f15 + 1.0f) * min;
      fArr2[3] = min * -1.0f;
      fArr2[4] = fArr2[0];
      fArr2[5] = min * 1.0f;
      fArr2[6] = fArr2[2];
      fArr2[7] = fArr2[5];
      mVertexBuffer.position(0);
      mVertexBuffer.put(fArr2);
    } else {
      float f16 = 2.0f / ((float) encodeHeight2);
      float f17 = ((float) height2) / ((float) width2);
      float f18 = ((f16 * (((float) encodeWidth2) * f17)) / 2.0f) - 1.0f;
      float[] fArr3 = new float[8];
      fArr3[0] = min * -1.0f;
      fArr3[1] = (-1.0f - f18) * min;
      fArr3[2] = min * 1.0f;
      fArr3[3] = fArr3[1];
      fArr3[4] = fArr3[0];
      fArr3[5] = min * (f18 + 1.0f);
      fArr3[6] = fArr3[2];
      fArr3[7] = fArr3[5];
      mVertexBuffer.position(0);
      mVertexBuffer.put(fArr3);
    }
    mVertexBuffer.position(0);
    GLES20.glVertexAttribPointer(vPosition, 2, 5126, false, 0, mVertexBuffer);
    GLES20.glEnableVertexAttribArray(vPosition);
    mTextureBuffer.position(0);
    GLES20.glVertexAttribPointer(vCoord, 2, 5126, false, 0, mTextureBuffer);
    GLES20.glEnableVertexAttribArray(vCoord);
    GLES20.glActiveTexture(33984);
    GLES20.glBindTexture(3553, videoFrame.textureId);
    GLES20.glUniform1i(vTexture, 0);
    // Four vertices drawn as a triangle strip cover the full quad.
    GLES20.glDrawArrays(5, 0, 4);
    GLES20.glDisableVertexAttribArray(vPosition);
    GLES20.glDisableVertexAttribArray(vCoord);
    GLES20.glActiveTexture(33984);
    GLES20.glBindTexture(3553, 0);
    GLES20.glBindFramebuffer(36160, 0);
    // Output goes to encodeTextureId. textureId stays the source texture.
    videoFrame.encodeTextureId = mFrameBufferTextureIds[0];
    return videoFrame;
  }
}
