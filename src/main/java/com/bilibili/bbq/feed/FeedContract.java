/*
 * Defines how a feed screen and its presenter work together. The presenter loads pages and records
 * that the friend guide was seen. It then pushes results, errors, empty states and end-of-list
 * states to the view.
 */
package com.bilibili.bbq.feed;

import android.content.Context;

import app.common.BasePresenter;

import com.bilibili.bbq.feed.bean.story.StoryItem;

import java.util.List;

public interface FeedContract {

    interface FeedView {
        void showFeed(boolean refresh, List<StoryItem> list);
        void showError(boolean refresh, String message);
        void showEmpty();
        void showNoMoreData();
        boolean isShowing();
    }

    abstract class Presenter extends BasePresenter<FeedView> {
        abstract void loadFeed(Context context, boolean refresh, boolean notify);
        abstract void markFriendGuideShown();
    }

}
