/*
 * Binds the hot-search tag row and reacts to taps on its tags. bind skips all work when the tag
 * layout already shows the same tag names as the last bound result. A tap moves the tag to the
 * front of the stored search history, starts a search for it, and sends a click event. Each attach
 * of the row sends a show event with its adapter position.
 */
package com.bilibili.bbq.search.binder;

import android.app.Activity;

import app.common.BaseItemBinder;
import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.ItemBinder;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BasePreferences;
import com.bilibili.bbq.search.SearchActivity;
import com.bilibili.bbq.search.bean.HotTopicResult;
import com.bilibili.bbq.search.bean.SearchTagBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.editor.bgm.widget.taglayout.SearchTagLayout;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;

public abstract class HotTopicBinderBase extends BaseItemBinder<HotTopicResult,ButterKnifeViewHolder> {
    /**
     * Holds the last result bound by this binder instance. It is shared by every row the binder
     * binds and is compared by isSameAsLast.
     */
    private HotTopicResult lastResult;

    @Override
    public void bind(HotTopicResult item, ButterKnifeViewHolder holder, List<ItemBinder<? super HotTopicResult, ? extends BaseViewHolder>> binders, int position, List<Object> payloads) {
        super.bind(item, holder, binders, position, payloads);
        SearchTagLayout searchTagLayout = (SearchTagLayout) holder.findViewById(R.id.tag_layout);
        // If the tag layout already has data and the tags match lastResult,
        // bind returns and changes nothing.
        if(searchTagLayout.getData() != null && !searchTagLayout.getData().isEmpty()
                && isSameAsLast(item)) return;
        // The result is recorded before the listener and data are set, so the next bind compares
        // against it.
        lastResult = item;
        searchTagLayout.setHasDelete(false);
        searchTagLayout.setOnTagSelectedListener(
                new SearchTagLayout.TagView.OnTagSelectedListener<SearchTagBean>() {
                    @Override
                    public void onTagClick(SearchTagLayout.TagView tagView, int position, SearchTagBean searchTagBean) {
                        // The cast requires the tag view's context to be an Activity, since it is
                        // used both to read preferences and to start the search.
                        Activity activity = (Activity)tagView.getContext();
                        BasePreferences preferences = new BasePreferences(activity);
                        // History is stored as a JSON string array under "searchHistory". A
                        // missing key yields the empty default, and a null parse result becomes a
                        // new empty list.
                        List<String> historyList = JSON.parseArray(preferences.getString("searchHistory", ""), String.class);
                        if (historyList == null) {
                            historyList = new ArrayList<>();
                        }

                        // Removing the tag before inserting it at index 0 keeps each tag in the
                        // list once, with the newest first. Worked example: a list of 10 that
                        // lacks the tag grows to 11, and its oldest entry is dropped to get back
                        // to 10.
                        historyList.remove(searchTagBean.getTagName());
                        historyList.add(0, searchTagBean.getTagName());
                        if (historyList.size() > 10) {
                            historyList.remove(historyList.size() - 1);
                        }
                        preferences.putString("searchHistory", JSON.toJSONString(historyList));
                        activity.startActivity(SearchActivity.createQueryIntent(activity, searchTagBean.getTagName(), 1));
                        new TrackEvent.Builder().setEventId("bbq.discover.search-hot.0.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArg5(position)
                                .withArg6(searchTagBean.getTagName())
                                .build()
                                .send();
                    }

                    @Override
                    public void onTagDelete(SearchTagLayout.TagView tagView, int position, SearchTagBean searchTagBean) {
                    }
                }
        );
        // lastResult is the same object as item at this point, so the layout receives the incoming
        // hot list.
        searchTagLayout.setData(lastResult.hotList);
    }

    /**
     * Compares tag names pairwise, in order. A null or empty previous list always counts as
     * different, so an empty result never suppresses a bind.
     */
    private boolean isSameAsLast(HotTopicResult result) {
        if(lastResult == null) return false;
        if(lastResult.hotList == null || lastResult.hotList.isEmpty()) return false;
        if(lastResult.hotList.size() != result.hotList.size()) return false;
        for(int i = 0;i < lastResult.hotList.size();i ++) {
            if(!lastResult.hotList.get(i).getTagName().equals(result.hotList.get(i).getTagName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onViewAttached(BaseViewHolder holder) {
        super.onViewAttached(holder);
        // Fires on every attach, so scrolling the row off screen and back sends the show event
        // again.
        new TrackEvent.Builder().setEventId("bbq.discover.search-hot.0.show")
                .setType(EventType.EVENT_TYPE_SHOW)
                .withArg5(holder.getAdapterPosition())
                .build()
                .send();
    }


}
