/*
 * Adapts the shared static `FollowFeedLoader` to the page-provider shape. Each subscription to the
 * load observable asks the loader for its next page and emits only the videos of that page.
 * `getVideos` returns every video the loader has accumulated since its last refresh. All instances
 * share the loader's single cursor and card list, so loads from different instances advance the
 * same position. The refresh observable emits nothing.
 */
package app.common;

import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerFeedParam;

import java.util.Collections;
import java.util.List;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;


public class FeedSource extends BasePageProvider<InvokerFeedParam> {
    public FeedSource(InvokerFeedParam param) {
        super(param);
    }

    @Override
    Observable<List<BBQPageBean>> createLoadObservable() {
        return Observable.create(new ObservableOnSubscribe<List<BBQPageBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<BBQPageBean>> emitter) {
                // `loadNext` continues from the loader's shared cursor. Listeners registered on
                // the loader are also told about this same page.
                FollowFeedLoader.loadNext(new FollowFeedLoader.PageListener() {
                    @Override
                    public void onPage(boolean refresh, boolean notify, BBQFollowPageBean page) {
                        if (!emitter.isDisposed()) {
                            List<BBQPageBean> videos = Collections.emptyList();
                            if (page != null && page.list != null) {
                                // Only this page's cards are flattened; a page without a list is
                                // emitted as an empty list.
                                videos = FollowFeedLoader.flattenVideos(page.list);
                            }
                            emitter.onNext(videos);
                        }
                    }

                    @Override
                    public void onPageError(boolean notify, Throwable e) {
                        // This also receives the loader's end-of-feed error, which it raises
                        // without making a request once no more pages remain.
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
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
        return FollowFeedLoader.getVideos();
    }
}
