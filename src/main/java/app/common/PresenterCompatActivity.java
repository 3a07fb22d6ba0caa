/*
 * Activity base that creates a presenter in initData, binds itself to it through a weak reference,
 * and clears it in onDestroy.
 */
package app.common;

import android.os.Bundle;

/**
 * 带 presenter 的基类
 */
public abstract class PresenterCompatActivity<V, T extends WeakRefHolder<V>> extends StateActivity implements androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {

    protected T presenter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initData runs after initContent in NetworkActivity.onCreate, so the state layout has
        // already been found.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.setValue((V) this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.clear();
        }
    }


    protected abstract T createPresenter();

    public boolean isPageLoading() {
        // True once the activity is destroyed or finishing.
        return isDestroyed() || isFinishing();
    }


}
