/*
 * Declares a paged video feed that loads its next page asynchronously, reports the result through
 * success or error callbacks, exposes its current videos and can be switched into refresh mode.
 */
package app.common;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;

import java.util.List;

public interface FeedDataSource {
    void setCallback(FeedDataSource.SuccessCallback callback);

    void loadNext(final SuccessCallback callback, final ErrorCallback errorCallback);

    List<BBQPageBean> getVideos();

    void setRefreshing(boolean refreshing);

    void refresh();

    interface ErrorCallback {
        void onError(Throwable error);
    }

    interface SuccessCallback {
        void onSuccess(List<BBQPageBean> videos);
    }
}
