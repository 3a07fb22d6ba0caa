/*
 * Feeds a grid of video cards, plus one optional closing row, from a list of video entries that
 * the adapter shares with its caller. A sentinel EndingTopic entry in that list becomes the
 * closing row, and every other entry becomes a video card. Binding fills a card's text and images,
 * and stores the video's svid as the row's tag; both tracking events read that tag. Clicking a
 * card first stores the whole list, minus the sentinel, as player pages in FragmentPageCache under
 * the invoker id. It then opens the video page through the router, passing the clicked position
 * and the card's bounds.
 */
package com.bilibili.bbq.bbq_biz_aggregation.topic;

import com.bilibili.qing.R;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.DebouncedClickListener2;
import app.common.DensityUtils;
import app.common.FragmentPageCache;
import app.common.VideoResourceUtils;

import com.bilibili.bbq.bbq_biz_aggregation.topic.bean.EndingTopic;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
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

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Half the screen width, used as the requested cover width. The height asked for is 4/3 of it,
     * so a 1080 px screen requests 540 x 720 covers.
     */
    private final int coverWidth;

    /**
     * The caller's list object is kept as is, not copied. The activity reads it through getVideos
     * and grows it through the add methods, and it may end with an EndingTopic sentinel.
     */
    private List<BBQVideoUrlBean.VideoData> videos;
    private long topicId;
    private Context context;

    public TopicAdapter(Context context, long topicId, List<BBQVideoUrlBean.VideoData> videos) {
        // A null list becomes an empty one, so size() and get() never need a null check later.
        this.videos = videos == null ? new ArrayList<>() : videos;
        int screenWidth = DensityUtils.getScreenWidth(context);
        coverWidth = screenWidth / 2;
        this.topicId = topicId;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 is a video card; any other type, which is 1 from getItemViewType, is the closing
        // row.
        if (viewType == 0) {
            RecyclerView.ViewHolder holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_space_opus, parent, false));
            // The listener is attached once, when the holder is created. It reads the position at
            // click time, so the value reflects any items inserted since the card was bound.
            holder.itemView.setOnClickListener(new DebouncedClickListener2() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        int position = holder.getAdapterPosition();
                        BBQVideoUrlBean.VideoData prev = null;
                        int prevPos = position - 1;
                        if (prevPos >= 0 && prevPos < videos.size()) {
                            prev = videos.get(prevPos);
                        }
                        BBQVideoUrlBean.VideoData next = null;
                        int nextPos = position + 1;
                        if (nextPos >= 0 && nextPos < videos.size()) {
                            next = videos.get(nextPos);
                        }
                        boolean nextIsEnding = next instanceof EndingTopic;
                        // The player is opened before the click event is sent; any exception in
                        // either step is caught and printed, so a bad click cannot crash the list.
                        openPlayer(holder.itemView.getContext(), v, position);
                        // Reports the position, the svid tag stored at bind time, and the topic
                        // id.
                        new TrackEvent.Builder().setEventId("bbq.topic.video.0.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArg5(holder.getAdapterPosition())
                                .withArg6(holder.itemView.getTag())
                                .withArg7(topicId)
                                .build()
                                .send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return holder;
        } else {
            return new EndingTopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_topic_ending, parent, false));
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ignores positions outside the list, e.g. position 5 when only 5 items exist.
        if (position < 0 || position > videos.size() - 1) {
            return;
        }
        // Closing rows have nothing to bind.
        if (!(holder instanceof VideoViewHolder)) {
            return;
        }
        VideoViewHolder vh = (VideoViewHolder) holder;
        BBQVideoUrlBean.VideoData videoData = videos.get(position);

        // The svid tag marks this row as a bound video card. The show event on attach and the
        // click event both send it.
        holder.itemView.setTag(videoData.mSvid);
        ((VideoViewHolder) holder).getTitle().setText(videoData.mTitle);
        ((VideoViewHolder) holder).getUpperName().setText(videoData.userInfo.mName);
        ((VideoViewHolder) holder).getLikeCount().setText(CountFormatter.formatCount(videoData.mFavourCount));
        ((VideoViewHolder) holder).getLikeCount().bringToFront();

        // Avatars are requested at 80 x 80 through the URL formatter. An empty URL loads the
        // placeholder drawable into the view instead.
        if (!TextUtils.isEmpty(videoData.userInfo.mHeadUrl)) {
            String formattedHeadUrl = CoordinateFormatter.formatCoordinate(80, 80, videoData.userInfo.mHeadUrl);
            vh.getUpperAvatar().setImageURI(Uri.parse(formattedHeadUrl));
        } else {
            ImageLoader.getInstance().loadResource(R.drawable.bbq_image_placeholder, vh.getUpperAvatar());
        }

        String coverUrl = CoordinateFormatter.formatCoordinate(coverWidth, (coverWidth * 4 / 3), videoData.getCoverUrl());
        ImageLoader.getInstance().loadWithPlaceholder(coverUrl, vh.getCoverImage(), R.drawable.bbq_image_placeholder);

        // The corner mark shows only for non-empty text. Setting it GONE otherwise also clears a
        // mark left over from a recycled card.
        if (!TextUtils.isEmpty(videoData.cornerMark)) {
            vh.getCornerMark().setVisibility(View.VISIBLE);
            vh.getCornerMark().setText(videoData.cornerMark);
            vh.getCornerMark().bringToFront();
        } else {
            vh.getCornerMark().setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the sentinel type gets view type 1, so at most one kind of row skips binding.
        if (videos.get(position) instanceof EndingTopic) {
            return 1;
        } else {

            return 0;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Closing rows never get a tag, so only video cards send a show event.
        if (holder.itemView.getTag() != null) {
            new TrackEvent.Builder().setEventId("bbq.topic.video.0.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArg5(holder.getAdapterPosition())
                    .withArg6(holder.itemView.getTag())
                    .withArg7(topicId)
                    .build()
                    .send();
        }
    }

    /**
     * Inserts into the shared list and notifies just that one position; i must be between 0 and
     * size() inclusive.
     */
    public void insertItem(int i, BBQVideoUrlBean.VideoData videoData) {

        videos.add(i, videoData);
        notifyItemInserted(i);
    }

    public void addItem(BBQVideoUrlBean.VideoData videoData) {
        // Appending is an insert at the current size, e.g. at index 20 for a list of 20.
        insertItem(videos.size(), videoData);
    }

    public void addItems(List<BBQVideoUrlBean.VideoData> videoDataList) {
        // A null or empty batch is ignored. Otherwise, appending 6 items to 10 notifies a range
        // that starts at 10 with a count of 6.
        if (null != videoDataList && !videoDataList.isEmpty()) {
            int position = videos.size();
            int count = videoDataList.size();
            videos.addAll(videoDataList);
            notifyItemRangeInserted(position, count);
        }
    }

    /**
     * Returns the live list; the activity indexes it by adapter position when it looks up visible
     * cards.
     */
    public List<BBQVideoUrlBean.VideoData> getVideos() {
        return videos;
    }

    /**
     * Pages are stored in the cache under the invoker id before the router opens the player. The
     * parameter object carries that same id, the start position, and the rect taken from the
     * clicked view.
     */
    private void openPlayer(Context context, View view, int position) {
        InvokerDataListParam invokerData = new InvokerDataListParam(128, position, getInvokerId());
        FragmentPageCache.getInstance().setPages(getInvokerId(), toPageBeans(videos));
        Bundle bundle = new Bundle();
        bundle.putParcelable("invoker_video_data", invokerData);
        invokerData.animType = 275;
        invokerData.calcRect(view);
        Router.getGlobal().with(context).withExtras(bundle).resolve("action://openPage/commonVideo");
    }

    /**
     * Skips the sentinel and drops entries that convert to null. Any exception ends the loop
     * early, and the pages converted so far are still returned.
     */
    private List<BBQPageBean> toPageBeans(List<BBQVideoUrlBean.VideoData> videoDataList) {
        List<BBQPageBean> pageBeanList = new ArrayList<>();
        try {
            if (videoDataList != null) {
                for (BBQVideoUrlBean.VideoData videoData : videoDataList) {
                    if (videoData instanceof EndingTopic) {
                        continue;
                    }
                    BBQPageBean pageBean = VideoResourceUtils.toPageBean(videoData);
                    if (pageBean != null) {
                        pageBeanList.add(pageBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageBeanList;
    }

    /**
     * This id keys the adapter's page list, the activity's data source and the activity's page
     * callbacks in FragmentPageCache. A non-null context gives the same string on every call.
     */
    public String getInvokerId() {
        return context != null ? context.toString() : String.valueOf(System.currentTimeMillis());
    }

}
