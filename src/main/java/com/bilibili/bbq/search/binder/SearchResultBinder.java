/*
 * Binds search-result videos into two-column waterfall cells and, when a cover is tapped, opens
 * the shared video page with the list that video belongs to. createBindingModel turns a
 * VideoResult into display text and a cover URL sized for half the screen, and subclasses copy
 * that model into their layouts. openVideoPage takes one of two paths: recommended results use the
 * adapter's result items, and other results use the adapter's videos minus those items. Either
 * list becomes page beans, stored in FragmentPageCache under a key built from the Context, and
 * that key reaches the video page through the Router extras. Show and click tracking events are
 * sent along the way, and each item's hasShow flag limits its video show event to once per
 * attachment.
 */
package com.bilibili.bbq.search.binder;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import app.common.BaseViewHolder;
import app.common.DataBindingItemBinder;
import app.common.DataBindingViewHolder2;
import app.common.DensityUtils;
import app.common.FragmentPageCache;
import app.common.ItemBinder;
import app.common.ItemClickHandler;
import app.common.MultiTypeAdapter;
import app.common.SearchSection;
import app.common.SearchHighlighter;
import app.common.WaterfallBindingModel;
import app.common.VideoResourceUtils;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.search.bean.RecommendVideoTitleResult;
import com.bilibili.bbq.search.bean.VideoResult;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses such as WaterfallBinder supply the view holder, the layout and the bindData that
 * copies the model into bindings; this class supplies the model, click routing and tracking.
 */
public abstract class SearchResultBinder extends DataBindingItemBinder<VideoResult, DataBindingViewHolder2, WaterfallBindingModel> {

    /**
     * Builds a new model on each call. The cover is requested at half the screen width, and its
     * height is that width divided by 3/4, so a 1080-pixel screen gives 540 by 720. item.userInfo
     * must be non-null because its head URL and name are read directly.
     */
    protected WaterfallBindingModel createBindingModel(Context context, VideoResult item) {
        final WaterfallBindingModel displayInfo = new WaterfallBindingModel();
        final int coverWidth = DensityUtils.getScreenWidth(context) / 2;
        final int coverHeight = (int) (coverWidth * 1f / (3f / 4f));
        displayInfo.setCoverUrl(CoordinateFormatter.formatCoordinate(coverWidth, coverHeight, item.getCoverUrl()))
                .setResultText(SearchHighlighter.toSpanned(context, item.highLightTitle))
                .setFavouriteText(CountFormatter.formatCount(item.mFavourCount))
                .setFace(item.userInfo.mHeadUrl)
                .setUname(item.userInfo.mName);

        return displayInfo;
    }

    @Override
    public void bind(VideoResult videoResult, DataBindingViewHolder2 holder, List<ItemBinder<? super VideoResult, ? extends BaseViewHolder>> binders, int position, List<Object> payloads) {
        super.bind(videoResult, holder, binders, position, payloads);
        // Raises the like-count view to the top of its parent's drawing order after every bind, so
        // it is drawn over its siblings.
        holder.findViewById(R.id.like_count).bringToFront();
    }

    @Override
    protected ItemClickHandler<VideoResult, DataBindingViewHolder2> createClickHandler() {
        // The method reference adapts onCoverClick to the handler interface; WaterfallBinder
        // stores the result in clickHandler from its constructor.
        return this::onCoverClick;
    }

