/*
 * Composites two video frames into one pooled framebuffer texture, then records on the left frame
 * an even-sized encode size matched to the area the two frames cover. drawFrames clears the target
 * to opaque black. For each frame it sets a viewport from the frame's fractional offsets, scaled
 * by the output size saved in init. It then sizes the shared quad through updateVertexCoords and
 * draws the frame's texture, passing its rotation as the degree uniform. The left frame is
 * returned carrying the composite texture, so init must run before drawFrames.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;

import com.bilibili.mediasdk.R;
import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.AbstractGLFrameBufferFilter;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.ScaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter for co-capture scene
 */
public final class CoCaptureFilter extends AbstractGLFrameBufferFilter {
    private int degreeLocation; // 在program中的旋转度数值的location
    private List<Point> aspectRatios = new ArrayList<>(); // 所有的宽高比列表，Point里面的x,y是宽度和高度
    private int outputWidth; // 输出画面宽度
    private int outputHeight; // 输出画面高度

    public CoCaptureFilter(Context context) {
        super(context, R.raw.cocapture_vertex, R.raw.cocapture_frag);
        // The candidates run from the widest (2:1) to the tallest (1:2); drawFrames hands this
        // list to ScaleUtils when it picks the encode ratio.
        aspectRatios.add(new Point(2, 1));
        aspectRatios.add(new Point(16, 9));
        aspectRatios.add(new Point(4, 3));
        aspectRatios.add(new Point(1, 1));
        aspectRatios.add(new Point(3, 4));
        aspectRatios.add(new Point(9, 16));
        aspectRatios.add(new Point(1, 2));
    }

