/*
 * Fragment counterpart of the network base. onCreateView inflates getLayoutId, onViewCreated reads
 * the arguments and then calls initViews, and onActivityCreated calls onViewReady. Network
 * observing follows the same two paths by API level, but each observe call first disposes the
 * previous subscription, so only one is live at a time. The callback path keeps the registered
 * NetworkCallback in a field and unregisters it in doOnDispose, which depends on that
 * one-at-a-time order. Visibility changes from BaseFragment are split into onShow and onHide.
 */
package app.common;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * 网络状态变化的 Fragment 基类
 */
public abstract class NetworkFragment extends BaseFragment {

    protected final String  tag     = getClass().getSimpleName();
    private   CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The only live network subscription; it is disposed before each new observe call and in
     * onDestroy.
     */
    private   Disposable         subscription;
    /**
     * Callback of the current callback-path subscription; set on each registration and read when
     * that subscription is disposed.
     */
    private   ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onArgumentsRead is skipped when no arguments were set, so it never gets null. It runs
        // before initViews so views can use argument values.
        if(getArguments() != null) {
            onArgumentsRead(getArguments());
        }
        initViews(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewReady runs after the host activity's onCreate has finished, later than initViews.
        onViewReady();
    }

    protected void onArgumentsRead(Bundle bundle) {
    }

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected void onViewReady() {
    }


    @Override
    public void onDestroy() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        // Disposing the field unregisters the live receiver or callback.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }


    protected void onShow() {
    }

    protected void onHide() {
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Turns the visibility flag from BaseFragment into onShow or onHide.
        if (visible) {
            onShow();
        } else {
            onHide();
        }
    }


    /**
     * 订阅网络状态变化
     *
     * @param context  上下文
     * @param onNext   处理网络状态变化的回调方法
     */
    public void observeNetwork(Context context, Consumer<NetworkStatus> onNext) {
        // A null scheduler means statuses are delivered on the main thread.
        observeNetwork(context, onNext, null);
    }


    /**
     * 订阅网络状态变化
     *
     * @param context  上下文
     * @param onNext   处理网络状态变化的回调方法
     * @param scheduler 接收结果的线程调度器，为空则默认在主线程接收
     */
    public void observeNetwork(Context context, Consumer<NetworkStatus> onNext, Scheduler scheduler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 当设备为 Android 5.0 版本或者以上则使用 NetworkCallback 处理网络变化
            observeNetworkByCallback(context, onNext, scheduler);
        } else {
            // 否则使用 BroadcastReceiver 处理网络变化
            observeNetworkByReceiver(context, onNext, scheduler);
        }
    }


    /**
     * 订阅网络状态变化
     *
     * @param context  上下文
     * @param onNext   处理网络状态变化的回调方法
     * @param scheduler 接收结果的线程调度器，为空则默认在主线程接收
     */
    public void observeNetworkByReceiver(Context context, Consumer<NetworkStatus> onNext, Scheduler scheduler) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Disposing first unregisters the previous receiver or callback, so at most one
        // registration is live.
        cancelSubscription();
        if (scheduler == null) {
            scheduler = AndroidSchedulers.mainThread();
        }
        // Subscribing registers the receiver, whose unregistration is tied to the emitter's
        // disposable; errors end the stream silently.
        subscription = Observable.<NetworkStatus>create(emitter ->
            registerReceiver(context, intentFilter, emitter)
        ).defaultIfEmpty(NetworkStatus.getDefault())
            .observeOn(scheduler)
            .subscribe(onNext, NetworkFragment::ignoreErrorQuietly);
    }

    private void registerReceiver(final Context context, IntentFilter intentFilter, final ObservableEmitter emitter) throws Exception {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                emitter.onNext(NetworkStatus.from(context));
            }
        };
        context.registerReceiver(receiver, intentFilter);
        emitter.setDisposable(Disposables.fromAction((Action) () -> unregisterReceiverQuietly(context, receiver)));
    }

    private void unregisterReceiverQuietly(Context context, BroadcastReceiver receiver) throws Exception {
        unregisterReceiver(context, receiver);
    }

    private void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }


    /**
     * 订阅网络状态变化
     *
     * @param context  上下文
     * @param onNext   处理网络状态变化的回调方法
     * @param scheduler 接收结果的线程调度器，为空则默认在主线程接收
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void observeNetworkByCallback(Context context, Consumer<NetworkStatus> onNext, Scheduler scheduler) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This must run before the new registration. The old subscription's doOnDispose
        // unregisters whatever networkCallback holds, so if the field were overwritten first, the
        // new callback would be removed and the old one left registered.
        cancelSubscription();
        if (scheduler == null) {
            scheduler = AndroidSchedulers.mainThread();
        }
        // doOnDispose reads the field at disposal time. startWith emits the status read when this
        // method runs, and distinctUntilChanged drops any status equal to the previous one, e.g. a
        // repeated onAvailable with an unchanged status.
        subscription = Observable.<NetworkStatus>create(emitter ->
            registerNetworkCallback(context, connectivityManager, emitter)
        ).doOnDispose(() ->
            unregisterNetworkCallbackQuietly(connectivityManager)
        ).startWith(NetworkStatus.from(context))
            .distinctUntilChanged()
            .observeOn(scheduler)
            .subscribe(onNext, NetworkFragment::ignoreError);
    }

    private void registerNetworkCallback(Context context, ConnectivityManager connectivityManager, final ObservableEmitter emitter) throws Exception {
        // Kept in the shared field rather than in the emitter, so unregisterNetworkCallback can
        // find it later.
        networkCallback = createNetworkCallback(emitter, context);
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder().build(), networkCallback);
    }

    private void unregisterNetworkCallbackQuietly(ConnectivityManager connectivityManager) throws Exception {
        unregisterNetworkCallback(connectivityManager);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback createNetworkCallback(final ObservableEmitter<NetworkStatus> emitter, final Context context) {
        // Both callbacks re-read the whole status from the context and ignore the Network
        // argument.
        return new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                emitter.onNext(NetworkStatus.from(context));
            }

            @Override
            public void onLost(Network network) {
                emitter.onNext(NetworkStatus.from(context));
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void unregisterNetworkCallback(ConnectivityManager connectivityManager) {
        // A null field is skipped, and any exception is printed and swallowed, so disposal does
        // not throw here.
        try {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订阅
     */
    public void cancelSubscription() {
        // Afterwards the field still points to the disposed subscription, and the isDisposed check
        // makes a second call do nothing.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }


    public void toggleSoftInput(boolean isShow, View focusView) {
        // getContext() is null while the fragment is detached, so call this only when attached;
        // focusView must be non-null when hiding.
        InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (isShow) {
            // This toggles, so if the keyboard is already shown it is hidden.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }


    /**
     * Errors end the stream without any callback.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private static void ignoreErrorQuietly(Throwable throwable) throws Exception {
    }

}
