/*
 * Wraps a DiscoveryFragment child and a PageLoadTracker: the tracker is created in onCreate,
 * initViews adds the list into discovery_content only once, and the retry and load-more calls of
 * FragmentCallbacks are forwarded to that child when it is present.
 */
package com.bilibili.bbq.searchv2.fragment.discovery;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Collections;

import app.common.DiscoveryFragment;
import app.common.FragmentCallbacks;
import app.common.NetworkFragment;
import app.common.PageLoadTracker;

import com.bilibili.qing.R;

/**
 * The explore tab of the home screen. It holds the discovery list (DiscoveryFragment) and the
 * tracker that times the list's first load; the home screen's pause and resume calls reach the
 * list's page statistics through it.
 */
public class DiscoveryChildFragment extends NetworkFragment implements FragmentCallbacks {

    private PageLoadTracker tracker;

    public static DiscoveryChildFragment newInstance() {
        DiscoveryChildFragment fragment = new DiscoveryChildFragment();
        // An empty bundle, so getArguments() is non-null when the tracker is created.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before the views and the list exist.
        tracker = PageLoadTracker.start("discover", getArguments());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_discovery_child;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // After a state restore the child manager already holds the list, so it is added only when
        // the container is empty; committing now makes it findable by getList at once.
        if (getChildFragmentManager().findFragmentById(R.id.discovery_content) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.discovery_content, DiscoveryFragment.newInstance())
                    .commitNowAllowingStateLoss();
        }
    }

    public PageLoadTracker getTracker() {
        return tracker;
    }

    private DiscoveryFragment getList() {
        // getChildFragmentManager throws before the fragment is attached, so an unattached page
        // reports no list.
        if (!isAdded()) {
            return null;
        }
        Fragment list = getChildFragmentManager().findFragmentById(R.id.discovery_content);
        return list instanceof DiscoveryFragment ? (DiscoveryFragment) list : null;
    }

    @Override
    public void onPageShow() {
    }

    @Override
    public void onPageHide() {
    }

    @Override
    public void onRetry() {
        DiscoveryFragment list = getList();
        if (list != null) {
            // Retry resets the list's parameters to an empty map, while load-more calls the list's
            // refresh.
            list.updateParams(Collections.emptyMap());
        }
    }

    @Override
    public void onLoadMore() {
        DiscoveryFragment list = getList();
        if (list != null) {
            list.refresh();
        }
    }
}
