/*
 * Blends a foreground frame with a background frame on the GPU and returns the foreground frame
 * carrying the blended texture. A quad with both textures bound is drawn into a framebuffer taken
 * from the shared texture pool. Encode sizes are then derived from the background frame's aspect
 * ratio and the view size, snapped to one of seven preset ratios. init must run before
 * mergeFrames, because it stores the view size, finds the background sampler uniform and loads the
 * texture coordinates; drawFrame returns its input unchanged.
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

public final class VersaMergeFilter extends AbstractGLFrameBufferFilter {

    private int viewWidth, viewHeight;

    /**
     * Preset width:height ratios, from 2:1 down to 1:2, that ScaleUtils picks from when choosing
     * the encode ratio.
     */
    private List<Point> aspectRatios;

    private int backgroundTextureLocation;

    public VersaMergeFilter(final Context context) {
        super(context, R.raw.versa_merge_vertex, R.raw.versa_merge_frag);
        aspectRatios = new ArrayList<>();
        aspectRatios.add(new Point(2, 1));
        aspectRatios.add(new Point(16, 9));
        aspectRatios.add(new Point(4, 3));
        aspectRatios.add(new Point(1, 1));
        aspectRatios.add(new Point(3, 4));
        aspectRatios.add(new Point(9, 16));
        aspectRatios.add(new Point(1, 2));
    }

    @Override
    public final void init(final int viewWidth, final int viewHeight) {
        super.init(viewWidth, viewHeight);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // This uniform is read after the parent's init, which has to have built mProgramId first.
        this.backgroundTextureLocation = GLES20.glGetUniformLocation(mProgramId, "vBackgroundTexture");

        // Overwrites the parent's texture coordinates with four corners in triangle-strip order,
        // matching the four vertices drawn in mergeFrames.
        mTextureBuffer.clear();
        mTextureBuffer.position(0);
        mTextureBuffer.put(new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        });
    }

    @Override
    public final void release() {
        super.release();
    }

    public final VideoFrame mergeFrames(final VideoFrame fgFrame, final VideoFrame bgFrame, final boolean recycleBg) {
        // The pool hands out a pair: index 0 is bound as the framebuffer and index 1 becomes the
        // output texture. If the pool returns null, nothing is drawn, but the encode sizes below
        // are still set.
        int[] cacheText = TextureCachePool.getInstance().getTextureId();
        if (cacheText != null) {
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cacheText[0]);

            GLES20.glUseProgram(mProgramId);
            mVertexBuffer.position(0);
            GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(vPosition);

            mTextureBuffer.position(0);
            GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
            GLES20.glEnableVertexAttribArray(vCoord);

            // Foreground goes on unit 0 through the inherited vTexture sampler and background on
            // unit 1; each unit index must match the value given to its sampler uniform.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fgFrame.textureId);
            GLES20.glUniform1i(vTexture, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgFrame.textureId);
            GLES20.glUniform1i(backgroundTextureLocation, 1);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(vCoord);
            // Unbinding both units keeps this frame's textures from leaking into the next filter's
            // draw.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Blocks until drawing is done, so the output texture is complete before the frame is
            // handed on.
            GLES20.glFinish();

            fgFrame.replaceFrameEmbedTexture(cacheText[1]);

            // Once recycled, the background texture belongs to the pool again, so the caller must
            // not reuse bgFrame's texture.
            if (recycleBg) {
                bgFrame.embedTextureIds.remove(bgFrame.textureId);
                TextureCachePool.getInstance().giveBackTextureId(bgFrame.textureId);
            }
        }

        //calculate encode w、h for next container
        final int videoWidth = bgFrame.width;
        final int videoHeight = bgFrame.height;
        //original video aspect ratio
        final float videoAspectRatio = (videoWidth * 1.0f) / (videoHeight * 1.0f);
        final BBMediaEngine.ContentMode contentMode = BBMediaEngine.ContentMode.ASPECT_FILL;
        int contentWidth = viewWidth;
        // For example, a 1000x500 background in a 1080x1920 view gives ratio 2.0, so the content
        // size is 1080x540.
        int contentHeight = Math.round(contentWidth / videoAspectRatio);

        if (contentMode == BBMediaEngine.ContentMode.ASPECT_FIT) {
            //scale video frame in screen, for center display, so found its fittest aspect ratio
            final float fittestRatio = ScaleUtils.findFittestAspectFitRatio(new Point(contentWidth, contentHeight), aspectRatios);
            int raw_w = 0, raw_h = 0;
            // A chosen ratio wider than the view is limited by width: if it is 2.0 against
            // 1080/1920 = 0.5625, this gives 1080x540.
            if (fittestRatio > viewWidth * 1.0f / viewHeight * 1.0f) { //adjust by raw width
                raw_w = viewWidth;
                raw_h = (int) (raw_w / fittestRatio);
            } else { //adjust by raw height
                raw_h = viewHeight;
                raw_w = (int) (raw_h * fittestRatio);
            }
            // Odd sizes are trimmed to even. For example, 1080 divided by 16/9 is about 607.5,
            // which truncates to 607 and becomes 606.
            if (raw_w % 2 != 0) raw_w -= 1;
            if (raw_h % 2 != 0) raw_h -= 1;

            fgFrame.encodeWidth = raw_w;
            fgFrame.encodeHeight = raw_h;
            fgFrame.encodeContentWidth = contentWidth;
            fgFrame.encodeContentHeight = contentHeight;
        } else {
            //scale video frame in screen, for fill screen display, so found its fittest aspect ratio
            final float fittestRatio = ScaleUtils.findFittestAspectFillRatio(new Point(contentWidth, contentHeight), aspectRatios);
            int raw_w = 0, raw_h = 0;
            // Same sizing as the fit branch, but the ratio comes from the fill search.
            if (fittestRatio > viewWidth * 1.0f / viewHeight * 1.0f) { //adjust by raw width
                raw_w = viewWidth;
                raw_h = (int) (raw_w / fittestRatio);
            } else { //adjust by raw height
                raw_h = viewHeight;
                raw_w = (int) (raw_h * fittestRatio);
            }
            if (raw_w % 2 != 0) raw_w -= 1;
            if (raw_h % 2 != 0) raw_h -= 1;

            fgFrame.encodeWidth = raw_w;
            fgFrame.encodeHeight = raw_h;
            fgFrame.encodeContentWidth = contentWidth;
            fgFrame.encodeContentHeight = contentHeight;
        }

        return fgFrame;
    }

    @Override
    public final VideoFrame drawFrame(final VideoFrame src) {
        // Passes the frame through untouched, because merging takes two inputs and is done only by
        // mergeFrames.
        return src;
    }
}
