/*
 * Holds an EffectManager and a filter listener, and forwards a reported width and height to the
 * manager's init.
 */
package unnamed;

import com.bilibili.mediasdk.api.BBCaptureVideoFx;

/**
 * 滤镜回调转换
 */
public final class FilterListenerAdapter {
    public EffectManager filterHandler;
    public BBCaptureVideoFx.IMeiSheFilterListener listener;

    public FilterListenerAdapter(EffectManager filterHandler) {
        this.filterHandler = filterHandler;
    }

    public final void dispatchFilterSize(int width, int height) {
        filterHandler.init(width, height);
    }
}
