/*
 * Read-only source over the shared page cache: getVideos returns the pages stored under the
 * param's data key, and load and refresh emit nothing. It therefore shows only what other code has
 * already cached.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;

import java.util.List;
import io.reactivex.Observable;


public class DataListPageSource extends BasePageProvider<InvokerDataListParam> {
    public DataListPageSource(InvokerDataListParam param) {
        super(param);
    }

    @Override
    public List<BBQPageBean> getVideos() {
        // Returns null when the param or its data key is missing.
        if (param == null || TextUtils.isEmpty(param.dataKey))
            return null;
        return FragmentPageCache.getInstance().getPages(param.dataKey);
    }

    @Override
    Observable<List<BBQPageBean>> createLoadObservable() {
        return Observable.empty();
    }

    @Override
    Observable<List<BBQPageBean>> createRefreshObservable() {
        return Observable.empty();
    }
}
