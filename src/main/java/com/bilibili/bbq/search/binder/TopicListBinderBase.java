/*
 * Binds a topic row holding a horizontal, over-scrollable list of its videos. The first bind of a
 * RecyclerView sets up its layout manager, adapter, shared view pool, divider and over-scroll
 * listener. Later binds only swap the topic id and the items. Tapping a video routes to the common
 * video page with neighboring videos and the topic id. Dragging past the end far enough and
 * releasing opens the topic list page.
 */
package com.bilibili.bbq.search.binder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseViewHolder;
import app.common.DataBindingItemBinder;
import app.common.DataBindingViewHolder2;
import app.common.ItemBinder;
import app.common.TopicAdapter;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.baseui.widget.overscroll.HorizontalOverScrollRecyclerView;
import com.bilibili.bbq.bbq_biz_aggregation.topic.TopicListActivity;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerCursorParam;
import com.bilibili.bbq.search.bean.TopicResult;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TopicListBinderBase extends DataBindingItemBinder<TopicResult,DataBindingViewHolder2,SearchKeywordModel> {

    /**
     * One pool is shared by every inner list bound by this binder, so video cells can move between
     * topic rows without being inflated again.
     */
    private final RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();

    public TopicListBinderBase() {
        // Caps the cached views of view type 0 at 20.
        recycledPool.setMaxRecycledViews(0, 20);
    }

    /**
     * Only the topic name is copied into the model. topicInfo must be non-null.
     */
    protected SearchKeywordModel createItem(Context ctx, TopicResult topicResult) {
        return new SearchKeywordModel()
                .setKeyword(topicResult.topicInfo.name)
                ;
    }

    @Override
    public void bind(TopicResult item, DataBindingViewHolder2 holder, List<ItemBinder<? super TopicResult, ? extends BaseViewHolder>> binders, int position, List<Object> payloads) {
        super.bind(item, holder, binders, position, payloads);
        // at most 7 entries are shown in the horizontal list
        List topicResultList = item.list != null ? item.list.size() > 7 ? item.list.subList(0, 7) : item.list : new ArrayList<>();
        final Context context = holder.itemView.getContext();
        HorizontalOverScrollRecyclerView horizontalOverScrollRecyclerView = (HorizontalOverScrollRecyclerView) holder.findViewById(R.id.topic_list);
        TopicAdapter topicAdapter;
        // A RecyclerView with no adapter has not been set up yet. Setup runs once per view, and
        // recycled rows take the else branch.
        if(horizontalOverScrollRecyclerView.getAdapter() == null) {
            final LinearLayoutManager lm = new LinearLayoutManager(horizontalOverScrollRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            // Children are returned to the shared pool on detach, and 5 items are prefetched ahead
            // when the list first scrolls into view.
            lm.setRecycleChildrenOnDetach(true);
            lm.setInitialPrefetchItemCount(5);
            // The adapter starts with the first bound topic's id. Rebinds replace the id through
            // setTopicId.
            topicAdapter = new TopicAdapter(item.topicInfo.id, null);
            topicAdapter.setListener(new TopicAdapter.TopicClickListener() {
                @Override
                public void onTopicClick(View view, BBQVideoUrlBean.VideoData prevVideo, BBQVideoUrlBean.VideoData video, BBQVideoUrlBean.VideoData nextVideo, long topicId) {
                    openVideoPage(view.getContext(), view, video, nextVideo, prevVideo, topicId);
                }
            });
            horizontalOverScrollRecyclerView.setNestedScrollingEnabled(false);
            horizontalOverScrollRecyclerView.setLayoutManager(lm);
            horizontalOverScrollRecyclerView.setAdapter(topicAdapter);
            horizontalOverScrollRecyclerView.setRecycledViewPool(recycledPool);
            horizontalOverScrollRecyclerView.setHasFixedSize(true);
            horizontalOverScrollRecyclerView.setForwardDragRatio(1.5f);
            // The host context receives over-scroll state changes only when it implements the
            // listener interface.
            if (horizontalOverScrollRecyclerView.getContext() instanceof HorizontalOverScrollRecyclerView.OverScrollStateListener) {
                horizontalOverScrollRecyclerView.setOverScrollStateListener((HorizontalOverScrollRecyclerView.OverScrollStateListener) horizontalOverScrollRecyclerView.getContext());
            }
            DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
            decoration.setDrawable(context.getResources().getDrawable(R.drawable.inner_topic_divider));
            horizontalOverScrollRecyclerView.addItemDecoration(decoration);
            View moreLl = holder.findViewById(R.id.show_more_wrapper);
            TextView tipTv = (TextView) holder.findViewById(R.id.drag_tint);
            View iconImg = holder.findViewById(R.id.drag_icon);
            // Long clicks on the "show more" view are always consumed, so the one triggered below
            // goes no further.
            moreLl.setOnLongClickListener((view) -> {
                return consumeLongClick(view);
            });
            horizontalOverScrollRecyclerView.setOverScrollListener(new HorizontalOverScrollRecyclerView.OverScrollListener() {
                @Override
                public void onOverScrolling(int state, float progress) {
                    // Worked example: the view moves by 0.9 × progress. Rotation is |progress −
                    // 90| × 1.05, capped at 360: progress 0 gives 94.5°, progress 90 gives 0°, and
                    // progress above about 433 reaches 360.
                    moreLl.setTranslationX(0.9f * progress);
                    iconImg.setRotation(Math.min(360, Math.abs(progress - 90) * 1.05f));
                    if (iconImg.getRotation() >= 360) {
                        // The text check makes the switch to tint_3 and the long click fire once
                        // per full rotation, not on every over-scroll callback.
                        if (!tipTv.getText().equals(context.getString(R.string.over_scroll_tint_3))) {
                            tipTv.setText(context.getString(R.string.over_scroll_tint_3));
                            // The long click is handled because its listener returns true. That is
                            // when View plays its long-press haptic feedback.
                            moreLl.performLongClick();
                        }
                    } else {
                        tipTv.setText(context.getString(R.string.over_scroll_tint_1));
                    }
                }

                @Override
                public void onOverScrollReleased(int offset, int state) {
                    // The item is looked up by the holder's current adapter position, not
                    // captured, because this listener is set only on the first bind and the holder
                    // may now show another topic.
                    TopicResult topic = (TopicResult) TopicListBinderBase.this.getAdapter().getItem(holder.getAdapterPosition());
                    if(topic == null) return;
                    // Opens the list only for release state 3, with topicInfo present, and only
                    // after the tint_3 text was reached, that is, after a full rotation.
                    if (3 == state
                            && topic.topicInfo != null
                            && tipTv.getText().toString().equals(context.getString(R.string.over_scroll_tint_3))) {
                        openTopicList(horizontalOverScrollRecyclerView, topic, "2");
                    }
                }
            });
        } else {
            topicAdapter = ((TopicAdapter) horizontalOverScrollRecyclerView.getAdapter());
            // A reused list keeps its listeners and only takes the new topic id. The items are set
            // below for both branches.
            topicAdapter.setTopicId(item.topicInfo.id);
        }
        topicAdapter.setItems(topicResultList);
    }

    private void openTopicList(View view, TopicResult topic, String position) {
        Context context = view.getContext();
        // topicInfo is passed to the activity serialized as a JSON string, along with the position
        // string.
        Intent intent = TopicListActivity.newIntent(context, JSON.toJSONString(topic.topicInfo), position);
        context.startActivity(intent);
    }

    /**
     * The topic id travels as a String extra under "topicId". The cursor takes the tapped video
     * and its neighbors, and calcRect is given the tapped view before the router opens the common
     * video page with those extras.
     */
    private void openVideoPage(Context context,View view,BBQVideoUrlBean.VideoData video, BBQVideoUrlBean.VideoData nextVideo, BBQVideoUrlBean.VideoData prevVideo,
                               long topicId) {
        HashMap extras = new HashMap<>();
        extras.put("topicId", "" + topicId);
        InvokerCursorParam invokerCursor = new InvokerCursorParam(video, nextVideo, prevVideo,
                64, extras);
        invokerCursor.animType = 274;
        invokerCursor.calcRect(view);
        Router.getGlobal().with(context)
                .withExtras(SearchResultBinder.videoPageExtras(invokerCursor))
                .resolve("action://openPage/commonVideo");
    }

    /**
     * Always returns true, so every long click on the wrapper is consumed.
     */
    private static boolean consumeLongClick(View view) {
        return true;
    }
}
