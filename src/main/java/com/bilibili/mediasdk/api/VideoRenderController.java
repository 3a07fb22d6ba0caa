/*
 * Lets SDK users control the frame render pipeline. Built-in effects are built from the pipeline's
 * own components, and custom renderers are added to or removed from its renderer list.
 * Processing-type changes are forwarded to the media engine.
 */
package com.bilibili.mediasdk.api;

import com.bilibili.mediasdk.BBEffectCaptureVideoFx;

import unnamed.EffectParamFilter;
import unnamed.FrameRenderPipeline;
import unnamed.MediaEngineImpl;
import unnamed.StickerFx;

public class VideoRenderController {

    /**
     * All three are set once by the package-private constructor and have no setters.
     */
    private ARFaceContext         ARFaceContext;
    private FrameRenderPipeline frameProcessor;
    private MediaEngineImpl                 mediaEngine;

    VideoRenderController(FrameRenderPipeline frameProcessor,
                          ARFaceContext context, MediaEngineImpl engineImpl) {
        this.frameProcessor = frameProcessor;
        this.ARFaceContext = context;
        this.mediaEngine = engineImpl;
    }

    /**
     * 预定义的特效类型
     */
    public static final int CAPTURE_VIDEOFX_TYPE_FACEFILTER = 0;
    public static final int CAPUTER_VIDEOFX_TYPE_MEISHESTICKER = 1;
    public static final int CAPTURE_VIDEOFX_TYPE_EFFECTFILTER = 2;

    /**
     * 附加内置的特效，类型未知时返回 null
     */
    public BBCaptureVideoFx appendBuiltinCaptureVideoFx(int type) {
        // Each call builds a new effect object over the pipeline's existing components, and
        // nothing is added to the renderer list here. For example, type 1 wraps
        // frameProcessor.effectLayer in a StickerFx, while 3 or any other unlisted value returns
        // null.
        switch (type) {
            case CAPTURE_VIDEOFX_TYPE_FACEFILTER:
                return new EffectParamFilter(frameProcessor.faceHolder, frameProcessor.objectHolder,
                        frameProcessor.stickerController, frameProcessor.stickerHolder, mediaEngine);
            case CAPUTER_VIDEOFX_TYPE_MEISHESTICKER:
                return new StickerFx(frameProcessor.effectLayer);
            case CAPTURE_VIDEOFX_TYPE_EFFECTFILTER: {
                return new BBEffectCaptureVideoFx(frameProcessor.filterLayer);
            }
            default:
                return null;
        }
    }

    /**
     * 获取 ARFaceContext 对象
     */
    public ARFaceContext getARFaceContext() {
        return ARFaceContext;
    }

    /**
     * 附加用户自定义处理的特效
     */
    public BBCaptureVideoFx appendCustomCaptureVideoFx(BBCustomVideoFx.Renderer cusFx) {
        BBCustomVideoFx customVideoFx = new BBCustomVideoFx(cusFx);

        // The renderer is appended before its resources are preloaded. Removal takes the renderer,
        // not the returned wrapper, so callers must keep it to pass to removeCustomCaptureVideoFx.
        frameProcessor.addRenderer(cusFx);
        cusFx.onPreloadResources();

        return customVideoFx;
    }

    /**
     * 在指定位置插入用户自定义处理的特效
     */
    public BBCaptureVideoFx insertCustomCaptureVideoFx(int index, BBCustomVideoFx.Renderer cusFx) {
        BBCustomVideoFx customVideoFx = new BBCustomVideoFx(cusFx);

        // Same as appending, but the renderer is placed at index in the pipeline's list.
        frameProcessor.addRenderer(index, cusFx);
        cusFx.onPreloadResources();

        return customVideoFx;
    }

    /**
     * 移除用户自定义处理的特效
     */
    public void removeCustomCaptureVideoFx(BBCustomVideoFx.Renderer cusFx) {
        frameProcessor.removeRenderer(cusFx);
    }

    public void shiftRenderProcessType(BBMediaEngine.ProcessType renderType) {
        // Forwarded to the engine, not to the pipeline.
        mediaEngine.setProcessType(renderType);
    }
}
