/*
 * Feeds pages of video beans to a caller through callbacks. It runs the observables that
 * subclasses supply on the IO scheduler and delivers their results on the Android main thread.
 * loadNext drives the load observable and setCallback drives the refresh observable, and each is
 * guarded by its own flag, so a second call while one is in flight does nothing. Both
 * subscriptions share one CompositeDisposable, which refresh disposes and drops while clearing
 * both flags, so the next call starts fresh.
 */
package app.common;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.bean.FollowVideoPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerParam;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class BasePageProvider<T extends InvokerParam> implements FeedDataSource {
    /**
     * True from the start of a loadNext subscription until it emits, fails or completes; a
     * loadNext call while this is set does nothing.
     */
    private boolean loading = false;
    /**
     * Same guard as loading, but for the refresh subscription started by setCallback.
     */
    private boolean subscribed = false;
    private CompositeDisposable disposables = new CompositeDisposable();
    protected int type;

    public T param;

    public BasePageProvider(T param) {
        this.param = param;
        this.type = param.type;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void loadNext(final SuccessCallback successCallback, final ErrorCallback errorCallback) {
        if (loading) {
            return;
        }
        loading = true;
        // Work runs on the IO scheduler, but the flag resets and callbacks below run on the main
        // thread.
        Disposable subscribe = createLoadObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BBQPageBean>>() {
                    @Override
                    public void accept(List<BBQPageBean> pageBeans) throws Exception {
                        loading = false;
                        // A null page list clears the flag without calling back.
                        if (pageBeans != null) {
                            if (successCallback != null) {
                                successCallback.onSuccess(pageBeans);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loading = false;

                        if (errorCallback != null) {
                            errorCallback.onError(throwable);
                        }
                    }

                }, () -> loading = false);
        // refresh disposes the composite and sets it to null, and a disposed CompositeDisposable
        // would dispose anything added to it at once, so a fresh one is created here.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(subscribe);
    }

    @Override
    public void setCallback(final SuccessCallback callback) {
        if (subscribed) {
            return;
        }

        subscribed = true;
        Disposable subscribe = createRefreshObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pageBeans -> onObserveResult(callback, pageBeans),
                        throwable -> onObserveError(throwable));
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(subscribe);
    }

    private void onObserveResult(SuccessCallback callback, List<BBQPageBean> pageBeans) throws Exception {
        // Clearing the flag on result or error lets a later setCallback subscribe again.
        subscribed = false;
        if (pageBeans != null) {
            if (callback != null) {
                callback.onSuccess(pageBeans);
            }
        }
    }

    /**
     * A refresh error only releases the guard and reaches no callback.
     */
    private void onObserveError(Throwable throwable) throws Exception {
        subscribed = false;
    }

    @Override
    public void refresh() {
        loading = false;
        subscribed = false;
        // 取消所有未完成的请求
        if (null != disposables && !disposables.isDisposed()) {
            // Disposing cancels both in-flight subscriptions, so neither delivers after a refresh.
            disposables.dispose();
        }
        disposables = null;
    }

    abstract Observable<List<BBQPageBean>> createLoadObservable();

    abstract Observable<List<BBQPageBean>> createRefreshObservable();

    /**
     * Wraps the raw list in a FollowVideoPageBean so it can go through the same conversion as
     * server responses.
     */
    protected List<BBQPageBean> toPages(List<BBQVideoUrlBean.VideoData> mList) {
        FollowVideoPageBean pageBean = new FollowVideoPageBean();
        pageBean.mList = mList;
        return convertToPages(pageBean);
    }

    /**
     * A null bean or a null list gives an empty list, and entries that convert to null are
     * skipped. If a conversion throws, the exception is printed and the pages gathered before it
     * are returned.
     */
    protected List<BBQPageBean> convertToPages(FollowVideoPageBean followBean) {
        List<BBQPageBean> pages = new ArrayList<>();
        try {
            if (followBean != null && followBean.mList!= null) {
                for (BBQVideoUrlBean.VideoData videoData : followBean.mList) {
                    BBQPageBean pageBean = VideoResourceUtils.toPageBean(videoData);
                    if (pageBean != null) {
                        pages.add(pageBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pages;
    }

}
