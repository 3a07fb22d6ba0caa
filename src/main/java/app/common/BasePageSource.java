/*
 * Builds a fixed playlist of up to three pages from the param's previous, current and next
 * entries, in that order, skipping any that are null. Loading and refreshing emit nothing, so the
 * list holds only what the param carries.
 */
package app.common;

import android.annotation.SuppressLint;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerBaseParam;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;


public class BasePageSource extends BasePageProvider<InvokerBaseParam> {

    public BasePageSource(InvokerBaseParam param) {
        super(param);
    }

    @Override
    public List<BBQPageBean> getVideos() {
        List<BBQPageBean> pageBeans = new ArrayList<>();

        // A null param yields an empty list rather than null, unlike the data-list sources.
        if (param == null) return pageBeans;

        if (param.previous != null) {
            pageBeans.add(param.previous);
        }

        if (param.current != null) {
            pageBeans.add(param.current);
        }

        if (param.next != null) {
            pageBeans.add(param.next);
        }
        return pageBeans;
    }

    @SuppressLint("CheckResult")
    @Override
    Observable<List<BBQPageBean>> createLoadObservable() {
        // An empty observable completes at once with no pages.
        return Observable.empty();
    }

    @Override
    Observable<List<BBQPageBean>> createRefreshObservable() {
        return Observable.empty();
    }
}
