package com.bilibili.bbq.searchv2.fragment.discovery;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.common.DiscoveryFragment;
import app.common.FragmentCallbacks;
import app.common.NetworkFragment;
import app.common.PageLoadTracker;

import com.bilibili.qing.R;

/**
 * The home's explore tab: hosts the discovery list (DiscoveryFragment) and times its first load
 * from the moment the tab is shown.
 */
public class DiscoveryChildFragment extends NetworkFragment implements FragmentCallbacks {

    private static final String PAGE_NAME = "discover";
    private static final String LIST_TAG = "discovery_list";

    private PageLoadTracker tracker;

    public static DiscoveryChildFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("padding", 58);
        DiscoveryChildFragment fragment = new DiscoveryChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_discovery_child;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // A restored list is kept by the child fragment manager; only a fresh tab adds one.
        if (getChildFragmentManager().findFragmentByTag(LIST_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.discovery_content, DiscoveryFragment.newInstance(), LIST_TAG)
                    .commitNowAllowingStateLoss();
        }
    }

    /** The load timer of this tab's current showing; the list stops it when its page arrives. */
    public PageLoadTracker getTracker() {
        if (tracker == null) {
            tracker = PageLoadTracker.resume(PAGE_NAME);
        }
        return tracker;
    }

    private void setListVisible(boolean visible) {
        Fragment list = getChildFragmentManager().findFragmentByTag(LIST_TAG);
        if (list != null) {
            list.setUserVisibleHint(visible);
        }
    }

    /** The tab is shown (MainHomeFragment's resume hook): a new load timing starts. */
    @Override
    public void onRetry() {
        PageLoadTracker.prepare(PAGE_NAME);
        tracker = PageLoadTracker.resume(PAGE_NAME);
        setListVisible(true);
    }

    /** The tab is left (MainHomeFragment's pause hook): an unfinished timing is dropped. */
    @Override
    public void onLoadMore() {
        if (tracker != null) {
            tracker.pause();
        }
        setListVisible(false);
    }

    @Override
    public void onPageShow() {
    }

    @Override
    public void onPageHide() {
    }
}
