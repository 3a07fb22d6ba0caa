/*
 * Shared base for feed binders that need the follow feed fragment. findFeedFragment goes from a
 * view to its activity and, only when that activity is a HomeActivity, asks it for its feed
 * provider.
 */
package com.bilibili.bbq.feed.binder;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.common.DataBindingItemBinder;
import app.common.DataBindingViewHolder2;

import com.bilibili.bbq.feed.FollowFeedFragment;
import com.bilibili.bbq.main.home.HomeActivity;

public abstract class BaseFeedBinder<T, VH extends DataBindingViewHolder2, BM> extends DataBindingItemBinder<T, VH, BM> {

    /**
     * Same lookup with visibleOnly false, so a hidden fragment is still returned.
     */
    FollowFeedFragment findFeedFragment(View view) {
        return findFeedFragment(view, false);
    }

    /**
     * Returns null for a null view, for a context that is not an AppCompatActivity, for any
     * non-home activity, for a null provider, or when visibleOnly is set and the fragment is not
     * visible. Any exception during the lookup is swallowed and also yields null.
     */
    FollowFeedFragment findFeedFragment(View view, boolean visibleOnly) {
        FollowFeedFragment followFeedFragment = null;
        try {
            if (view != null && view.getContext() instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                if (activity instanceof HomeActivity) {
                    followFeedFragment = ((HomeActivity) activity).getFeedProvider();
                }

                if (followFeedFragment != null && (!visibleOnly || followFeedFragment.isVisible())) {
                    return followFeedFragment;
                }
            }
        } catch (Exception ex) {

        }

        return null;
    }
}
