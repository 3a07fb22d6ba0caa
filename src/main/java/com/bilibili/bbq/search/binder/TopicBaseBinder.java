/*
 * Shows a topic search result as a data-bound row and reports its display and clicks. bind stores
 * the topic id as a tag on the more-wrapper view, and onViewAttached reads that tag back to send a
 * show event. A click on the icon, title or more-wrapper opens the topic list screen and sends a
 * click event. TopicBinder supplies the layout and the variable writes, using createModel for the
 * topic name.
 */
package com.bilibili.bbq.search.binder;

import android.content.Context;
import android.view.View;

import app.common.BaseViewHolder;
import app.common.DataBindingItemBinder;
import app.common.DataBindingViewHolder2;
import app.common.ItemBinder;
import app.common.ItemClickHandler;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.bbq_biz_aggregation.topic.TopicListActivity;
import com.bilibili.bbq.search.bean.TopicResult;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.qing.R;

import java.util.List;

public abstract class TopicBaseBinder extends DataBindingItemBinder<TopicResult, DataBindingViewHolder2, TopicNameModel> {

    protected TopicNameModel createModel(Context context, TopicResult result) {
        return new TopicNameModel().setTopicName(result.topicInfo.name);
    }

    @Override
    public void bind(TopicResult result,
                     DataBindingViewHolder2 holder,
                     List<ItemBinder<? super TopicResult, ? extends BaseViewHolder>> list,
                     int position,
                     List<Object> payloads) {
        super.bind(result, holder, list, position, payloads);
        // The tag is where onViewAttached gets the topic id, since that method receives only the
        // holder.
        holder.findViewById(R.id.topic_more_wrapper).setTag(result.topicInfo.id);
    }

    @Override
    protected ItemClickHandler<TopicResult, DataBindingViewHolder2> createClickHandler() {
        return this::handleClick;
    }

    private void handleClick(View view, TopicResult entity, DataBindingViewHolder2 holder, List payloads, int flag) {
        switch (view.getId()) {
            case R.id.topic_icon:
            case R.id.topic_more_wrapper:
            case R.id.topic_title:
                openTopicList(view, entity, "1");
                new TrackEvent.Builder().setEventId("bbq.discover.topic-operation.list.click").setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(holder.getAdapterPosition()).withArg6(entity.topicInfo.id).build().send();
                break;
            default:
                break;
        }
    }

    private void openTopicList(View view, TopicResult entity, String from) {
        Context context = view.getContext();
        // The whole topicInfo is serialized with fastjson and handed to
        // TopicListActivity.newIntent together with the from string.
        context.startActivity(TopicListActivity.newIntent(context, JSON.toJSONString(entity.topicInfo), from));
    }

    @Override
    public void onViewAttached(BaseViewHolder holder) {
        super.onViewAttached(holder);
        // A holder that was never bound has no tag, so the id falls back to 0; otherwise the tag
        // is unboxed as the long stored in bind.
        long topicId = holder.findViewById(R.id.topic_more_wrapper).getTag() != null ? (long) holder.findViewById(R.id.topic_more_wrapper).getTag() : 0;
        new TrackEvent.Builder().setEventId("bbq.discover.topic-operation.list.show").setType(EventType.EVENT_TYPE_SHOW)
                .withArg5(holder.getAdapterPosition())
                .withArg6(topicId).build().send();
    }
}
