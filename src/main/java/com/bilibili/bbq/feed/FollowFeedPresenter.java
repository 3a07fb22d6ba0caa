/*
 * Loads the follow feed through a shared static loader and turns its pages into story items for
 * the feed view. The constructor registers one page listener per presenter. loadFeed starts a load
 * unless one is already running, and the listener callbacks clear the loading flag. Empty pages,
 * errors and the end of the list go to the view only while the view is attached and not showing. A
 * flag in preferences records whether the friend guide has been shown.
 */
package com.bilibili.bbq.feed;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.FollowFeedLoader;
import app.common.ForegroundTracker;

import com.bilibili.base.AppHolder;
import com.bilibili.bbq.feed.bean.story.StoryItem;
import com.bilibili.bbq.feed.bean.story.UpperListStory;
import com.bilibili.bbq.feed.bean.story.VideoListStory;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.qing.R;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class FollowFeedPresenter extends FeedContract.Presenter {

    /**
     * Set when a load starts and cleared by either loader callback. While it is true, new load
     * requests start nothing.
     */
    private boolean loading = false;

    public FollowFeedPresenter() {
        FollowFeedLoader.addListener(new FollowFeedLoader.PageListener() {
            @Override
            public void onPage(boolean restart, boolean silent, BBQFollowPageBean page) {
                loading = false;
                if (getValue() == null) {
                    return;
                }
                // Results are dropped, with the loading flag already cleared, whenever the view
                // reports that it is showing.
                if (getValue().isShowing()) {
                    return;
                }
                // An empty page shows the empty state on a restart. On a silent load it shows the
                // no-more-data state. In any other case it shows nothing.
                if (page == null || page.list == null || page.list.isEmpty()) {
                    if (restart) {
                        getValue().showEmpty();
                    } else if (silent) {
                        getValue().showNoMoreData();
                    }
                    return;
                }
                getValue().showFeed(restart, toStories(page.list));
                // The no-more-data state follows the page's items, so the last page is still
                // displayed.
                if (!page.hasMore) {
                    getValue().showNoMoreData();
                }
            }

            @Override
            public void onPageError(boolean restart, Throwable throwable) {
                loading = false;
                if (getValue() == null) {
                    return;
                }
                if (getValue().isShowing()) {
                    return;
                }
                String message = throwable.getMessage();
                // HTTP and IO failures show a localized network error message. Any other error
                // shows its own message, which may be null.
                if (throwable instanceof HttpException || throwable instanceof IOException) {
                    message = AppHolder.getApplication().getString(R.string.fragment_play_net_error);
                }
                getValue().showError(restart, message);
            }
        });
    }

    @Override
    void loadFeed(Context context, boolean refresh, boolean notify) {
        // A second request during a load calls showFeed with a null list and returns without
        // starting another load.
        if (loading) {
            getValue().showFeed(refresh, null);
            return;
        }
        loading = true;
        FollowFeedLoader.load(refresh, notify, null);
    }

    private List<StoryItem> toStories(List<BBQFollowPageBean.CardBean> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        ArrayList<StoryItem> stories = new ArrayList<>();
        for (BBQFollowPageBean.CardBean item : list) {
            // Card types 1 and 2 both become video list stories and type 3 becomes an upper list
            // story. Other types are skipped, so a non-empty page can still yield an empty list.
            switch (item.cardType) {
                case 1:
                    stories.add(new VideoListStory(item));
                    break;
                case 2:
                    stories.add(new VideoListStory(item));
                    break;
                case 3:
                    stories.add(new UpperListStory(item));
                    break;
            }
        }
        return stories;
    }

    public boolean shouldShowFriendGuide() {
        // The guide is due until markFriendGuideShown stores true under "import_friend_guide" in
        // the "xpref_name_settings" preferences.
        return !getPrefs(ForegroundTracker.getAppContext()).getBoolean("import_friend_guide", false);
    }

    @Override
    void markFriendGuideShown() {
        getPrefs(ForegroundTracker.getAppContext()).edit().putBoolean("import_friend_guide", true).apply();
    }

    private SharedPreferences getPrefs(Context context) {
        return PreferenceHelper.getPreferences(context, "xpref_name_settings");
    }
}
