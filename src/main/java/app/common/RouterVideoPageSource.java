/*
 * Fetches the videos for one routed video id over the network and emits them as pages.
 * createLoadObservable sends the route id, the router's scheme and the maximum zoom level. It
 * records the first page's svid in lastSvid, and once that is non-zero, later load calls return an
 * empty observable. Refresh is empty and getVideos returns null, so the source keeps no local
 * list.
 */
package app.common;

import android.annotation.SuppressLint;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam;
import com.bilibili.okretro.BiliApiDataCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.List;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;


public class RouterVideoPageSource extends BasePageProvider<InvokerRouterParam> {
    public RouterVideoPageSource(InvokerRouterParam param) {
        super(param);
    }

    /**
     * Zero means nothing has loaded yet. It is set only when a non-empty result arrives, so an
     * empty or failed response leaves the next load free to send the request again.
     */
    long lastSvid = 0;

    @SuppressLint("CheckResult")
    @Override
    Observable<List<BBQPageBean>> createLoadObservable() {
        if (lastSvid != 0) return Observable.empty();

        return Observable.create(new ObservableOnSubscribe<List<BBQPageBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<BBQPageBean>> emitter) throws Exception {
                String scheme = null;
                // A missing router sends a null scheme rather than failing.
                if (param.router != null) {
                    scheme = param.router.scheme;
                }
                VideoUrlDataApiService apiService = ApiServiceFactory.create(VideoUrlDataApiService.class);
                // The request is enqueued asynchronously, so the emitter is finished from this
                // callback and not from subscribe itself.
                apiService.getVideoBySvid(param.routeId, scheme, ZoomLevels.getInstance().getMaxLevel()).enqueue(new BiliApiDataCallback<List<BBQVideoUrlBean.VideoData>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // A disposed emitter means the subscriber has gone, so the error is
                        // dropped instead of delivered.
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    }

                    @Override
                    public void onDataSuccess(List<BBQVideoUrlBean.VideoData> videos) {
                        handleVideos(videos);
                    }

                    private void handleVideos(List<BBQVideoUrlBean.VideoData> videos) {
                        if (!emitter.isDisposed()) {
                            List<BBQPageBean> busVideos = toPages(videos);
                            // An empty result completes without onNext: zero videos produce only
                            // onComplete and leave lastSvid at zero.
                            if(busVideos.size() > 0) {
                                lastSvid = busVideos.get(0).originParam.mSvid;
                                emitter.onNext(busVideos);
                            }
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    Observable<List<BBQPageBean>> createRefreshObservable() {
        return Observable.empty();
    }

    @Override
    public List<BBQPageBean> getVideos() {
        return null;
    }
}
