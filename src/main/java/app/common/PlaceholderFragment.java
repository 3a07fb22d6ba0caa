/*
 * Empty Fragment whose FragmentCallbacks methods all do nothing, so it can stand in where such a
 * page is expected.
 */
package app.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 空 fragment，用于占位
 */
public final class PlaceholderFragment extends Fragment implements FragmentCallbacks {

    public static PlaceholderFragment newInstance() {
        // An empty Bundle makes getArguments() non-null.
        Bundle args = new Bundle();
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageShow() {

    }

    @Override
    public void onPageHide() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onLoadMore() {

    }
}
