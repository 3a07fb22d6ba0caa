/*
 * Loads recommended videos in one of two modes, chosen each time a load observable is created. If
 * the parameters hold a nonzero `recomTime`, a subscription fetches videos by that value and
 * `recomKey`. Both are then cleared, so later loads fall back to the general recommendation
 * request. That request sends the teens-mode flag, the max zoom level and the account's access
 * token, and it treats an empty result as an error. Refresh emits nothing, and `getVideos` offers
 * no preloaded videos.
 */
package app.common;

import android.annotation.SuppressLint;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.storage.InvokerRecomParam;
import com.bilibili.bbq.parental.TeensModeManager;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.List;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;


public class RecomDataSource extends BasePageProvider<InvokerParam> {
    /**
     * Same object as the constructor argument, cast up front. Passing any other `InvokerParam`
     * subtype throws `ClassCastException` during construction.
     */
    public InvokerRecomParam params;

    public RecomDataSource(InvokerParam context) {
        super(context);
        params = (InvokerRecomParam) context;
    }

    @Override
    @SuppressLint("CheckResult")
    Observable<List<BBQPageBean>> createLoadObservable() {
        // The mode is picked when the observable is created, but the values sent are read later,
        // when it is subscribed.
        if (params.recomTime != 0) {
            return Observable.create(new ObservableOnSubscribe<List<BBQPageBean>>() {
                @Override
                public void subscribe(final ObservableEmitter<List<BBQPageBean>> emitter) throws Exception {
                    ApiServiceFactory.create(VideoUrlDataApiService.class)
                            .getVideoBySvid(params.recomTime, params.recomKey, ZoomLevels.getInstance().getMaxLevel())
                            .enqueue(new ApiCallback<List<BBQVideoUrlBean.VideoData>>() {
                                @Override
                                public void onDataSuccess(List<BBQVideoUrlBean.VideoData> dataList) {
                                    if (!emitter.isDisposed()) {
                                        // The converted list is passed on without the emptiness
                                        // check the other branch applies.
                                        List<BBQPageBean> videos = toPages(dataList);
                                        emitter.onNext(videos);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(t);
                                    }
                                }
                            });
                    // Cleared right after the call is enqueued, before any response. The next load
                    // uses the recommendation branch even if this request fails.
                    params.recomTime = 0;
                    params.recomKey = null;
                }
            });
        } else {
            return Observable.create(new ObservableOnSubscribe<List<BBQPageBean>>() {
                @Override
                public void subscribe(final ObservableEmitter<List<BBQPageBean>> emitter) throws Exception {
                    // Read on each subscription: 1 while teens mode is on, otherwise 0.
                    final int firstFlag = TeensModeManager.getInstance().isTeensEnabled() ? 1 : 0;
                    String accessToken = AccountService.getInstance().getAccessToken();
                    ApiServiceFactory.create(VideoUrlDataApiService.class)
                            .getVideoDetails(5, firstFlag, ZoomLevels.getInstance().getMaxLevel(), accessToken)
                            .enqueue(new ApiCallback<List<BBQVideoUrlBean.VideoData>>() {
                                @Override
                                public void onDataSuccess(List<BBQVideoUrlBean.VideoData> dataList) {
                                    if (!emitter.isDisposed()) {
                                        List<BBQPageBean> videos = toPages(dataList);
                                        // A null or empty conversion becomes a `BiliApiException`,
                                        // so subscribers never receive an empty page from this
                                        // branch.
                                        if (videos == null || videos.size() == 0) {
                                            emitter.onError(new BiliApiException());
                                        } else {
                                            emitter.onNext(videos);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(t);
                                    }
                                }
                            });
                }
            });
        }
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
