/*
 * Fragment base with state views that creates a presenter in onCreate, binds itself to it through
 * a weak reference, and clears it after super.onDestroy.
 */
package app.common;

import android.os.Build;
import android.os.Bundle;

/**
 * 带 presenter 的 fragment 基类
 */
public abstract class PresenterFragment<V, T extends WeakRefHolder<V>> extends StateFragment {

    protected T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    public boolean isShowing() {
        // isDestroyed needs API 17, so older versions skip that check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Returns true when the fragment isn't added, has no activity, or its activity is
            // finishing or destroyed.
            return !isAdded() || getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing();
        } else {
            return !isAdded() || getActivity() == null || getActivity().isFinishing();
        }
    }

}
