/*
 * Pairs an EffectSdkHolder with a sticker listener and forwards a reported width and height to the
 * holder's init.
 */
package unnamed;

import com.bilibili.mediasdk.api.BBCaptureVideoFx;

/**
 * 贴纸回调转换
 */
public final class StickerListenerAdapter {
    public EffectSdkHolder stickerHandler;
    public BBCaptureVideoFx.IMeiSheStickerListener listener;

    public StickerListenerAdapter(EffectSdkHolder stickerHandler) {
        this.stickerHandler = stickerHandler;
    }

    public final void dispatchStickerSize(int width, int height) {
        stickerHandler.init(width, height);
    }
}
