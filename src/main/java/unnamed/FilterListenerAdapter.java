package unnamed;

import com.bilibili.mediasdk.api.BBCaptureVideoFx;

/**
 * 滤镜回调转换
 */
public final class FilterListenerAdapter {
    public FilterTarget filterHandler;
    public BBCaptureVideoFx.IMeiSheFilterListener listener;

    public FilterListenerAdapter(FilterTarget filterHandler) {
        this.filterHandler = filterHandler;
    }

    /**
     * Forwards the filter size unchanged to filterHandler.
     */
    public final void dispatchFilterSize(int width, int height) {
        filterHandler.onSizeChanged(width, height);
    }
}
