/*
 * Pages through an experimental follow feed with a server-issued cursor. Each subscription to the
 * load observable sends one request built from `mark` and the current max zoom level. It stores
 * the returned cursor and more-pages flag, then emits that page's videos. Once the server reports
 * no more pages, loads fail at once until `setRefreshing(true)` resets the cursor. `getVideos` can
 * seed the cursor from a page carried in the invoker parameter, so the first load continues after
 * those videos. The refresh observable emits nothing.
 */
package app.common;

import android.annotation.SuppressLint;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.net.FollowPageApiService;
import com.bilibili.bbq.jplayer.storage.InvokerNewFeedParam;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.List;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;


public class FeedExpDataSource extends BasePageProvider<InvokerParam> {
    /**
     * Cursor returned with each page and sent back on the next request. It starts as null, and
     * `setRefreshing(true)` resets it to an empty string.
     */
    private String mark;
    /**
     * Starts true and takes each page's `hasMore`. While false, a load errors out without a
     * network call.
     */
    private boolean hasMore = true;

    public FeedExpDataSource(InvokerParam context) {
        super(context);
    }

    @Override
    Observable<List<BBQPageBean>> createRefreshObservable() {
        return Observable.empty();
    }

    @Override
    @SuppressLint("CheckResult")
    Observable<List<BBQPageBean>> createLoadObservable() {
        return Observable.create(new ObservableOnSubscribe<List<BBQPageBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<BBQPageBean>> emitter) {
                // End of feed is reported as a `BiliApiException` error instead of an empty
                // emission, so subscribers see it through their error path.
                if (!hasMore) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new BiliApiException());
                    }
                    return;
                }

                // The request is built inside `subscribe`, so it reads `mark` as it stands when
                // subscribed, not when the observable was created.
                ApiServiceFactory.create(FollowPageApiService.class)
                        .getFollowPageExp(mark, ZoomLevels.getInstance().getMaxLevel())
                        .enqueue(new ApiCallback<BBQFollowPageExpBean>() {
                            @Override
                            public void onDataSuccess(BBQFollowPageExpBean page) {
                                if (!emitter.isDisposed()) {
                                    if (page == null) {
                                        emitter.onError(new BiliApiException());
                                        return;
                                    }
                                    // The cursor and flag are updated before conversion, so a page
                                    // whose list converts to null still moves the cursor forward
                                    // even though the load errors.
                                    mark = page.mark;
                                    hasMore = page.hasMore;
                                    List<BBQPageBean> videos = toPages(page.list);
                                    if (videos == null) {
                                        emitter.onError(new BiliApiException());
                                        return;
                                    }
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
            }
        });
    }

    @Override
    public void setRefreshing(boolean refereshing) {
        // Only a `true` call resets paging; `false` leaves the current cursor and flag as they
        // are.
        if (refereshing) {
            mark = "";
            hasMore = true;
        }
    }

    @Override
    public List<BBQPageBean> getVideos() {
        // Only an `InvokerNewFeedParam` carrying a non-null `pageExp` yields videos. Its cursor
        // and flag are adopted so the next load fetches the page after it. Any other case returns
        // null.
        if (param instanceof InvokerNewFeedParam) {
            BBQFollowPageExpBean page = ((InvokerNewFeedParam)param).pageExp;
            if (page != null) {
                mark = page.mark;
                hasMore = page.hasMore;
                return toPages(page.list);
            }
        }
        return null;
    }
}
