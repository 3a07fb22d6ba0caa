/*
 * Shows the videos that use one piece of music as a grid. Each item is a VideoViewHolder, or an
 * EndingTopicHolder when the item is an EndingTopic. Tapping a video caches the whole list as
 * pages in FragmentPageCache under sourceId. It then routes to the common video page with the
 * tapped view's window rect, so the player can page through the same list. Bound items are tagged
 * with their svid, and that tag drives the show and click tracking events. The list can be grown
 * with addVideos or replaced with setVideos. findPositionBySvid and getItemRectInWindow let
 * callers map a player page back to a grid cell and its bounds on screen.
 */
package com.bilibili.bbq.bbq_biz_aggregation.music;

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

/**
 * 配乐视频列表Adapter
 */
public class MusicListAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type for ordinary video cells; items that are not EndingTopic get this type.
     */
    private static final int ITEM_TYPE_VIDEO = 0;
    /**
     * View type for items that are EndingTopic instances.
     */
    private static final int ITEM_TYPE_ENDING = 1;

    /**
     * A non-null constructor list is used as is, not copied, so later addVideos/setVideos calls
     * also change the caller's list.
     */
    private List<BBQVideoUrlBean.VideoData> videoList;
    /**
     * Key for this list's entry in FragmentPageCache, also passed to the player in
     * InvokerDataListParam; it is the context's toString, or the current time when the context is
     * null.
     */
    private final String sourceId;
    /**
     * Cover width in pixels; e.g. a 1080 px wide screen gives 540, and covers are requested at
     * 540x720.
     */
    private final int screenHalfWidth;
    /**
     * Sent as the parent id on every show and click event.
     */
    private long musicId;

    public MusicListAdapter(Context context, long musicId, List<BBQVideoUrlBean.VideoData> data){
        if (data == null) {
            videoList = new ArrayList<>();
        } else {
            videoList = data;
        }
        int screenWidth = DensityUtils.getScreenWidth(context);
        screenHalfWidth = (screenWidth / 2);
        this.musicId = musicId;
        sourceId = context != null ? context.toString() : String.valueOf(System.currentTimeMillis());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than ITEM_TYPE_VIDEO gets the ending layout.
        if (ITEM_TYPE_VIDEO == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_space_opus, parent, false);
            VideoViewHolder holder = new VideoViewHolder(view);
            holder.itemView.setOnClickListener(new DebouncedClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    // Exceptions from routing or tracking are printed and swallowed, so a bad tap
                    // does not crash the list.
                    try {
                        // Opens the player at the layout position, while the event reports the
                        // adapter position; RecyclerView lets these differ while updates are
                        // pending.
                        openVideoPage(v, holder.getLayoutPosition());
                        new TrackEvent.Builder().setEventId("bbq.music.item.0.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withPosition(holder.getAdapterPosition())
                                .withItemId(holder.itemView.getTag())
                                .withParentId(musicId)
                                .build().send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_topic_ending, parent, false);
            return new EndingTopicHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only video holders whose position is inside the list are bound; ending holders get no
        // data here.
        if (position >= 0 && position <= videoList.size() - 1 && holder instanceof VideoViewHolder) {
            BBQVideoUrlBean.VideoData data = videoList.get(position);
            // A null item leaves the holder showing whatever it held before, including its old
            // tag.
            if (data == null) {
                return;
            }

            // The svid tag is what the show and click events report as the item id.
            holder.itemView.setTag(data.mSvid);
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            viewHolder.getTitle().setText(data.mTitle);
            viewHolder.getUpperName().setText(data.userInfo.mName);
            viewHolder.getLikeCount().setText(CountFormatter.formatCount(data.mFavourCount));
            if (!TextUtils.isEmpty(data.userInfo.mHeadUrl)) {
                // The avatar is requested at 80x80 through CoordinateFormatter; an empty head URL
                // falls back to the placeholder drawable.
                String avatarUrl = CoordinateFormatter.formatCoordinate(80, 80, data.userInfo.mHeadUrl);
                viewHolder.getUpperAvatar().setImageURI(Uri.parse(avatarUrl));
            } else {
                ImageLoader.getInstance().loadResource(R.drawable.bbq_image_placeholder, viewHolder.getUpperAvatar());
            }

            // Requests a 3:4 cover sized to half the screen width, matching two columns.
            String coverUrl = CoordinateFormatter.formatCoordinate(screenHalfWidth, screenHalfWidth * 4 / 3, data.getCoverUrl());
            ImageLoader.getInstance().loadWithPlaceholder(coverUrl, viewHolder.getCoverImage(), R.drawable.bbq_image_placeholder);

        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses the type from the runtime class of the item, so ending items must be EndingTopic
        // instances stored in the same list.
        if (videoList.get(position) instanceof EndingTopic) {
            return ITEM_TYPE_ENDING;
        } else {
            return ITEM_TYPE_VIDEO;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only holders tagged in onBindViewHolder report a show event each time they attach.
        if (holder.itemView.getTag() != null) {
            Object reportObj = holder.itemView.getTag();
            new TrackEvent.Builder().setEventId("bbq.music.item.0.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withPosition(holder.getAdapterPosition())
                    .withItemId(reportObj)
                    .withParentId(musicId)
                    .build().send();
        }

    }

    public void addVideos(List<BBQVideoUrlBean.VideoData> data) {
        if (data == null || data.isEmpty()) {
            return;

        }

        // Captured before addAll so the insert range is right; e.g. 10 items plus 5 new notifies
        // positions 10 to 14.
        int startPosition = videoList.size();
        int addCount = data.size();

        videoList.addAll(data);
        notifyItemRangeInserted(startPosition, addCount);
    }

    /**
     * Replaces the contents in place, keeping the same list object that getVideos returns; data
     * must be non-null, since addAll throws on null.
     */
    public void setVideos(List<BBQVideoUrlBean.VideoData> data) {
        videoList.clear();
        notifyDataSetChanged();
        videoList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<BBQVideoUrlBean.VideoData> getVideos() {
        return videoList;
    }


    private void openVideoPage(View v, int videoPos) {
        // 缓存当前列表数据
        FragmentPageCache.getInstance().setPages(sourceId, VideoResourceUtils.toPageBeans(getVideos()));

        // Window coordinates of the tapped cell; e.g. location (0, 300) and size 540x720 give the
        // rect (0, 300, 540, 1020).
        Rect rect = new Rect();
        int[] location = new int[2];
        v.getLocationInWindow(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();

        // Carries the tapped position, the cell's rect and sourceId to the player; the numeric
        // arguments are passed as they stand.
        InvokerDataListParam videoParam = new InvokerDataListParam(2048, videoPos, 275, rect, sourceId);
        Bundle bundle = new Bundle();
        // The video page reads the parameter from this bundle key.
        bundle.putParcelable("invoker_video_data", videoParam);

        Router.getGlobal().with(v.getContext())
                .withExtras(bundle)
                .resolve("action://openPage/commonVideo");
    }

    /**
     * 通过svid寻找对应的位置
     */
    public int findPositionBySvid(long svid) {
        // Linear scan returning the first item whose mSvid matches, or NO_POSITION if none or the
        // list is empty.
        int itemCount = getItemCount();
        if (itemCount <= 0) {
            return RecyclerView.NO_POSITION;
        }

        for (int i = 0; i < itemCount; i++) {
            if (getVideos().get(i).mSvid == svid) {
                return i;
            }
        }

        return RecyclerView.NO_POSITION;
    }

    // 通过position获取对应的位置
    public Rect getItemRectInWindow(RecyclerView rv, int position) {
        // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rv.getLayoutManager();

        // Nothing is laid out yet, so no rect can be measured.
        if (layoutManager.getChildCount() <= 0) {
            return null;
        }

        // Arrays of size 2 assume exactly two spans, one slot per span.
        int[] targetInts = new int[2];
        int[] lastInts = new int[2];
        layoutManager.findFirstVisibleItemPositions(targetInts);
        layoutManager.findLastVisibleItemPositions(lastInts);

        // Widens to the union of both spans; e.g. first {4, 5} and last {10, 11} give the range 4
        // to 11.
        int firstPosition = Math.min(targetInts[0], targetInts[1]);
        int lastPosition = Math.max(lastInts[0], lastInts[1]);
        if (position >= firstPosition && position <= lastPosition) {
            // Can be null for a position in the range whose view is not laid out yet.
            RecyclerView.ViewHolder viewHolder = rv.findViewHolderForAdapterPosition(position);
            if (viewHolder == null) {
                return null;
            }
            Rect rect = new Rect();
            final int[] location = new int[2];
            //获取视频浮层的位置信息
            viewHolder.itemView.getLocationInWindow(location);
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + viewHolder.itemView.getWidth();
            rect.bottom = rect.top + viewHolder.itemView.getHeight();
            return rect;
        }
        // Positions outside the visible range have no rect, and the caller receives null.
        return null;
    }
}
