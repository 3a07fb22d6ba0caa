package com.bilibili.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A {@link Fragment} that has a {@link #getAppContext()} method
 * return host {@link android.app.Activity}'s Application Context.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set when setUserVisibleHint arrives before an activity is attached; onActivityCreated then
     * reports the stored value once.
     */
    private boolean hintPending = false;
    private boolean pendingVisible = false;
    /**
     * Last hidden state seen, so onHiddenChanged reports only real transitions.
     */
    private boolean hidden = false;

    /**
     * Null until onAttach runs.
     */
    private Context appContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Snapshot taken here so a later onHiddenChanged with the same value does not fire
        // onUserVisibleChanged.
        hidden = isHidden();

        if (hintPending) {
            onUserVisibleChanged(pendingVisible);
            hintPending = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Without an activity, the change is deferred rather than reported to a fragment that
        // cannot act on it yet.
        if (getActivity() == null) {
            hintPending = true;
            pendingVisible = isVisibleToUser;
        } else {
            onUserVisibleChanged(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // A hidden change maps to the opposite visibility: hidden true reports visible false.
        if (hidden != isHidden) {
            onUserVisibleChanged(!isHidden);
            hidden = isHidden;
        }
    }

    /**
     * Override this to do things like start/stop audio.
     * Note: If {@link #setUserVisibleHint(boolean)} is called while no activity is attached,
     * {@code onActivityCreated(Bundle)} will call this afterward.
     */
    protected void onUserVisibleChanged(boolean userVisible) {
    }

    public Context getAppContext() {
        return appContext;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onFragmentPermissionResult(this, requestCode, permissions, grantResults);
    }
}
