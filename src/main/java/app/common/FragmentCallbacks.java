package app.common;

/**
 * fragment 的回调接口
 */
public interface FragmentCallbacks {

    /**
     * 当页面可见时候调用
     */
    void onPageShow();

    /**
     * 当页面隐藏时候调用
     */
    void onPageHide();

    /**
     * 重试时调用
     */
    void onRetry();

    /**
     * 加载更多时调用
     */
    void onLoadMore();

}
