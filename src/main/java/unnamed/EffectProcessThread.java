package unnamed;

import android.graphics.Point;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;

import java.util.concurrent.BlockingQueue;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Effect stage: preview sticker, custom renderers, sticker and filter handlers, then a two-rect
 * co-capture composite. FaceProcessThread repeats these steps in LOW memory mode.
 */
public final class EffectProcessThread extends FrameRenderPipeline.FrameProcessThread {
    final FrameRenderPipeline pipeline;

    public EffectProcessThread(FrameRenderPipeline frameRenderPipeline, EGLContext eglContext, GlRenderThread.Listener listener, int width, int height, BlockingQueue inputQueue, BlockingQueue outputQueue) {

        super(eglContext, listener, width, height, inputQueue, outputQueue);
        this.pipeline = frameRenderPipeline;
    }

    @Override
    public final void onInit() {
        TextureCachePool.getInstance().init("mEffectRendererRunnable", this.width, this.height);
        // Co-capture and the sticker and filter layers are sized to this thread's surface and use
        // its GL context.
        this.pipeline.coCaptureHolder.attachContext(eglContext, this.width, this.height);

        pipeline.effectLayer.dispatchStickerSize(width, height);
        pipeline.filterLayer.dispatchFilterSize(width, height);
    }

    @Override
    public final VideoFrame process(VideoFrame videoFrame) {
        // Order matters: each step draws on the previous step's texture.
        VideoFrame videoFrame2 = this.pipeline.sticker.drawPreviewFrame(videoFrame);

        VideoFrame process = this.pipeline.processFrame(videoFrame2);

        EffectSdkHolder stickerListenerAdapter = this.pipeline.effectLayer.stickerHandler;
        if (stickerListenerAdapter.renderHelper != null && stickerListenerAdapter.renderHelper.hasEffects()) {
            process = stickerListenerAdapter.renderHelper.applyEffects(process);
        }
        EffectManager replaceStickerFilter = this.pipeline.filterLayer.filterHandler;
        if (replaceStickerFilter.renderHelper != null && (replaceStickerFilter.renderHelper != null ? replaceStickerFilter.renderHelper.hasEffects() : false)) {
            process = replaceStickerFilter.renderHelper.applyEffects(process);
        }

        FilterPipeline captureHolder = this.pipeline.coCaptureHolder;
        if (captureHolder.dirty) {
            // View rects are computed once from the first two active rects; at least two must
            // exist.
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

                VideoFrame cloneFrame1 = process.clone();
                cloneFrame1.xOffset = rectF1.x;
                cloneFrame1.yOffset = rectF1.y;
                cloneFrame1.widthOffset = rectF1.width;
                cloneFrame1.heightOffset = rectF1.height;
                // Content type 0 shows the processed camera texture; any other type shows the
                // session texture.
                cloneFrame1.textureId = rect1.contentType == 0 ? process.textureId : captureHolder.sessionId;
                cloneFrame1.degree = FilterPipeline.rotationToRadians(rect1.rotation);

                VideoFrame cloneFrame2 = process.clone();
                cloneFrame2.xOffset = rectF2.x;
                cloneFrame2.yOffset = rectF2.y;
                cloneFrame2.widthOffset = rectF2.width;
                cloneFrame2.heightOffset = rectF2.height;
                cloneFrame2.textureId = rect2.contentType == 0 ? process.textureId : captureHolder.sessionId;
                cloneFrame2.degree = FilterPipeline.rotationToRadians(rect2.rotation);

                // The camera half gets the frame size and the other half the view size.
                // previewTextureId keeps the camera half for drawFrame.
                if (rect1.contentType == 0) {
                    cloneFrame1.width = process.width;
                    cloneFrame1.height = process.height;
                    Point viewSize = captureHolder.mediaSession.getViewSize();
                    cloneFrame2.width = viewSize.x;
                    cloneFrame2.height = viewSize.y;
                    process.previewTextureId = cloneFrame1.textureId;
                } else {
                    cloneFrame2.width = process.width;
                    cloneFrame2.height = process.height;
                    Point viewSize = captureHolder.mediaSession.getViewSize();
                    cloneFrame1.width = viewSize.x;
                    cloneFrame1.height = viewSize.y;
                    process.previewTextureId = cloneFrame2.textureId;
                }

                VideoFrame coCaptureFrame = captureHolder.renderer.drawFrames(cloneFrame1, cloneFrame2);

                // The composite texture and its encode sizes replace the frame's own.
                process.textureId = coCaptureFrame.textureId;
                process.embedTextureIds.add(process.textureId);
                process.encodeContentWidth = coCaptureFrame.encodeContentWidth;
                process.encodeContentHeight = coCaptureFrame.encodeContentHeight;
                process.encodeWidth = coCaptureFrame.encodeWidth;
                process.encodeHeight = coCaptureFrame.encodeHeight;
                GlUtil.checkGlError("CoCapture DrawFrame");
            }
        }

        return process;
    }

    @Override
    public final void onDestroy() {
        // The holder is restarted before it is released.
        pipeline.coCaptureHolder.restart();
        pipeline.coCaptureHolder.release();
        pipeline.filterLayer.filterHandler.release();
        pipeline.effectLayer.stickerHandler.release();
        TextureCachePool.getInstance().reset();
    }


}
