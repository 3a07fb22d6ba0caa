/*
 * Binds the feed row that shows a story's first hot reply and handles taps on it. createModel
 * reads element 0 of story.hotReply.hots for the author-and-message text, the formatted like count
 * and the liked flag; every path here indexes that element, so the list must be non-empty. The
 * handler from createClickHandler sends favour-area taps to a local like toggle plus
 * FeedActions.commentFavour, and comment-area taps to a bottom sheet built from the story's JSON,
 * followed by a tracking event. When the sheet reports a new title, onCommentEdited stores it as
 * the comment count and notifies the adapter.
 */
package com.bilibili.bbq.feed.binder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import app.common.DataBindingViewHolder2;
import app.common.ItemClickHandler;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.baseui.widget.HighlightClickableSpan;
import com.bilibili.bbq.feed.FeedBottomSheetFragment;
import com.bilibili.bbq.feed.FollowFeedFragment;
import com.bilibili.bbq.feed.bean.story.VideoStory;
import com.bilibili.bbq.feed.repository.FeedActions;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.qing.R;

import java.util.List;

public abstract class BaseCommentBinder extends BaseFeedBinder<VideoStory, DataBindingViewHolder2, CommentModel> {

    /**
     * Builds a fresh model on each call from the story's current fields, so a rebind after a
     * toggle picks up the changed like count and action; the "comment text" slot carries the
     * formatted like count, and action 1 means liked.
     */
    protected CommentModel createModel(Context context, VideoStory story) {
        return new CommentModel()
                .setCommentSpannable(buildCommentText(story))
                .setCommentText(CountFormatter.formatCount(story.hotReply.hots.get(0).like))
                .setFavour(story.hotReply.hots.get(0).action == 1);
    }

    @Override
    public ItemClickHandler<VideoStory, DataBindingViewHolder2> createClickHandler() {
        // The lambda forwards the adapter's click arguments unchanged; the payloads list arrives
        // as the tags parameter.
        return (view, item, holder, payloads, adapterPosition) -> {
            onItemClick(view, item, holder, payloads, adapterPosition);
        };
    }

    /**
     * Dispatches on the clicked view's id; any id other than the two wrappers is ignored.
     */
    private void onItemClick(final View view, VideoStory item, final DataBindingViewHolder2 holder, List tags, int position) {
        switch (view.getId()) {
            case R.id.comment_favour_wrapper: {
                int action;
                // Toggles locally, with action 1 as the liked state: liked with like 10 becomes
                // like 9 and action 0, and unliked with like 10 becomes like 11 and action 1.
                if (item.hotReply.hots.get(0).action == 1) {
                    --item.hotReply.hots.get(0).like;
                    action = 0;
                } else {
                    ++item.hotReply.hots.get(0).like;
                    action = 1;
                }

                // The request carries the new action, and the local count has already changed
                // before it; nothing in this method reverts the change.
                FeedActions.commentFavour(item.hotReply.hots.get(0).oid, item.hotReply.hots.get(0).type,
                        item.hotReply.hots.get(0).rpid, action);

                // createModel reads the stored action on rebind; the two payload strings make
                // FeedCommentBinder rebind only the liked flag and the like-count text, not the
                // whole row.
                item.hotReply.hots.get(0).action = action;
                getAdapter().notifyItemChanged(holder.getAdapterPosition(), "CommentBindingModel.isFavour");
                getAdapter().notifyItemChanged(holder.getAdapterPosition(), "CommentBindingModel.favourNum");
                break;
            }

            case R.id.comment_wrapper: {
                // With no feed fragment found, no sheet opens, but the click is still tracked
                // below.
                final FollowFeedFragment fragment = findFeedFragment(view);
                if (fragment != null) {

                    // The sheet receives the whole story serialized with fastjson, so it gets a
                    // copy; changes reach this row only through the title listener.
                    FeedBottomSheetFragment bottomSheetFragment = FeedBottomSheetFragment.newInstance(JSON.toJSONString(item));
                    bottomSheetFragment.setTitleListener((titleNew) -> {
                        onCommentEdited(item, holder, titleNew);
                    });

                    // The player callback has an empty body, so play requests from the sheet do
                    // nothing here.
                    bottomSheetFragment.setPlayerCallback(new FeedBottomSheetFragment.PlayerCallback() {
                        @Override
                        public void playerPlay(int svid) {
                        }
                    });
                    bottomSheetFragment.show(fragment.getChildFragmentManager(), "BBQFeedBottomFragment");

                }
                // isRecommend selects the source tag "rcmd"; any other story is tagged "follow".
                String fromType = item.isRecommend ? "rcmd" : "follow";
                new TrackEvent.Builder()
                        .setEventId("bbq.follow.vinfo.hot-comment.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(item.mSvid)
                        .withArg6(fromType)
                        .build().send();

                break;
            }
        }
    }

    private void onCommentEdited(VideoStory item, DataBindingViewHolder2 holder, String titleStr) {
        // Compares the sheet's title with the formatted current count and does nothing when they
        // match; otherwise the title goes through Integer.parseInt, so it must be a plain decimal
        // integer, e.g. "15" replaces a count of 14.
        boolean equals = titleStr.equals(CountFormatter.formatCount(item.mCommentCount));
        if (!equals) {
            item.mCommentCount = Integer.parseInt(titleStr);
            // Notifies the row at getAdapterPosition() - 1, with the footer comment-count payload, rather
            // than this row.
            getAdapter().notifyItemChanged(holder.getAdapterPosition() - 1, "FooterBindingModel.commentCount");
        }
    }

    private SpannableString buildCommentText(VideoStory item) {
        // If the reply has no member or userInfo, name and id stay empty, so the text starts with
        // the separator and the tap handler does nothing.
        String userName = "";
        String userId = "";
        if (item.hotReply.hots.get(0).member != null && item.hotReply.hots.get(0).member.userInfo != null) {
            userName = item.hotReply.hots.get(0).member.userInfo.uname;
            userId = item.hotReply.hots.get(0).member.userInfo.mid;
        }
        String content = "";
        if (item.hotReply.hots.get(0).content != null) {
            content = item.hotReply.hots.get(0).content.message;
        }
        // Joins name, a full-width colon and the message; e.g. name "abc" and message "hi" give
        // "abc：hi", six characters.
        SpannableString spanText = new SpannableString(userName.concat("：").concat(content));

        final String finalUserId = userId;
        final VideoStory finalItem = item;
        // The clickable span runs from 0 to userName.length() + 1, covering the name and the
        // colon; for "abc" that is indices 0 to 3, end exclusive at 4.
        spanText.setSpan(new HighlightClickableSpan(-1) {
            @Override
            public void onClick(View widget) {
                // Opens the space page only when the story's own userInfo is non-null and the reply
                // author's id is known. The id opened is the reply author's mid, parsed as a long.
                if (finalItem.userInfo != null && !finalUserId.isEmpty()) {
                    Context context = widget.getContext();
                    // Long.parseLong needs the reply author's mid to be a decimal number.
                    context.startActivity(SpaceActivity.createIntent(context, Long.parseLong(finalUserId)));
                }
            }
        }, 0, userName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }
}
