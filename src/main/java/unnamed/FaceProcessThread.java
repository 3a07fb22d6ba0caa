/*
 * First GL worker after capture. For frames of data type 1 it runs face beautification, makeup and
 * the face-tracked sticker in that order; each stage writes into a fresh pooled texture and passes
 * its landmarks on to the next stage. onInit creates the three native instances lazily on this
 * thread and replays their stored settings. onDestroy destroys them and clears their flags so that
 * the next onInit creates them again. In LOW memory mode this thread also runs the effect stage,
 * so its init and teardown cover the co-capture and effect holders as well.
 */
package unnamed;

import android.graphics.Point;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.bilibili.mediasdk.api.BBMediaEngine;
import com.bilibili.mediasdk.filter.TextureCachePool;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;
import com.sensetime.stmobile.model.STHumanAction;

import java.util.concurrent.BlockingQueue;

import javax.microedition.khronos.egl.EGLContext;

public final class FaceProcessThread extends FrameRenderPipeline.FrameProcessThread {
    final FrameRenderPipeline pipeline;

    public FaceProcessThread(FrameRenderPipeline frameRenderPipeline, EGLContext eglContext, GlRenderThread.Listener listener, int width, int height, BlockingQueue inputQueue, BlockingQueue outputQueue) {

        super(eglContext, listener, width, height, inputQueue, outputQueue);
        this.pipeline = frameRenderPipeline;
    }

    @Override
    public final void onInit() {
        // The pool is set up first because every face stage in process asks it for its output
        // texture.
        TextureCachePool.getInstance().init("mFaceStep2RendererRunnable", this.width, this.height);

        BeautyEffect beautyEffect = pipeline.faceHolder.first;
        // Beauty setup runs once per init/destroy cycle. initialized is set even when
        // createInstance does not return 0, and in that case the stored parameters are never
        // pushed.
        if (!beautyEffect.initialized) {
            if (beautyEffect.beautifyNative.createInstance() == 0) {
                // Replays all 26 stored beautyParams values, in order, against the native keys, so
                // values chosen before the instance existed take effect now.
                beautyEffect.beautifyNative.setParam(1, beautyEffect.beautyParams[0]);
                beautyEffect.beautifyNative.setParam(3, beautyEffect.beautyParams[1]);
                beautyEffect.beautifyNative.setParam(4, beautyEffect.beautyParams[2]);
                beautyEffect.beautifyNative.setParam(5, beautyEffect.beautyParams[3]);
                beautyEffect.beautifyNative.setParam(6, beautyEffect.beautyParams[4]);
                beautyEffect.beautifyNative.setParam(7, beautyEffect.beautyParams[5]);
                beautyEffect.beautifyNative.setParam(8, beautyEffect.beautyParams[6]);
                beautyEffect.beautifyNative.setParam(9, beautyEffect.beautyParams[7]);
                beautyEffect.beautifyNative.setParam(10, beautyEffect.beautyParams[8]);
                beautyEffect.beautifyNative.setParam(11, beautyEffect.beautyParams[9]);

                beautyEffect.beautifyNative.setParam(20, beautyEffect.beautyParams[10]);
                beautyEffect.beautifyNative.setParam(21, beautyEffect.beautyParams[11]);
                beautyEffect.beautifyNative.setParam(22, beautyEffect.beautyParams[12]);
                beautyEffect.beautifyNative.setParam(23, beautyEffect.beautyParams[13]);
                beautyEffect.beautifyNative.setParam(24, beautyEffect.beautyParams[14]);
                beautyEffect.beautifyNative.setParam(25, beautyEffect.beautyParams[15]);

                beautyEffect.beautifyNative.setParam(26, beautyEffect.beautyParams[16]);
                beautyEffect.beautifyNative.setParam(27, beautyEffect.beautyParams[17]);
                beautyEffect.beautifyNative.setParam(28, beautyEffect.beautyParams[18]);
                beautyEffect.beautifyNative.setParam(29, beautyEffect.beautyParams[19]);

                beautyEffect.beautifyNative.setParam(30, beautyEffect.beautyParams[20]);
                beautyEffect.beautifyNative.setParam(31, beautyEffect.beautyParams[21]);
                beautyEffect.beautifyNative.setParam(32, beautyEffect.beautyParams[22]);
                beautyEffect.beautifyNative.setParam(33, beautyEffect.beautyParams[23]);
                beautyEffect.beautifyNative.setParam(34, beautyEffect.beautyParams[24]);
                beautyEffect.beautifyNative.setParam(35, beautyEffect.beautyParams[25]);
            }
            beautyEffect.initialized = true;
        }

        MakeupState progressSource = pipeline.objectHolder.source;
        // Unlike beauty, loaded is set only when createInstance returns 0. A failed creation is
        // therefore tried again on the next onInit, and process skips makeup until then.
        if (!progressSource.loaded) {
            if (progressSource.makeupNative.createInstance() == 0) {
                if (progressSource.makeupPaths.size() > 0) {
                    // Reapplies each stored makeup path and its strength by key. The callback is
                    // notified only after all of them have been applied.
                    for (int i = 0; i < progressSource.makeupPaths .size(); i++) {
                        int key = progressSource.makeupPaths.keyAt(i);
                        progressSource.setMakeup(key, progressSource.makeupPaths.get(key));
                        progressSource.applyStrength(key, progressSource.strengths.get(key));
                    }
                }
                if (progressSource.callback != null) {
                    progressSource.callback.onUpdate();
                }
                progressSource.loaded = true;
            }
        }

        StickerController stickerController = pipeline.stickerController;
        StickerFilter stickerFilter = stickerController.engine;
        // The sticker engine is created only once a sticker model is set. Avatar loading is posted
        // to workHandler, so this GL thread does not wait for it.
        if (!(stickerFilter.initialized) && stickerFilter.stickerModel != null) {
            stickerFilter.stickerNative.createInstance(stickerFilter.context);
            stickerFilter.stickerNative.getSoundPlay().setPlayControlListener(stickerFilter.controller);

            stickerFilter.workHandler.post(new LoadAvatarStickerTask(stickerFilter));
            stickerFilter.initialized = true;
        }

        // Runs on every init, whether or not the engine was just created.
        stickerController.refresh();

        // In LOW memory mode this thread also runs the effect stage, so it binds the co-capture
        // holder and both effect layers here, as EffectProcessThread.onInit does.
        if (pipeline.memoryMode == BBMediaEngine.MemoryOccupyMode.LOW) {
            pipeline.coCaptureHolder.attachContext(eglContext, width, height);
            pipeline.effectLayer.dispatchStickerSize(width, height);
            pipeline.filterLayer.dispatchFilterSize(width, height);
        }
    }

