/*
 * Feeds a two-column staggered grid of short videos for one effect. onBindViewHolder fills each
 * card's title, uploader name, like count, avatar and a cover sized from half the screen width,
 * and stores the video's mSvid as the item tag, which the click and show tracking events both
 * read. A tap caches the whole list in FragmentPageCache under invokerKey, then routes to the
 * video page with the card's position and window bounds. appendVideos and setVideos change the
 * list the grid reads, and indexOfVideo with getItemRect lets the host find where a given video
 * sits on screen.
 */
package com.bilibili.bbq.bbq_biz_aggregation.effect;

import com.bilibili.qing.R;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.DebouncedClickListener2;
import app.common.DensityUtils;
import app.common.FragmentPageCache;
import app.common.VideoResourceUtils;

import com.bilibili.bbq.bbq_biz_aggregation.topic.EndingTopicHolder;
import com.bilibili.bbq.bbq_biz_aggregation.topic.VideoViewHolder;
import com.bilibili.bbq.bbq_biz_aggregation.topic.bean.EndingTopic;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

public class EffectVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Half the screen width in pixels, used as the cover width; for example, a 1080 px wide screen
     * gives 540.
     */
    private final int                 coverSize;
    /**
     * Backing list shared with callers: the constructor keeps the passed list by reference, and
     * getVideoList hands out the same object.
     */
    private       List<BBQVideoUrlBean.VideoData> videoList;
    private       long                effectId;
    /**
     * Key under which the video list is cached for the opened page; all taps from one adapter
     * share it, so each tap overwrites the previous cache entry.
     */
    private final String              invokerKey;

    public EffectVideoAdapter(Context context, long effectId, List<BBQVideoUrlBean.VideoData> videoList) {
        // A null list becomes an empty ArrayList so that getItemCount, appendVideos and
        // indexOfVideo work before any data arrives.
        this.videoList = null == videoList ? new ArrayList<>() : videoList;
        coverSize = DensityUtils.getScreenWidth(context) / 2;
        this.effectId = effectId;
        // context.toString() ties the key to this context instance; without a context the current
        // time in milliseconds is used.
        invokerKey = null != context ? context.toString() : String.valueOf(System.currentTimeMillis());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 comes from getItemViewType for every item that is not an EndingTopic.
        if (viewType == 0) {
            viewHolder = new VideoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bbq_item_space_opus, parent, false));
            viewHolder.itemView.setOnClickListener(new DebouncedClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    // Any exception from opening the page or building the event is printed and
                    // swallowed; if openVideoPage throws, the click event is not sent.
                    try {
                        openVideoPage(v, viewHolder.getLayoutPosition());
                        new TrackEvent.Builder()
                                .setEventId("bbq.item.card.0.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArg7(viewHolder.getAdapterPosition())
                                .withArg6(viewHolder.itemView.getTag())
                                .withArg5(effectId)
                                .build()
                                .send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Type 1 holders get no click listener, and onBindViewHolder only binds
            // VideoViewHolder, so nothing is written into them here.
            viewHolder = new EndingTopicHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bbq_item_topic_ending, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are ignored; with an empty list, size() - 1 is -1, so every
        // position returns here.
        if (position < 0 || position > videoList.size() - 1) {
            return;
        }
        if (holder instanceof VideoViewHolder) {
            BBQVideoUrlBean.VideoData video = videoList.get(position);
            // A null entry skips binding, so a recycled holder keeps its earlier content and tag.
            if (video == null) return;
            // The tag lets the show and click events report which video the card holds.
            holder.itemView.setTag(video.mSvid);
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            viewHolder.getTitle().setText(video.mTitle);
            viewHolder.getUpperName().setText(video.userInfo.mName);
            viewHolder.getLikeCount().setText(CountFormatter.formatCount(video.mFavourCount));
            // Without a head URL the avatar falls back to the local placeholder drawable.
            if (!TextUtils.isEmpty(video.userInfo.mHeadUrl)) {
                String upperUrl = CoordinateFormatter.formatCoordinate(80, 80, video.userInfo.mHeadUrl);
                viewHolder.getUpperAvatar().setImageURI(Uri.parse(upperUrl));
            } else {
                ImageLoader.getInstance().loadResource(R.drawable.bbq_image_placeholder, viewHolder.getUpperAvatar());
            }

            // Cover height is four thirds of the width: 540 wide gives 720 high.
            int coverHeight = coverSize * 4 / 3;
            String coverUrl = CoordinateFormatter.formatCoordinate(coverSize, coverHeight, video.getCoverUrl());
            ImageLoader.getInstance().loadWithPlaceholder(coverUrl, viewHolder.getCoverImage(), R.drawable.bbq_image_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = videoList.get(position);
        // Type 1 selects the ending topic layout in onCreateViewHolder; every other item uses the
        // video card.
        if (obj instanceof EndingTopic) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only cards bound with a tag report a show; the event fires on each attach, so a card
        // scrolled out and back in is reported again.
        if (holder.itemView.getTag() != null) {
            new TrackEvent.Builder()
                    .setEventId("bbq.item.card.0.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArg7(holder.getAdapterPosition())
                    .withArg6(holder.itemView.getTag())
                    .withArg5(effectId)
                    .build()
                    .send();
        }
    }

    public void appendVideos(List<BBQVideoUrlBean.VideoData> videoDataList) {
        if (videoDataList != null && !videoDataList.isEmpty()) {
            // The insert range starts at the old size: with 20 videos and 10 new ones, rows 20 to
            // 29 are announced as inserted.
            int positionStart = videoList.size();
            int itemCount = videoDataList.size();
            videoList.addAll(videoDataList);
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    public void setVideos(List<BBQVideoUrlBean.VideoData> videoDataList) {
        videoList.clear();
        notifyDataSetChanged();
        // The new list must be non-null, since addAll is called on it without a check.
        videoList.addAll(videoDataList);
        notifyDataSetChanged();
    }

    public List<BBQVideoUrlBean.VideoData> getVideoList() {
        return videoList;
    }

    private void openVideoPage(View view, int position) {
        // The full current list is cached before routing so the opened page can read it under the
        // same invokerKey passed in the param below.
        FragmentPageCache.getInstance().setPages(invokerKey, VideoResourceUtils.toPageBeans(getVideoList()));
        Rect rect = new Rect();
        int[] loc = new int[2];
        // Bounds are in window coordinates: the card's top-left from getLocationInWindow plus its
        // measured width and height.
        view.getLocationInWindow(loc);
        rect.left = loc[0];
        rect.top = loc[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        InvokerDataListParam invokerDataListParam =
                new InvokerDataListParam(16384,
                        position, 275,
                        rect, invokerKey);
        Bundle bundle = new Bundle();
        bundle.putParcelable("invoker_video_data", invokerDataListParam);
        Router.getGlobal().with(view.getContext()).withExtras(bundle).resolve("action://openPage/commonVideo");
    }

    /**
     * Linear scan returning the first index whose mSvid matches, or -1 when the list is empty or
     * no video matches.
     */
    public int indexOfVideo(long svid) {
        if (getItemCount() <= 0) return -1;
        for (int i = 0; i < getItemCount(); ++i) {
            if (getVideoList().get(i).mSvid == svid) {
                return i;
            }
        }
        return -1;
    }

    // Window bounds of the item at the given position, or null when it is not currently visible
    public Rect getItemRect(RecyclerView pager, int target) {
        // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager; any other manager
        // throws ClassCastException here.
        StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) pager.getLayoutManager();
        int firstVisible;
        int lastVisible;
        if (gridLayoutManager.getChildCount() > 0) {
            // Arrays of length 2 hold one entry per span of the two-column grid, filled by the
            // find calls below.
            int[] positions = new int[2];
            int[] temp = new int[2];
            gridLayoutManager.findFirstVisibleItemPositions(positions);
            gridLayoutManager.findLastVisibleItemPositions(temp);
            // The visible range spans both columns: first positions {4, 5} and last positions {9,
            // 10} give 4 to 10.
            firstVisible = Math.min(positions[0], positions[1]);
            lastVisible = Math.max(temp[0], temp[1]);
            if (target >= firstVisible && target <= lastVisible) {
                RecyclerView.ViewHolder viewHolder = pager.findViewHolderForAdapterPosition(target);
                // A position in range may still have no attached holder, and then no bounds can be
                // measured.
                if (null == viewHolder) return null;
                Rect rect = new Rect();
                int[] loc = new int[2];
                viewHolder.itemView.getLocationInWindow(loc);
                rect.left = loc[0];
                rect.top = loc[1];
                rect.right = rect.left + viewHolder.itemView.getWidth();
                rect.bottom = rect.top + viewHolder.itemView.getHeight();
                return rect;
            }
        }
        return null;
    }
}
