/*
 * Fits each video frame to the display by rewriting the inherited vertex quad so that the frame
 * covers the whole output at its own aspect ratio, with the overflow on one axis lying outside
 * clip space. setParameter records the display size in the inherited output fields. drawFrame
 * rebuilds the quad only when the frame size or output size differs from the sizes cached at the
 * last rebuild, then hands the drawing to the superclass.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.VideoFrame;

public final class AspectFitFilter2 extends ScreenFilter {

    private int lastWidth;
    private int lastHeight;
    private int lastOutputWidth;
    private int lastOutputHeight;

    public AspectFitFilter2(Context c) {
        super(c);
    }

    @Override
    public final void setParameter(String key, Object value) {
        // Only the "display size" key is handled, and other keys or values that are not a BBSize
        // are ignored; a new size makes the next drawFrame rebuild the quad.
        switch (key) {
            case "display size":
                if (value instanceof BBMediaEngine.BBSize) {
                    BBMediaEngine.BBSize size = (BBMediaEngine.BBSize) value;
                    mOutputWidth = size.width;
                    mOutputHeight = size.height;
                }
                break;
        }
    }

    @Override
    public final VideoFrame drawFrame(VideoFrame videoFrame) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        int width = videoFrame.width;
        int height = videoFrame.height;
        // The cached sizes start at zero, so the first frame with nonzero sizes always rebuilds
        // the quad.
        if (width != lastWidth
                || height != lastHeight
                || lastOutputHeight != mOutputHeight
                || lastOutputWidth != mOutputWidth) {

            // scale the frame so that it covers the output, keeping its aspect ratio
            boolean widerThanOutput = width / (float) mOutputWidth > height / (float) mOutputHeight;
            if (widerThanOutput) {
                float scaledWidth = width / (float) height * mOutputHeight;
                // vv is how far the quad reaches past each side in clip units, scaledWidth /
                // outputWidth - 1; for a 1920x1080 frame on a 1080x1920 output, scaledWidth is
                // about 3413 and vv about 2.16, so x runs from about -3.16 to 3.16 and only the
                // middle third shows.
                float vv = 2.0f / mOutputWidth * scaledWidth / 2.0f - 1.0f;
                float mVertexData[] = {
                        -1.0f - vv, -1.0f,
                        1.0f + vv, -1.0f,
                        -1.0f - vv, 1.0f,
                        1.0f + vv, 1.0f,
                };
                mVertexBuffer.position(0);
                mVertexBuffer.put(mVertexData);
            } else {
                float scaledHeight = height / (float) width * mOutputWidth;
                // This mirrors the wide case on the vertical axis: the quad spans the full width,
                // and its height grows to scaledHeight / outputHeight of the screen.
                float uu = 2.0f / mOutputHeight * scaledHeight / 2.0f - 1.0f;
                float mVertexData[] = {
                        -1.0f, -1.0f - uu,
                        1.0f, -1.0f - uu,
                        -1.0f, 1.0f + uu,
                        1.0f, 1.0f + uu,
                };
                mVertexBuffer.position(0);
                mVertexBuffer.put(mVertexData);
            }

            lastHeight = height;
            lastWidth = width;
            lastOutputHeight = mOutputHeight;
            lastOutputWidth = mOutputWidth;
        }
        return super.drawFrame(videoFrame);
    }

}
