/*
 * Base Activity that builds its screen in a fixed order in onCreate (layout, intent extras,
 * content, data) and turns connectivity changes into an RxJava stream. observeNetwork picks a
 * system NetworkCallback on Android 5.0 and later and a CONNECTIVITY_ACTION BroadcastReceiver
 * below that. Each path registers with the system when subscribed and unregisters through the
 * emitter's disposable. onDestroy disposes both the subscription field and the composite. It also
 * makes the status bar translucent, sets the light status bar flag, and offers keyboard,
 * window-attach and toast helpers.
 */
package app.common;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 网络状态变化的 Activity 基类
 */
public abstract class NetworkActivity extends BaseActivity {

    protected final String     tag     = getClass().getSimpleName();
    protected       Toolbar    toolbar;

    /**
     * Once onDestroy disposes it, the composite disposes any subscription added afterwards right
     * away.
     */
    private   CompositeDisposable disposables    = new CompositeDisposable();
    /**
     * Holds only the latest network subscription; a new observe call overwrites it, and
     * cancelSubscription reaches only that one. Callback subscriptions also go into disposables,
     * so onDestroy disposes every one of them.
     */
    private   Disposable            subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the next steps, because initContent and subclass overrides
        // look up views such as the toolbar and status_view.
        setContentView(getLayoutId());
        // getExtras() returns null when the intent carries no extras, so onExtrasRead overrides
        // must accept null.
        onExtrasRead(getIntent().getExtras());
        // Content comes before data, so a presenter created in initData, as
        // PresenterCompatActivity does, is made after the views were looked up.
        initContent(savedInstanceState);
        initData(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected void onExtrasRead(Bundle bundle) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initContent(Bundle savedInstanceState) {
        // The toolbar must exist before initStatusBar runs, because that step pads it below the
        // translucent status bar.
        toolbar = createToolbar();
        initStatusBar();
    }

    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return;
        }

        StatusBarUtils2.setTranslucentStatus(this);

