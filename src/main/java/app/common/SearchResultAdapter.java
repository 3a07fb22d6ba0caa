/*
 * Abstract base adapter for search and discovery result lists. Its constructor fills
 * MultiTypeAdapter's registries: one view binder per item layout, keyed by layout resource id, and
 * one provider per result bean class, keyed by that class. Every binder and provider is given this
 * adapter. There are nine layouts but only eight result classes, so the two sets do not line up
 * one to one. Subclasses inherit the full registration and add whatever else they need.
 */
package app.common;

import com.bilibili.bbq.search.bean.BlankResult;
import com.bilibili.bbq.search.bean.DiscoveryBannerResult;
import com.bilibili.bbq.search.bean.HotTopicResult;
import com.bilibili.bbq.search.bean.RecommendVideoTitleResult;
import com.bilibili.bbq.search.bean.SearchResult;
import com.bilibili.bbq.search.bean.TopicResult;
import com.bilibili.bbq.search.bean.UserResult;
import com.bilibili.bbq.search.bean.VideoEmptyResult;
import com.bilibili.bbq.search.bean.VideoResult;
import com.bilibili.bbq.search.binder.BannerItemBinder;
import com.bilibili.bbq.search.binder.EndingBinder;
import com.bilibili.bbq.search.binder.HotTopicBinder;
import com.bilibili.bbq.search.binder.RecommendVideoTitleBinder;
import com.bilibili.bbq.search.binder.TopicBinder;
import com.bilibili.bbq.search.binder.TopicListBinder;
import com.bilibili.bbq.search.binder.UserBinder;
import com.bilibili.bbq.search.binder.VideoEmptyBinder;
import com.bilibili.bbq.search.binder.WaterfallBinder;
import com.bilibili.qing.R;

public abstract class SearchResultAdapter extends MultiTypeAdapter<SearchResult> {

    public SearchResultAdapter() {
        // All binders are registered before any provider is constructed, so the layout registry is
        // complete by the time each provider receives this adapter.
        registerBinder(R.layout.bbq_item_recommend_video_title, new RecommendVideoTitleBinder(this));
        registerBinder(R.layout.bbq_item_search_hresult, new HotTopicBinder(this));
        registerBinder(R.layout.bbq_item_banner, new BannerItemBinder(this));
        registerBinder(R.layout.bbq_item_video_empty, new VideoEmptyBinder(this));
        registerBinder(R.layout.bbq_item_seach_bind_ttresult, new TopicBinder(this));
        registerBinder(R.layout.bbq_item_seach_bind_tresult, new TopicListBinder(this));
        registerBinder(R.layout.bbq_item_discovery_bind_waterfall, new WaterfallBinder(this));
        registerBinder(R.layout.bbq_item_seach_bind_uresult, new UserBinder(this));
        registerBinder(R.layout.bbq_item_ending, new EndingBinder(this));
        // Each result class appears once, so every listed bean type ends up with a single
        // provider.
        registerProvider(RecommendVideoTitleResult.class, new RecommendVideoTitleProvider(this));
        registerProvider(HotTopicResult.class, new HotTopicProvider(this));
        registerProvider(DiscoveryBannerResult.class, new DiscoveryBannerProvider(this));
        registerProvider(VideoEmptyResult.class, new VideoEmptyProvider(this));
        registerProvider(TopicResult.class, new TopicProvider(this));
        registerProvider(VideoResult.class, new VideoResultProvider(this));
        registerProvider(UserResult.class, new UserProvider(this));
        registerProvider(BlankResult.class, new BlankProvider(this));
    }


}