    @Override
    public final VideoFrame process(VideoFrame videoFrame) {
        VideoFrame output = videoFrame;
        int[] ids;
        // Only frames of data type 1 get the face stages. All other frames go on to the effect
        // stage unchanged.
        if (videoFrame.dataType == 1) {
            BeautyEffect beauty = pipeline.faceHolder.first;
            // A stage runs only when faces were tracked and the pool has a free texture. If
            // getTextureId returns null, the stage is skipped for this frame. ids[1] is the
            // stage's output texture.
            if (videoFrame.humanAction != null && beauty.isReady() && (ids = TextureCachePool.getInstance().getTextureId()) != null) {
                beauty.beautifyNative.processTexture(videoFrame.textureId, videoFrame.width, videoFrame.height, videoFrame.orientation, videoFrame.humanAction, ids[1], beauty.humanAction);
                // glFinish makes the GPU finish writing the output texture before it is swapped
                // into the frame and read by a later stage or another thread.
                GLES20.glFinish();
                    videoFrame.replaceFrameEmbedTexture(ids[1]);
                // Makeup and the sticker then read the landmarks that the beauty step wrote into
                // beauty.humanAction, not the raw detection result.
                videoFrame.humanAction = beauty.humanAction;
            }

            MakeupState selectiveBeautifier = pipeline.objectHolder.source;
            if (videoFrame.humanAction != null && selectiveBeautifier.loaded) {
                if ((ids = TextureCachePool.getInstance().getTextureId()) != null) {
                    selectiveBeautifier.makeupNative.processTexture(videoFrame.textureId, videoFrame.humanAction, videoFrame.orientation, videoFrame.width, videoFrame.height, ids[1]);
                    GLES20.glFinish();
                    videoFrame.replaceFrameEmbedTexture(ids[1]);
                }
            }


            StickerFilter stickerRenderer = pipeline.stickerController.engine;
            // The sticker needs a native instance, a non-empty sticker path, and at least one of
            // animal faces or human action. With neither, the frame is left as it is.
            if (stickerRenderer.stickerNative != null && !TextUtils.isEmpty(stickerRenderer.stickerPath)) {
                 if (videoFrame.animalFace == null && videoFrame.humanAction == null) {
                } else if((ids = TextureCachePool.getInstance().getTextureId()) != null){
                    // The animal faces and the count computed in BasicFrameRenderThread are passed
                    // together, along with the engine's mirrored flag.
                    stickerRenderer.stickerNative.processTextureBoth(videoFrame.textureId, videoFrame.humanAction, videoFrame.orientation, 0, videoFrame.width, videoFrame.height, false, (stickerRenderer.mirrored), videoFrame.animalFace, videoFrame.animalFaceCount, ids[1]);
                    GLES20.glFinish();
                    // PipelineStickerListener toggles modelLoaded on the main thread. While it is
                    // true, the pre-sticker texture is kept in preProcessTextureId and the sticker
                    // output is added to embedTextureIds rather than replacing the frame's
                    // embedded texture.
                    if (stickerRenderer.modelLoaded) {
                        videoFrame.preProcessTextureId = videoFrame.textureId;
                        videoFrame.textureId = ids[1];
                        videoFrame.embedTextureIds.add(videoFrame.textureId);
                    } else {
                        videoFrame.replaceFrameEmbedTexture(ids[1]);
                    }
                }
             }
        }


        // Same steps as EffectProcessThread.process; keep the two in step. output is the same
        // object as the frame modified above.
        if (pipeline.memoryMode == BBMediaEngine.MemoryOccupyMode.LOW) {
            // 画贴纸和滤镜
            VideoFrame previewFrame = pipeline.sticker.drawPreviewFrame(output);
            VideoFrame processed = pipeline.processFrame(previewFrame);

            EffectSdkHolder stickerHandler = pipeline.effectLayer.stickerHandler;
            if (stickerHandler.renderHelper != null && stickerHandler.renderHelper.hasEffects()) {
                processed = stickerHandler.renderHelper.applyEffects(processed);
            }
            EffectManager filterHandler = pipeline.filterLayer.filterHandler;
            if (filterHandler.renderHelper != null && (filterHandler.renderHelper != null ? filterHandler.renderHelper.hasEffects() : false)){
                processed = filterHandler.renderHelper.applyEffects(processed);
            }

            FilterPipeline captureHolder = pipeline.coCaptureHolder;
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

                    processed.textureId = coCaptureFrame.textureId;
                    processed.embedTextureIds.add(processed.textureId);
                    processed.encodeContentWidth = coCaptureFrame.encodeContentWidth;
                    processed.encodeContentHeight = coCaptureFrame.encodeContentHeight;
                    processed.encodeWidth = coCaptureFrame.encodeWidth;
                    processed.encodeHeight = coCaptureFrame.encodeHeight;
                    GlUtil.checkGlError("CoCapture DrawFrame");
                }
            }
            // From here on, output refers to the effect-stage result rather than the
            // face-processed frame.
            output = processed;
        }

        // In HIGH memory mode no effect stage runs here, and the face-processed frame is returned
        // as it is.
        return output;
    }

    @Override
    public final void onDestroy() {
        BeautyEffect beautyEffect = pipeline.faceHolder.first;
        // Each native instance is torn down only if it was created, and its flag is cleared so
        // that the next onInit creates it again. Beauty also gets a fresh STHumanAction so that
        // stale landmarks are not reused.
        if (beautyEffect.initialized) {
            beautyEffect.beautifyNative.destroyBeautify();
            beautyEffect.humanAction = new STHumanAction();
            beautyEffect.initialized = false;
        }

        MakeupState selectiveSrc = pipeline.objectHolder.source;
        if (selectiveSrc.loaded) {
            selectiveSrc.makeupNative.destroyInstance();
            selectiveSrc.loaded = false;
        }

        StickerFilter animalFilter = pipeline.stickerController.engine;
        if (animalFilter.initialized) {
            // The controller is released first, then the avatar model is removed, then the native
            // instance is destroyed.
            animalFilter.controller.release();
            animalFilter.stickerNative.removeAvatarModel();
            animalFilter.stickerNative.destroyInstance();
            animalFilter.initialized = false;
        }

        // Matches the LOW-mode binding done in onInit. In HIGH mode these holders are not touched
        // here.
        if (pipeline.memoryMode == BBMediaEngine.MemoryOccupyMode.LOW) {
             FilterPipeline captureHolder = pipeline.coCaptureHolder;
            captureHolder.restart();
            captureHolder.release();
            pipeline.filterLayer.filterHandler.release();
            pipeline.effectLayer.stickerHandler.release();
        }

        // The pool is reset last, after every stage that took textures from it has been torn down.
        TextureCachePool.getInstance().reset();
    }

}
