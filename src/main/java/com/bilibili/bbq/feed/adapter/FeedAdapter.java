/*
 * Sets up a multi-type adapter for feed StoryItem entries. At construction it registers a fixed
 * table that pairs layout resources with the binders that fill them, then maps four story classes
 * to providers. Every binder and provider receives the adapter itself as its argument. The class
 * is abstract, so a subclass is what gets created, and all of these registrations run before any
 * subclass constructor body does.
 */
package com.bilibili.bbq.feed.adapter;

import app.common.DefaultVideoBinderProvider;
import app.common.MultiTypeAdapter;
import app.common.StoryBinderProvider;
import app.common.UpperListBinderProvider;
import app.common.VideoListBinderProvider;

import com.bilibili.bbq.feed.bean.story.EmptyStory;
import com.bilibili.bbq.feed.bean.story.StoryItem;
import com.bilibili.bbq.feed.bean.story.UpperListStory;
import com.bilibili.bbq.feed.bean.story.VideoListStory;
import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.bbq.feed.binder.CoverBinder;
import com.bilibili.bbq.feed.binder.DividerBinder;
import com.bilibili.bbq.feed.binder.FeedCommentBinder;
import com.bilibili.bbq.feed.binder.FeedContentListBinder;
import com.bilibili.bbq.feed.binder.FooterBinder;
import com.bilibili.bbq.feed.binder.HeaderBinder;
import com.bilibili.bbq.feed.binder.ListHeaderBinder;
import com.bilibili.bbq.feed.binder.MarginEndingBinder;
import com.bilibili.bbq.feed.binder.SpecialTitleBinder;
import com.bilibili.bbq.feed.binder.TitleBinder;
import com.bilibili.bbq.feed.binder.UpperListBinder;
import com.bilibili.qing.R;

public abstract class FeedAdapter extends MultiTypeAdapter<StoryItem> {

    public FeedAdapter() {
        // Each call pairs one layout resource id with the binder built for it. The eleven pairs
        // below are every layout id this constructor makes available to the adapter.
        registerBinder(R.layout.bbq_item_feed_binding_header, new HeaderBinder(this));
        registerBinder(R.layout.bbq_item_feed_binding_title, new TitleBinder(this));
        registerBinder(R.layout.bbq_item_feed_binding_content, new CoverBinder(this));
        registerBinder(R.layout.bbq_item_feed_binding_footer, new FooterBinder(this));
        registerBinder(R.layout.bbq_item_feed_binding_comment, new FeedCommentBinder(this));
        registerBinder(R.layout.bbq_item_feed_divider, new DividerBinder(this));
        registerBinder(R.layout.bbq_item_feed_binding_listheader, new ListHeaderBinder(this));
        registerBinder(R.layout.bbq_item_feed_binding_contentlist, new FeedContentListBinder(this));
        registerBinder(R.layout.bbq_item_feed_binding_specailtitle, new SpecialTitleBinder(this));
        registerBinder(R.layout.bbq_item_feed_binding_upperlist, new UpperListBinder(this));
        registerBinder(R.layout.bbq_item_margin_ending, new MarginEndingBinder(this));

        // 视频卡片相关
        registerProvider(VideoStory.class, new DefaultVideoBinderProvider(this));
        // 视频列表相关
        registerProvider(VideoListStory.class, new VideoListBinderProvider(this));
        // UpperListStory and EmptyStory get providers alongside the two video story types. A
        // StoryItem class not mapped here has no provider from this constructor.
        registerProvider(UpperListStory.class, new UpperListBinderProvider(this));
        registerProvider(EmptyStory.class, new StoryBinderProvider(this));
    }
}
