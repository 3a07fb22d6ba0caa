/*
 * Supplies pages for the base provider by paging through a video list with the cursor held in its
 * InvokerCursorParam. The load observable asks VideoListLoader for the next page and the refresh
 * observable asks it for the previous one, and each converts the response with the base class's
 * convertToPages. Until a request is made, getVideos gives the videos already carried by the
 * param.
 */
package app.common;

import android.annotation.SuppressLint;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.FollowVideoPageBean;
import com.bilibili.bbq.jplayer.net.VideoListLoader;
import com.bilibili.bbq.jplayer.storage.InvokerCursorParam;
import app.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

public class CursorPageProvider<T extends InvokerCursorParam> extends BasePageProvider<InvokerCursorParam> {
    /**
     * Shared by both observables; each subscription issues one request through it.
     */
    VideoListLoader pageApi = new VideoListLoader();


    public CursorPageProvider(InvokerCursorParam param) {
        super(param);
    }

    /**
     * Returns up to three videos in the order previous, current, next, skipping any that are null;
     * a null param gives an empty list.
     */
    @Override
    public List<BBQPageBean> getVideos() {
        List<BBQPageBean> videos = new ArrayList<>();
        if (param != null) {
            if (param.previous != null) {
                videos.add(param.previous);
            }
            if (param.current != null) {
                videos.add(param.current);
            }
            if (param.next != null) {
                videos.add(param.next);
            }
        }
        return videos;
    }

    @SuppressLint("CheckResult")
    @Override
    Observable<List<BBQPageBean>> createLoadObservable() {
        return Observable.create(new ObservableOnSubscribe<List<BBQPageBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<BBQPageBean>> emitter) throws Exception {
                boolean ret = pageApi.loadNext(param, new ApiCallback<FollowVideoPageBean>() {
                    @Override
                    public void onDataSuccess(FollowVideoPageBean followBean) {
                        handleSuccess(followBean);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // After refresh disposes the subscription, late callbacks are dropped
                        // rather than emitted.
                        if (!emitter.isDisposed()) {
                            emitter.onError(t);
                        }
                    }

                    public void handleSuccess(FollowVideoPageBean followBean) {
                        if(!emitter.isDisposed()) {
                            List<BBQPageBean> pages = convertToPages(followBean);
                            emitter.onNext(pages);
                        }
                    }
                });

                // A false result from loadNext makes the observable fail with a plain Exception,
                // so the base class's loadNext error callback still fires.
                if (ret == false) {
                    emitter.onError(new Exception());
                }
            }
        });
    }

    @Override
    Observable<List<BBQPageBean>> createRefreshObservable() {
        return Observable.create(new ObservableOnSubscribe<List<BBQPageBean>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<BBQPageBean>> emitter) throws Exception {
                // Same flow as the load observable, but it goes through loadPrev, and in the base
                // class a failure here only clears the subscribed flag.
                boolean ret = pageApi.loadPrev(param, new ApiCallback<FollowVideoPageBean>() {
                    @Override
                    public void onDataSuccess(FollowVideoPageBean followBean) {
                        handleSuccess(followBean);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(t);
                        }
                    }

                    public void handleSuccess(FollowVideoPageBean followBean) {
                        if(!emitter.isDisposed()) {
                            List<BBQPageBean> pages = convertToPages(followBean);
                            emitter.onNext(pages);
                        }
                    }
                });
                if (ret == false) {
                    emitter.onError(new Exception());
                }
            }
        });
    }
}