        if(toolbar != null) {
            StatusBarUtils2.applyStatusBarPadding(this, toolbar);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0 or later

            View decorView = getWindow().getDecorView();
            // The flags are read now but written back in a posted task, so this snapshot, with
            // only the light bit changed, replaces any flags set on the decor view in between.
            int visibility = decorView.getSystemUiVisibility();

            decorView.post(() -> applyLightStatusBar(decorView, visibility));
        }
    }

    /**
     * Only the light-status-bar bit changes: OR sets it and AND with its complement clears it,
     * keeping every other bit; e.g. visibility 0x2400 with shouldUseLightStatusBar false becomes
     * 0x0400.
     */
    private void applyLightStatusBar(View decorView, int visibility) {
        if (shouldUseLightStatusBar()) {
            decorView.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(visibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }
    }


    @Override
    protected void onDestroy() {
        // The receiver-path subscription lives only in the field, so it needs the second dispose
        // below; the isDisposed checks skip ones already ended.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }


    protected boolean shouldUseLightStatusBar() {
        return true;
    }


    protected Toolbar createToolbar() {
        return null;
    }

    /**
     * Called at most once per observeWindowAttach call, and only on Android 8.0 and later.
     */
    protected void onVisibilityChanged(boolean visible) {
    }


    /**
     * 订阅网络状态变化
     *
     * @param context  上下文
     * @param onNext   处理网络状态变化的回调方法
     */
    public void observeNetwork(Context context, Consumer<NetworkStatus> onNext) {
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
        if (scheduler == null) {
            scheduler = AndroidSchedulers.mainThread();
        }
        // Subscribing runs registerReceiver, so disposal unregisters the receiver; defaultIfEmpty
        // emits the default only if the source completes with no item. This subscription is not
        // added to disposables, so only the field can release it.
        subscription = Observable.<NetworkStatus>create(emitter ->
            registerReceiver(context, intentFilter, emitter)
        ).defaultIfEmpty(NetworkStatus.getDefault())
            .observeOn(scheduler)
            .subscribe(onNext, NetworkActivity::ignoreErrorQuietly);
    }

    /**
     * Every broadcast re-reads the status from the receiver's context instead of reading the
     * intent.
     */
    private void registerReceiver(final Context context, IntentFilter intentFilter, final ObservableEmitter emitter) throws Exception {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                emitter.onNext(NetworkStatus.from(context));
            }
        };
        context.registerReceiver(receiver, intentFilter);
        // Registration comes before setDisposable; if registerReceiver throws, Observable.create
        // routes the exception to onError, which the subscriber ignores.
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
        if (scheduler == null) {
            scheduler = AndroidSchedulers.mainThread();
        }
        // startWith emits the status read when this method runs, before any callback fires.
        // distinctUntilChanged then drops a callback status equal to the previous one, so
        // onAvailable reporting a status already seen does not call onNext a second time.
        subscription = Observable.<NetworkStatus>create(emitter ->
            registerNetworkCallback(context, connectivityManager, emitter)
        ).startWith(NetworkStatus.from(context))
            .distinctUntilChanged()
            .observeOn(scheduler)
            .subscribe(onNext, NetworkActivity::ignoreError);
        // The composite and the field hold the same object, so disposing it twice, through
        // cancelSubscription and then onDestroy, is harmless.
        disposables.add(subscription);
    }

    private void registerNetworkCallback(Context context, ConnectivityManager connectivityManager, final ObservableEmitter emitter) throws Exception {
        ConnectivityManager.NetworkCallback networkCallback = createNetworkCallback(emitter, context);
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder().build(), networkCallback);
        // Ties unregistration to disposal, so each subscription removes its own callback.
        emitter.setDisposable(Disposables.fromAction((Action) () -> unregisterNetworkCallbackQuietly(connectivityManager, networkCallback)));
    }

    private void unregisterNetworkCallbackQuietly(ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback networkCallback) throws Exception {
        unregisterNetworkCallback(connectivityManager, networkCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback createNetworkCallback(final ObservableEmitter<NetworkStatus> emitter, final Context context) {
        // Both onAvailable and onLost re-read the whole status from the context rather than using
        // the Network argument, so each emission reflects overall connectivity.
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
    private void unregisterNetworkCallback(ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback networkCallback) {
        // A null callback is skipped, and any exception from the system call is printed and
        // swallowed so disposal does not fail here.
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
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }


    public void toggleSoftInput(boolean isShow) {
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (isShow) {
            // toggleSoftInput toggles, so with isShow true and the keyboard already shown, the
            // keyboard is hidden.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    protected void observeWindowAttach() {
        // On versions before Android 8.0 nothing is registered and onVisibilityChanged is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final View decorView = getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnWindowAttachListener(
                    new ViewTreeObserver.OnWindowAttachListener() {

                        @Override
                        @SuppressLint("NewApi")
                        public void onWindowAttached() {
                            // onVisibilityChanged receives needsAdjust's result, not whether the
                            // window is attached.
                            boolean attached = WindowUtils.needsAdjust(getWindow());
                            if (attached) {
                                WindowUtils.adjust(getWindow());
                            }
                            onVisibilityChanged(attached);
                            // The listener removes itself after the first attach, so it reports
                            // once per observeWindowAttach call.
                            decorView
                                    .getViewTreeObserver()
                                    .removeOnWindowAttachListener(this);
                        }

                        @Override
                        public void onWindowDetached() {
                        }
                    }
            );
        }
    }


    public void showToast(String msg) {
        // Null or empty messages show nothing; showToastRes has no such check.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
        }
    }


    public void showToastRes(int resId) {
        ToastUtils.show(this, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Errors end the stream with no other effect, so onNext gets no further statuses after one.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private static void ignoreErrorQuietly(Throwable throwable) throws Exception {
    }

}
