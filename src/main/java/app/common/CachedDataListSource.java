/*
 * Abstract source that reads its pages from the shared page cache under the param's data key. It
 * wraps loadNext so that each batch a subclass produces through loadFromSource is appended to that
 * cache before the caller's callback sees it. The observable-based load and refresh paths emit
 * nothing.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;

import java.util.List;
import io.reactivex.Observable;


public abstract class CachedDataListSource extends BasePageProvider<InvokerDataListParam> {
    public CachedDataListSource(InvokerDataListParam param) {
        super(param);
    }

    @Override
    public List<BBQPageBean> getVideos() {
        // Returns null, not an empty list, when there is no param or the data key is null or
        // empty.
        if (param == null || TextUtils.isEmpty(param.dataKey))
            return null;
        return FragmentPageCache.getInstance().getPages(param.dataKey);
    }

    /**
     * 先通过 loadFromSource 加载数据，再写入缓存
     */
    @Override
    public void loadNext(final FeedDataSource.SuccessCallback successCallback, FeedDataSource.ErrorCallback errorCallback) {
        loadFromSource(new FeedDataSource.SuccessCallback() {
            @Override
            public void onSuccess(List<BBQPageBean> beans) {
                // Null beans or a missing key skip the cache write, but the result is still passed
                // on to the caller below.
                if (param != null && !TextUtils.isEmpty(param.dataKey) && beans != null) {
                    FragmentPageCache.getInstance().addPages(param.dataKey, beans);
                }

                // The error callback is handed straight to loadFromSource, so failures bypass the
                // cache entirely.
                if (successCallback != null) {
                    successCallback.onSuccess(beans);
                }
            }
        }, errorCallback);
    }

    @Override
    Observable<List<BBQPageBean>> createRefreshObservable() {
        return Observable.empty();
    }

    @Override
    Observable<List<BBQPageBean>> createLoadObservable() {
        return Observable.empty();
    }

    public abstract void loadFromSource(FeedDataSource.SuccessCallback successCallback, FeedDataSource.ErrorCallback errorCallback);
}
