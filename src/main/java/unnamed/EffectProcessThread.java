/*
 * Second-stage GL worker that takes a captured frame and applies, in order, the preview sticker,
 * the client renderers, sticker and filter effects, and then the two-region co-capture composite.
 * onInit must run on this thread before process, because it binds the texture pool, the co-capture
 * holder and both effect layers to this thread's EGL context and frame size. onDestroy releases
 * the same holders. All of this state lives on the shared pipeline, and FaceProcessThread drives
 * the same holders when memory mode is LOW.
 */
package unnamed;

import android.graphics.Point;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;

import java.util.concurrent.BlockingQueue;

import javax.microedition.khronos.egl.EGLContext;

public final class EffectProcessThread extends FrameRenderPipeline.FrameProcessThread {
    final FrameRenderPipeline pipeline;

    public EffectProcessThread(FrameRenderPipeline frameRenderPipeline, EGLContext eglContext, GlRenderThread.Listener listener, int width, int height, BlockingQueue inputQueue, BlockingQueue outputQueue) {

        super(eglContext, listener, width, height, inputQueue, outputQueue);
        this.pipeline = frameRenderPipeline;
    }

    @Override
    public final void onInit() {
        // Sets up the texture pool under this thread's label, at this thread's frame size, before
        // any stage can ask it for a texture.
        TextureCachePool.getInstance().init("mEffectRendererRunnable", this.width, this.height);
        this.pipeline.coCaptureHolder.attachContext(eglContext, this.width, this.height);

        pipeline.effectLayer.dispatchStickerSize(width, height);
        pipeline.filterLayer.dispatchFilterSize(width, height);
    }

    @Override
    public final VideoFrame process(VideoFrame videoFrame) {
        // Each step takes the frame returned by the step before it, so changing the order of these
        // calls changes which effects see the output of which others.
        VideoFrame previewFrame = this.pipeline.sticker.drawPreviewFrame(videoFrame);

        VideoFrame processed = this.pipeline.processFrame(previewFrame);

        EffectSdkHolder stickerHandler = this.pipeline.effectLayer.stickerHandler;
        // Each helper is optional. If a helper is absent or reports no effects, the frame passes
        // through unchanged.
        if (stickerHandler.renderHelper != null && stickerHandler.renderHelper.hasEffects()) {
            processed = stickerHandler.renderHelper.applyEffects(processed);
        }
        EffectManager filterHandler = this.pipeline.filterLayer.filterHandler;
        if (filterHandler.renderHelper != null && (filterHandler.renderHelper != null ? filterHandler.renderHelper.hasEffects() : false)) {
            processed = filterHandler.renderHelper.applyEffects(processed);
        }

        FilterPipeline captureHolder = this.pipeline.coCaptureHolder;
        // FrameRenderPipeline.start sets dirty. The view-mapped rectangles are computed only while
        // detectedRects is empty, so they are cached across frames. activeRects must hold at least
        // two entries, or get(1) throws.
        if (captureHolder.dirty) {
            if (captureHolder.detectedRects.isEmpty()) {
                BBMediaEngine.CoCaptureRect rect1 = captureHolder.activeRects.get(0);
                BBMediaEngine.CoCaptureRect rect2 = captureHolder.activeRects.get(1);
                BBMediaEngine.BBRectF rectF1 = captureHolder.mapRectToView(rect1.rectF);
                BBMediaEngine.BBRectF rectF2 = captureHolder.mapRectToView(rect2.rectF);
                captureHolder.detectedRects.add(rectF1);
                captureHolder.detectedRects.add(rectF2);
            }
            if (captureHolder.enabled) {
                BBMediaEngine.CoCaptureRect rect1 = captureHolder.activeRects.get(0);
                BBMediaEngine.CoCaptureRect rect2 = captureHolder.activeRects.get(1);
                BBMediaEngine.BBRectF rectF1 = captureHolder.detectedRects.get(0);
                BBMediaEngine.BBRectF rectF2 = captureHolder.detectedRects.get(1);

                // Each region gets its own clone so that its offsets, size, texture and rotation
                // can differ. A content type of 0 draws this frame's texture; any other value
                // draws the id held in sessionId.
                VideoFrame cloneFrame1 = processed.clone();
                cloneFrame1.xOffset = rectF1.x;
                cloneFrame1.yOffset = rectF1.y;
                cloneFrame1.widthOffset = rectF1.width;
                cloneFrame1.heightOffset = rectF1.height;
                cloneFrame1.textureId = rect1.contentType == 0 ? processed.textureId : captureHolder.sessionId;
                cloneFrame1.degree = FilterPipeline.rotationToRadians(rect1.rotation);

                VideoFrame cloneFrame2 = processed.clone();
                cloneFrame2.xOffset = rectF2.x;
                cloneFrame2.yOffset = rectF2.y;
                cloneFrame2.widthOffset = rectF2.width;
                cloneFrame2.heightOffset = rectF2.height;
                cloneFrame2.textureId = rect2.contentType == 0 ? processed.textureId : captureHolder.sessionId;
                cloneFrame2.degree = FilterPipeline.rotationToRadians(rect2.rotation);

                // Only rect1 is tested. If its content type is 0, clone 1 keeps the frame size and
                // clone 2 takes the view size; otherwise the roles swap. previewTextureId records
                // the frame-sized clone's texture, and FrameRenderPipeline.drawFrame shows that
                // texture in place of the composite while usePreview is off.
                if (rect1.contentType == 0) {
                    cloneFrame1.width = processed.width;
                    cloneFrame1.height = processed.height;
                    Point viewSize = captureHolder.mediaSession.getViewSize();
                    cloneFrame2.width = viewSize.x;
                    cloneFrame2.height = viewSize.y;
                    processed.previewTextureId = cloneFrame1.textureId;
                } else {
                    cloneFrame2.width = processed.width;
                    cloneFrame2.height = processed.height;
                    Point viewSize = captureHolder.mediaSession.getViewSize();
                    cloneFrame1.width = viewSize.x;
                    cloneFrame1.height = viewSize.y;
                    processed.previewTextureId = cloneFrame2.textureId;
                }

                VideoFrame coCaptureFrame = captureHolder.renderer.drawFrames(cloneFrame1, cloneFrame2);

                // The composite replaces the output texture and is recorded in embedTextureIds,
                // together with the encode sizes the co-capture renderer reports.
                processed.textureId = coCaptureFrame.textureId;
                processed.embedTextureIds.add(processed.textureId);
                processed.encodeContentWidth = coCaptureFrame.encodeContentWidth;
                processed.encodeContentHeight = coCaptureFrame.encodeContentHeight;
                processed.encodeWidth = coCaptureFrame.encodeWidth;
                processed.encodeHeight = coCaptureFrame.encodeHeight;
                GlUtil.checkGlError("CoCapture DrawFrame");
            }
        }

        return processed;
    }

    @Override
    public final void onDestroy() {
        // Co-capture is restarted before it is released. The texture pool is reset only after all
        // three holders have been released.
        pipeline.coCaptureHolder.restart();
        pipeline.coCaptureHolder.release();
        pipeline.filterLayer.filterHandler.release();
        pipeline.effectLayer.stickerHandler.release();
        TextureCachePool.getInstance().reset();
    }


}