    /**
     * Only taps on the cover view id act; any other id does nothing. The keyword comes from the
     * adapter when it is a SearchSection and is empty otherwise.
     */
    private void onCoverClick(View view, VideoResult item, DataBindingViewHolder2 holder, List objects, int position) {
        switch (view.getId()) {
            case R.id.rr_cover:
                int pos = holder.getPosition();
                MultiTypeAdapter adapter = this.getAdapter();
                String keyword = adapter instanceof SearchSection ? ((SearchSection) adapter).getKeyword() : "";
                // The holder's adapter position is passed as the start page, which only the
                // non-recommended path uses. The page is opened before the click events are sent.
                openVideoPage(holder.itemView.getContext(), holder.findViewById(R.id.header_cover), item, keyword, pos);
                position = holder.getPosition();
                new TrackEvent.Builder()
                        .setEventId("bbq.search-results.video.item.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(holder.getPosition())
                        .withArg6(item.mSvid)
                        .withArg7(item.seid)
                        .withArg8(item.queryId)
                        .build().send();
                // A recommended item also sends a second click event carrying its recommendIndex,
                // in addition to the generic video click.
                if (item.isRecommend) {
                    new TrackEvent.Builder()
                            .setEventId("bbq.search-results.rcmd.item.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArg5(item.mSvid)
                            .withArg6(item.recommendIndex)
                            .withArg7(item.seid)
                            .build().send();
                }
                break;
        }
    }

    /**
     * Both paths cast the adapter to SearchSection, so they need one. In the recommended path the
     * start index is found by svid and the invoker computes the rect from coverView. In the other
     * path the start page is the caller's position and the rect is built here from window
     * coordinates.
     */
    private void openVideoPage(Context context, View coverView, VideoResult item, String keyword, int defPage) {
        if (item.isRecommend) {
            List<VideoResult> list = (List<VideoResult>) ((SearchSection) this.getAdapter()).getResultItems();
            String key = getRecommendKey(context);
            // The pages must be cached before routing because the invoker carries only this key,
            // not the list.
            FragmentPageCache.getInstance().setPages(key, toPageBeans(list));
            // Falls back to 0 when the svid is not found in the list.
            int index = indexOfVideo(list, item);
            InvokerDataListParam param = new InvokerDataListParam(256, index, key);
            param.animType = 275;
            param.calcRect(coverView);
            Router.getGlobal().with(context)
                    .withExtras(videoPageExtras(param))
                    .resolve("action://openPage/commonVideo");

        } else {
            List<VideoResult> list = getVideoList();
            Map<String, String> map = new HashMap();
            map.put("queryString", keyword);

            // The rect is the cover's bounds in window coordinates. For example, a 540x720 cover
            // at (540, 300) gives left 540, top 300, right 1080 and bottom 1020.
            Rect r = new Rect();
            int[] screenLocation = new int[2];
            coverView.getLocationInWindow(screenLocation);
            r.left = screenLocation[0];
            r.top = screenLocation[1];
            r.right = r.left + coverView.getWidth();
            r.bottom = r.top + coverView.getHeight();

            List<BBQPageBean> beans = toPageBeans(list);
            String key = getVideoDataKey(context);
            FragmentPageCache.getInstance().setPages(key, beans);
            int animType = 275;
            InvokerDataListParam param = new InvokerDataListParam(4, defPage, animType, r, key);
            Router.getGlobal().with(context)
                    .withExtras(videoPageExtras(param))
                    .resolve("action://openPage/commonVideo");
        }
    }

    /**
     * Keeps adapter items of the VideoData type, then subtracts the SearchSection's result items.
     * removeAll matches items by equals, and a null result list leaves everything in place.
     */
    private List<VideoResult> getVideoList() {
        List<Object> objects = this.getAdapter().getItems();
        List<VideoResult> result = new ArrayList();
        Iterator iterator = objects.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof BBQVideoUrlBean.VideoData) {
                result.add((VideoResult) item);
            }
        }

        // recommended videos are opened from their own list
        List<VideoResult> recommends = (List<VideoResult>) ((SearchSection) this.getAdapter()).getResultItems();
        if (recommends != null) {
            result.removeAll(recommends);
        }

        return result;
    }

    /**
     * The key joins the Context's toString with a class name, so each Context instance gets its
     * own cache entry. Using a different class name than getRecommendKey keeps the two lists from
     * overwriting each other.
     */
    String getVideoDataKey(Context context) {
        return context.toString() + BBQVideoUrlBean.VideoData.class.getName();
    }


    /**
     * A null list gives an empty result, and items that VideoResourceUtils turns into null are
     * skipped. An exception ends the conversion early and returns the beans converted so far.
     */
    private List<BBQPageBean> toPageBeans(List<VideoResult> list) {
        List<BBQPageBean> beans = new ArrayList();

        try {
            if (list != null) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    VideoResult video = (VideoResult) iterator.next();
                    BBQPageBean bean = VideoResourceUtils.toPageBean(video);
                    if (bean != null) {
                        beans.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return beans;
    }

    @Override
    public void onViewAttached(BaseViewHolder holder) {
        super.onViewAttached(holder);

        try {
            SearchSection adapter = (SearchSection) this.getAdapter();
            VideoResult item = (VideoResult) adapter.getItem(holder.getPosition());
            if (!item.hasShow) {
                item.hasShow = true;
                (new TrackEvent.Builder())
                        .setEventId("bbq.search-results.video.item.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArg5(holder.getPosition())
                        .withArg6(item.mSvid)
                        .withArg7(item.seid)
                        .withArg8(item.queryId)
                        .build().send();
            }

            if (item.isRecommend) {
                (new TrackEvent.Builder())
                        .setEventId("bbq.search-results.rcmd.item.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArg5(item.mSvid)
                        .withArg6(item.recommendIndex)
                        .withArg7(item.seid)
                        .build().send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindingRecycled(DataBindingViewHolder2 holder) {
        super.onBindingRecycled(holder);

        try {
            SearchSection adapter = (SearchSection) this.getAdapter();
            VideoResult item = (VideoResult) adapter.getItem(holder.getPosition());
            // Clearing the flag lets the item's video show event fire again the next time it is
            // attached.
            item.hasShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getRecommendKey(Context context) {
        return context.toString() + RecommendVideoTitleResult.class.getName();
    }

    /**
     * Linear search comparing mSvid with ==. It returns the index of the first match, and 0 for a
     * null or empty list, a null video or no match. For example, svids [7, 9, 12] with video 9
     * give 1.
     */
    private int indexOfVideo(List<VideoResult> list, VideoResult video) {
        if (list != null && !list.isEmpty() && video != null) {
            int index = 0;

            while (true) {
                if (index >= list.size()) {
                    return 0;
                }
                if (list.get(index).mSvid == video.mSvid) {
                    break;
                }
                ++index;
            }
            return index;
        } else {
            return 0;
        }
    }

    /**
     * The extras the video page reads its invoker from, as the topic and favourite lists pass it.
     */
    static Bundle videoPageExtras(Parcelable param) {
        Bundle extras = new Bundle();
        extras.putParcelable("invoker_video_data", param);
        return extras;
    }
}
