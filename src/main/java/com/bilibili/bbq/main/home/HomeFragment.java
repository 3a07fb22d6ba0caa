/*
 * Home-page form of the author space fragment, showing the signed-in user's own space. It reports
 * show and hide events to Statistics. showProfileGuide and onPageHide reload the space using the
 * current account's user id. share toggles the light status-bar flag on attach, retry and
 * load-more. Both login callbacks act on one PageLoadTracker for "spaces", created lazily by
 * setupTabs.
 */
package com.bilibili.bbq.main.home;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.common.FragmentCallbacks;
import app.common.ListRefreshCallback;
import app.common.PageLoadTracker;
import app.common.Statistics;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.space.AuthorSpaceFragment;

public class HomeFragment extends AuthorSpaceFragment implements FragmentCallbacks, ListRefreshCallback {

    private boolean lightStatusBarOn;
    private PageLoadTracker spaceController;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        // The value 58 is handed to the fragment under the "padding" argument key.
        bundle.putInt("padding", 58);
        HomeFragment frag = new HomeFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Statistics.getInstance().onFragmentShow(this);
    }

    public void showProfileGuide() {
        // mid and isFirstLoad are inherited. Both are set before the update calls so that the
        // reload uses the current account.
        mid = AccountService.getInstance().getUserId();
        isFirstLoad = false;
        updateMid(mid);
        updateMidAndRefresh(mid);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        share();
    }

    @Override
    public void onRetry() {
        share();
        Statistics.getInstance().onFragmentShow(this);
    }

    @Override
    public void onLoadMore() {
        share();
        Statistics.getInstance().onFragmentHide(this);
    }

    // applies the previously stored light status bar state and remembers the current one
    private void share() {
        // The light status-bar flag exists only from API 23 onward; on older devices nothing
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity() == null) return;

            // Example: the flag is set on the first call, so it is recorded as true and then
            // cleared. On the next call it is restored and false is recorded, so each call swaps
            // the flag.
            boolean preStatusState = lightStatusBarOn;
            View rootView = getActivity().getWindow().getDecorView();
            int systemUIVisibility = rootView.getSystemUiVisibility();
            lightStatusBarOn = (systemUIVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) > 0;

            if (preStatusState) { //应该是需要变白
                systemUIVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                rootView.setSystemUiVisibility(systemUIVisibility);
            } else { //应该是需要变黑
                systemUIVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                rootView.setSystemUiVisibility(systemUIVisibility);
            }
        }
    }

    @Override
    public void onPageShow() {

    }

    @Override
    public void onPageHide() {
        mid = AccountService.getInstance().getUserId();
        isFirstLoad = false;
        updateMid(mid);
        updateMidAndRefresh(mid);
    }

    @Override
    public void onLoginConfirmed() {
        setupTabs().stop();
    }

    @Override
    public void onLoginDismissed() {
        setupTabs().pause();
    }

    public PageLoadTracker setupTabs() {
        // Created on first use and then reused, so stop and pause act on the same tracker.
        if (spaceController == null) {
            spaceController = PageLoadTracker.resume("spaces");
        }
        return spaceController;
    }
}
