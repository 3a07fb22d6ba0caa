/*
 * Fragment base that funnels two visibility signals, setUserVisibleHint and onHiddenChanged, into
 * one onVisibleChanged hook. A hint that arrives before an activity is attached is stored in the
 * pending fields and delivered from onActivityCreated. It also keeps the application context from
 * onAttach and routes permission results to PermissionUtils2.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private Context appContext;
    private boolean pendingVisibility = false;
    private boolean pendingVisibleValue = false;
    private boolean hidden = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The field is never cleared, so getAppContext keeps returning the application context
        // after detachment.
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Seeds the stored hidden state so a later onHiddenChanged fires the hook only when the
        // state really flips.
        this.hidden = isHidden();
        // Only the last hint set before attachment is kept; earlier ones were overwritten.
        if (pendingVisibility) {
            onVisibleChanged(pendingVisibleValue);
            pendingVisibility = false;
        }
    }

    /**
     * 可见状态改变时回调 {@link #onVisibleChanged(boolean)}；Activity 尚未创建时先记下，在 {@link #onActivityCreated(Bundle)} 中再回调。
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity() == null) {
            pendingVisibility = true;
            pendingVisibleValue = isVisibleToUser;
        } else {
            onVisibleChanged(isVisibleToUser);
        }
    }

    /**
     * 隐藏状态改变时回调 {@link #onVisibleChanged(boolean)}。
     *
     * @param hidden true is hidden false is show
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Example: stored false, then onHiddenChanged(true) calls onVisibleChanged(false) and
        // stores true; a repeated true does nothing.
        if (this.hidden != hidden) {
            onVisibleChanged(!hidden);
            this.hidden = hidden;
        }
    }

    protected void onVisibleChanged(boolean visible) {
    }

    public Context getAppContext() {
        return appContext;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The returned match flag is ignored here, so unmatched codes get no further handling.
        PermissionUtils2.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