    @Override
    public final void init(int outputWidth, int outputHeight) {
        super.init(outputWidth, outputHeight);
        // Queried after super.init; drawFrames writes each frame's rotation into this uniform, in
        // radians, since updateVertexCoords compares the same value with π/2.
        degreeLocation = GLES20.glGetUniformLocation(mProgramId, "degree");
        // Replaces the texture coordinates with an unflipped mapping, quad corner (-1,-1) to texel
        // (0,0), used by both draws in drawFrames; clear() then position(0) makes the put start at
        // index 0.
        mTextureBuffer.clear();
        mTextureBuffer.position(0);
        mTextureBuffer.put(new float[]{
                0f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f
        });
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    @Override
    public final void release() {
        super.release();
    }

    /**
     * Writes into mVertexBuffer a quad that fills the viewport and keeps the texture's aspect
     * ratio, overflowing on the longer side so that part is cropped. Only an exact ±π/2 rotation
     * swaps the texture sides; any other angle keeps them. Example: a 1280x720 texture in a
     * 360x640 view takes the first branch, dy = (1280/720)·640·(2/360)/2 − 1 ≈ 2.16, so x spans
     * about ±3.16 while y stays ±1.
     */
    private void updateVertexCoords(int textureWidth, int textureHeight, int viewWidth, int viewHeight, float degree) {
        if (degree == (float) Math.PI / 2f || degree == -(float) Math.PI / 2f) { // 旋转了90度，或者270度(-90度)
            // swap
            int tmp = textureWidth;
            textureWidth = textureHeight;
            textureHeight = tmp;
        }
        // Comparing tw/vw with th/vh asks whether the texture is wider than the view; when it is,
        // x is stretched to ±(tw/th)·(vh/vw).
        if (((float) textureWidth / (float) viewWidth) > ((float) textureHeight / (float) viewHeight)) {
            float dy = ((float) textureWidth / (float) textureHeight) * (float) viewHeight;
            float rh = 2.0f / (float) viewWidth;
            dy = rh * dy;
            dy = dy / 2 - 1.0f;
            float[] rt = {-1.0f - dy, -1.0f, 1.0f + dy, -1.0f, -1.0f - dy, 1.0f, 1.0f + dy, 1.0f};
            mVertexBuffer.position(0);
            mVertexBuffer.put(rt);
            return;
        }
        // Taller or equal case: y spans ±(th/tw)·(vw/vh), and equal aspects give dx = 0, exactly
        // ±1. Example: a 720x1280 texture in a 360x360 view gives dx = (1280/720)·(360/360) − 1 ≈
        // 0.78, so y reaches about ±1.78.
        float dx = ((float) textureHeight / (float) textureWidth) * (float) viewWidth;
        float rw = 2.0f / (float) viewHeight;
        dx = rw * dx;
        dx = dx / 2 - 1.0f;
        float[] rt = {-1.0f, -1.0f - dx, 1.0f, -1.0f - dx, -1.0f, 1.0f + dx, 1.0f, 1.0f + dx};
        mVertexBuffer.position(0);
        mVertexBuffer.put(rt);
    }

    @Override
    public final VideoFrame drawFrame(VideoFrame videoFrame) {
        return null;
    }

    /**
     * Returns frameLeft in every case; when the pool yields no pair, nothing is drawn and the
     * frame comes back untouched. fboPair[0] is bound as the framebuffer and fboPair[1] becomes
     * the frame's texture.
     */
    public final VideoFrame drawFrames(VideoFrame frameLeft, VideoFrame frameRight) {
        int[] fboPair = TextureCachePool.getInstance().getTextureId();
        if (fboPair != null) {

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboPair[0]);
            GLES20.glUseProgram(mProgramId);
            // The clear happens once, before both draws, so the second draw keeps the first; any
            // output area that neither viewport covers stays opaque black.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // 绘制左边部分视频
            GLES20.glViewport((int) (frameLeft.xOffset * outputWidth), (int) (frameLeft.yOffset * outputHeight), (int) (frameLeft.widthOffset * outputWidth), (int) (frameLeft.heightOffset * outputHeight));
            // 根据旋转和视口更新顶点坐标
            updateVertexCoords(frameLeft.width, frameLeft.height, (int) (frameLeft.widthOffset * outputWidth), (int) (frameLeft.heightOffset * outputHeight), frameLeft.degree);
            // Both sides share mVertexBuffer, so the left quad must be drawn before the right
            // side's updateVertexCoords overwrites it; position(0) rewinds after put moved the
            // position to the end.
            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);
            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameLeft.textureId);
            GLES20.glUniform1i(vTexture, 0);
            // Rotation reaches the shader only through this uniform; updateVertexCoords swaps the
            // quad's sides but does not rotate it.
            GLES20.glUniform1f(degreeLocation, frameLeft.degree);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // 绘制右边部分视频
            GLES20.glViewport((int) (frameRight.xOffset * outputWidth), (int) (frameRight.yOffset * outputHeight), (int) (frameRight.widthOffset * outputWidth), (int) (frameRight.heightOffset * outputHeight));
            // 根据旋转和视口更新顶点坐标
            updateVertexCoords(frameRight.width, frameRight.height, (int) (frameRight.widthOffset * outputWidth), (int) (frameRight.heightOffset * outputHeight), frameRight.degree);
            // Repeats the left-side sequence with the right frame's quad, texture and rotation.
            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);
            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameRight.textureId);
            GLES20.glUniform1i(vTexture, 0);
            GLES20.glUniform1f(degreeLocation, frameRight.degree);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            //close attribs and bind to zero
            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Blocks until the GPU has finished both draws, before the composite texture is handed
            // on in frameLeft.
            GLES20.glFinish();

            // The composite replaces the left frame's texture; frameRight's fields are not
            // changed, and its image survives only in the composite.
            frameLeft.textureId = fboPair[1];
            frameLeft.embedTextureIds.add(fboPair[1]);

            BBMediaEngine.ContentMode contentMode = BBMediaEngine.ContentMode.ASPECT_FILL;
            // 计算大画框的width和height
            int x1 = (int) (frameLeft.xOffset * outputWidth);
            int y1 = (int) (frameLeft.yOffset * outputHeight);
            int width1 = (int) (frameLeft.widthOffset * outputWidth);
            int height1 = (int) (frameLeft.heightOffset * outputHeight);
            int x2 = (int) (frameRight.xOffset * outputWidth);
            int y2 = (int) (frameRight.yOffset * outputHeight);
            int width2 = (int) (frameRight.widthOffset * outputWidth);
            int height2 = (int) (frameRight.heightOffset * outputHeight);
            int left = Math.min(x1, x2);
            int top = Math.min(y1, y2);
            int right = Math.max(x1 + width1, x2 + width2);
            int bottom = Math.max(y1 + height1, y2 + height2);
            // Padding is the smaller margin on each axis, so the content box is centered and
            // covers both viewports. Example: output 720x1280 with both frames at y 0.25, height
            // 0.5 and width 0.5 side by side gives left 0, top 320, right 720, bottom 960, padding
            // 0 and 320, content 720x640.
            int contentLeftRightPadding = Math.min(left, outputWidth - right);
            int contentTopBottomPadding = Math.min(top, outputHeight - bottom);
            int contentWidth = outputWidth - 2 * contentLeftRightPadding;
            int contentHeight = outputHeight - 2 * contentTopBottomPadding;
            // 计算fittest ratio
            if (contentMode == BBMediaEngine.ContentMode.ASPECT_FIT) {
                float fittestAspectFitRatio = ScaleUtils.findFittestAspectFitRatio(new Point(contentWidth, contentHeight), aspectRatios);
                int encodeWidth = outputWidth;
                int encodeHeight = outputHeight;
                if (fittestAspectFitRatio > (float) encodeWidth / (float) encodeHeight) { // 比画框宽, 需要上下填充
                    encodeHeight = (int) ((float) encodeWidth / fittestAspectFitRatio);
                } else { // 比画框高, 需要左右填充
                    encodeWidth = (int) ((float) encodeHeight * fittestAspectFitRatio);
                }
                if (encodeWidth % 2 != 0) {
                    encodeWidth -= 1;
                }
                if (encodeHeight % 2 != 0) {
                    encodeHeight -= 1;
                }
                frameLeft.encodeWidth = encodeWidth;
                frameLeft.encodeHeight = encodeHeight;
                frameLeft.encodeContentWidth = contentWidth;
                frameLeft.encodeContentHeight = contentHeight;
            } else {
                // ScaleUtils picks a ratio from aspectRatios for the content box. The encode size
                // keeps the full output width when that ratio is wider than the output, and the
                // full height otherwise. Example: ratio 2.0 against 720x1280 (0.5625) gives
                // 720x360.
                float fittestAspectFillRatio = ScaleUtils.findFittestAspectFillRatio(new Point(contentWidth, contentHeight), aspectRatios);
                int encodeWidth = outputWidth;
                int encodeHeight = outputHeight;
                if (fittestAspectFillRatio > (float) encodeWidth / (float) encodeHeight) { // 比画框宽, 需要上下填充
                    encodeHeight = (int) ((float) encodeWidth / fittestAspectFillRatio);
                } else { // 比画框高, 需要左右填充
                    encodeWidth = (int) ((float) encodeHeight * fittestAspectFillRatio);
                }
                // Odd sides are lowered by one so both encode sides are even; for example, a
                // computed 405 becomes 404.
                if (encodeWidth % 2 != 0) {
                    encodeWidth -= 1;
                }
                if (encodeHeight % 2 != 0) {
                    encodeHeight -= 1;
                }
                // Only frameLeft carries the encode and content sizes, as it is the frame
                // drawFrames returns.
                frameLeft.encodeWidth = encodeWidth;
                frameLeft.encodeHeight = encodeHeight;
                frameLeft.encodeContentWidth = contentWidth;
                frameLeft.encodeContentHeight = contentHeight;
            }
        }
        return frameLeft;
    }

}
