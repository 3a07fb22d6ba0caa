/*
 * Shows the videos of one topic in a RecyclerView, with an ending item, marked by EndingVideoBean,
 * using its own layout. The adapter routes create, bind and attach calls to its own methods:
 * binding fills cover, title and like count for video rows and tags them with the video's mSvid,
 * then sets a click handler on every row that passes the neighbouring videos and the topic id to a
 * listener; attaching sends a show event. Click and show events both carry the row's adapter
 * position and tag.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.search.bean.EndingVideoBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.qing.R;

import java.util.List;

public class TopicAdapter extends SimpleListAdapter2 {
	
	private TopicClickListener listener;
	private long               topicId;
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemViewHolder((BaseViewHolder) holder, position);
	}
	
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		onItemShown((BaseViewHolder) holder);
	}
	
	public TopicAdapter(long topicId, List<BBQVideoUrlBean.VideoData> datas) {
		super(datas);
		this.topicId = topicId;
	}
	
	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}
	
	@Override
	public int getItemViewType(int position) {
		// View type 1 is the ending row, 0 any video row.
		if (getItems().get(position) instanceof EndingVideoBean) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

		if (viewType == 0) {
			final BaseViewHolder holder =
					new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_inner_topic, parent, false));

			return holder;
		} else {
			final BaseViewHolder holder =
					new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_inner_topic_ending, parent, false));

			return holder;
		}
	}
	
	public void setListener(TopicClickListener listener) {
		this.listener = listener;
	}

	public void bindItemViewHolder(final BaseViewHolder holder, final int position) {

		final Context context = holder.itemView.getContext();
		// Cover requests are sized to 171 by 228 dp converted to pixels for the screen's density.
		final int     width   = DensityUtils.dp2px(context, 171);
		final int     height  = DensityUtils.dp2px(context, 228);
        if(!(getItem(position) instanceof EndingVideoBean)) {
			ImageLoader.getInstance()
					.loadWithPlaceholder(CoordinateFormatter.formatCoordinate(width, height, ((BBQVideoUrlBean.VideoData) getItem(position)).getCoverUrl()),
							(ImageView) holder.findViewById(R.id.topic_cover), R.color.bbq_text_color_primary_light);
			// Read back by the click and show events; ending rows are never tagged, and since
			// RecyclerView pools holders by view type, a video row's tag does not carry over to
			// them.
			holder.itemView.setTag(((BBQVideoUrlBean.VideoData) getItem(position)).mSvid);
			((TextView) holder.findViewById(butterknife.R.id.title)).setText(((BBQVideoUrlBean.VideoData) getItem(position)).mTitle);
			holder.findViewById(R.id.like_count).bringToFront();
			((TextView) holder.findViewById(R.id.like_count)).setText(CountFormatter.formatCount(((BBQVideoUrlBean.VideoData) getItem(position)).mFavourCount));
		}
		// position is captured at bind time, so the listener uses it for the item and its
		// neighbours, while the tracking event reads getAdapterPosition at click time.
		holder.itemView.setOnClickListener(new DebouncedClickListener2() {
			@Override
			public void onSingleClick(View v) {
				if (listener != null) {
					final int           prevPos   = position - 1;
					final int           nextPos   = position + 1;
					// Neighbours outside the list become null: at position 0 prevPos is -1, so
					// prev is null; at the last position nextPos equals getItemCount(), so next is
					// null.
					final BBQVideoUrlBean.VideoData prevVideo = prevPos >= 0 && prevPos < getItemCount() ? (BBQVideoUrlBean.VideoData) getItem(prevPos) : null;
					final BBQVideoUrlBean.VideoData nextVideo = nextPos >= 0 && nextPos < getItemCount() ? (BBQVideoUrlBean.VideoData) getItem(nextPos) : null;

					// topicId is read at click time, so setTopicId also affects rows already
					// bound.
					listener.onTopicClick(holder.findViewById(R.id.topic_cover), prevVideo, (BBQVideoUrlBean.VideoData) getItem(position), nextVideo, topicId);
				}
				new TrackEvent.Builder().setEventId("bbq.discover.topic-operation.item.click")
						.setType(EventType.EVENT_TYPE_CLICK).withArg5(Integer.valueOf(holder.getAdapterPosition()))
						.withArg6(holder.itemView.getTag()).build().send();
			}
		});

	}

	public void onItemShown(BaseViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// only items bound to a video carry a tag
		if (holder.itemView.getTag() != null) {
			new TrackEvent.Builder().setEventId("bbq.discover.topic-operation.item.show")
					.setType(EventType.EVENT_TYPE_SHOW).withArg5(Integer.valueOf(holder.getAdapterPosition()))
					.withArg6(holder.itemView.getTag()).build().send();
		}
	}

	public interface TopicClickListener {
		
		void onTopicClick(View cover, BBQVideoUrlBean.VideoData prev, BBQVideoUrlBean.VideoData video, BBQVideoUrlBean.VideoData next, long topicId);
	}

}
