/*
 * Fragment base that creates a presenter in onCreate, binds itself to it weakly, and clears it on
 * destroy. It also forwards permission results and maps visibility onto onShow and onHide.
 */
package app.common;

import android.os.Bundle;

/**
 * 带 presenter 的 Fragment 基类
 */
public abstract class PresenterActivity<V, T extends WeakRefHolder<V>> extends BaseFragment {

    protected T presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            // The cast is unchecked, so the subclass must implement V; createPresenter may return
            // null.
            presenter.setValue((V) this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Runs after super.onDestroy and drops the weak reference, so getValue then returns
            // null.
            presenter.clear();
        }
    }


    protected abstract T createPresenter();

    protected void onShow() {
    }

    protected void onHide() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils2.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            onShow();
        } else {
            onHide();
        }
    }

}
