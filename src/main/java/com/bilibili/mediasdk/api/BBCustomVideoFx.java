package com.bilibili.mediasdk.api;

import com.bilibili.mediasdk.filter.VideoFrame;

/**
 * A capture effect whose drawing the app does itself: its Renderer runs on the pipeline's GL
 * thread with the frame's texture in and the texture it drew out.
 */
public class BBCustomVideoFx extends BBCaptureVideoFx {

    public interface Renderer {
        /** Loads what the effect needs before it runs; called on the caller's thread. */
        void onPreloadResources();

        /** Called on the GL thread before the first onRender. */
        void onInit();

        /** Draws context.inputVideoFrame into a texture and puts it in context.outputVideoFrame.texId. */
        void onRender(RenderContext context);

        /** Called on the GL thread once the effect is removed. */
        void onCleanup();
    }

    /** One frame as a renderer sees it. */
    public static class BBVideoFrameInfo {
        public int texId;
        public int width;
        public int height;
        public long timeStamp;

        public BBVideoFrameInfo(VideoFrame frame) {
            texId = frame.textureId;
            width = frame.width;
            height = frame.height;
            timeStamp = frame.timeStamp;
        }
    }

    public static class RenderContext {
        public BBVideoFrameInfo inputVideoFrame;
        public BBVideoFrameInfo outputVideoFrame;
    }

    private final Renderer renderer;

    public BBCustomVideoFx(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
