/*
 * Shows recommended uploaders as list rows, each with an avatar, a name, counts, a shortened
 * reason and a follow toggle. A full bind fills every view and sets the row and follow-button
 * listeners. When a follow action succeeds, the row is notified again with a payload so that only
 * the follow icon is redrawn. Tapping the row sends a click event and opens the uploader's space
 * page. Tapping follow needs a login token; it then either follows at once or asks for
 * confirmation before unfollowing, and both paths read and update UserBean.mFollowState.
 */
package com.bilibili.bbq.feed.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.BaseViewHolder;
import app.common.FollowFeedLoader;
import app.common.LayoutBindingAdapter;
import app.common.ToastUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean.UserBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.List;

public class UpperCardAdapter extends LayoutBindingAdapter<UserBean> {
    public UpperCardAdapter(Context context, List<UserBean> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_item_inner_upper;
    }

    /**
     * An empty payload list means a full bind. Any payload, such as the one posted from
     * onFollowClick, takes the partial path, which only swaps the follow icon and leaves the
     * listeners as they were.
     */
    @Override
    protected void bindItem(BaseViewHolder holder, int position, UserBean upper, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindUpperInfo(holder, upper);
            holder.itemView.setOnClickListener((view -> {
                trackUpClick(upper, view);
            }));
            holder.findViewById(R.id.upper_follow).setOnClickListener(v -> {
                onFollowClick(upper, holder, v);
            });
        } else {
            // Keep this icon choice in step with the one in bindUpperInfo, because both draw the
            // same follow state.
            Drawable drawable = RelationHelper.isFollowedFlag(upper.mFollowState) ?
                    holder.itemView.getContext().getResources().getDrawable(R.drawable.bbq_ic_followed)
                    :
                    holder.itemView.getContext().getResources().getDrawable(R.drawable.bbq_ic_follow);
            ImageView followButton = (ImageView) holder.findViewById(R.id.upper_follow);
            followButton.setImageDrawable(drawable);
        }
    }

    /**
     * The event is sent before navigation, and the space page receives the uploader's mid under
     * the key "mid".
     */
    private static void trackUpClick(UserBean userBean, View view) {
        new TrackEvent.Builder()
                .setEventId("bbq.follow.card.up.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5("rcmd_up")
                .withArg6(userBean.mid)
                .withArg7(userBean.uname)
                .withArg8(userBean.mid)
                .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                .build()
                .send();
        // Open upper profile
        Router.getGlobal()
                .with(view.getContext())
                .withLong("mid", userBean.mid)
                .open("activity://bbq/space");
    }


    private void onFollowClick(final UserBean userBean, BaseViewHolder holder, View view) {
        Context context = view.getContext();

        // Without an access token the login page opens and no relation request is made.
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            Router.getGlobal().with(context).open("activity://bbq/login");
            return;
        }

        // Each tap creates a new helper and listener, bound to this userBean and holder.
        RelationHelper relationHelper = new RelationHelper();

        relationHelper.setListener(new RelationHelper.AttentionListener() {
            @Override
            public void onFollowAction(int actionId, long upperMid, int reasonId) {
                // The event records the relation state as it was before the change below.
                new TrackEvent.Builder()
                        .setEventId("bbq.follow.card.follow.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5("rcmd_up")
                        .withArg6(userBean.mid)
                        .withArg7(userBean.uname)
                        .withArg8(userBean.mid)
                        .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                        .withArg12(RelationHelper.getRelationState(userBean.mFollowState))
                        .withArg13(userBean.queryId)
                        .build()
                        .send();
                // Action 1 sets the state to 1 and action 2 sets it to 0; any other action id
                // keeps the state but still triggers the redraw.
                if (actionId == 1) {
                    userBean.mFollowState = 1;
                } else if (actionId == 2) {
                    userBean.mFollowState = 0;
                }
                // The non-empty payload sends bindItem down its icon-only branch. The position is
                // read when the callback runs, not at tap time.
                notifyItemChanged(holder.getAdapterPosition(), new Object());
            }

            @Override
            public void onError(int actionId, int reasonId, String msg) {
                ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
            }
        });

        // Users who are already followed go through a confirmation dialog; others are followed at
        // once.
        if (RelationHelper.isFollowedFlag(userBean.mFollowState)) {
            showUnfollowDialog(context, relationHelper, userBean);
        } else {
            relationHelper.followUserDefault(userBean.mid);
        }
    }

    private void bindUpperInfo(BaseViewHolder holder, UserBean upper) {
        AuthAvatarView authAvatarView = (AuthAvatarView) holder.findViewById(R.id.upper_avatar);
        // Defaults to 0 when officialInfo is missing, so the avatar still loads with a type value.
        int officialType = 0;
        if (upper.officialInfo != null) {
            officialType = upper.officialInfo.type;
        }
        authAvatarView.loadAvatarUrlWithDefault(upper.face, officialType,
                R.drawable.bbq_ic_header_large);
        // Formats the upper_info string resource with the fan count first and the mSV count
        // second, each passed through CountFormatter.
        String upperFollowerFanNum = String.format(holder.itemView.getContext().getString(R.string.upper_info),
                CountFormatter.formatCount(upper.mFan),
                CountFormatter.formatCount(upper.mSV));
        ((TextView) holder.findViewById(R.id.upper_name)).setText(upper.uname);
        ((TextView) holder.findViewById(R.id.upper_info)).setText(upperFollowerFanNum);
        ((TextView) holder.findViewById(R.id.upper_desc)).setText(truncateDesc(upper.rcmdReason));
        Drawable drawable = RelationHelper.isFollowedFlag(upper.mFollowState) ?
                holder.itemView.getContext().getResources().getDrawable(R.drawable.bbq_ic_followed)
                : holder.itemView.getContext().getResources().getDrawable(R.drawable.bbq_ic_follow);
        ImageView followButton = (ImageView) holder.findViewById(R.id.upper_follow);
        followButton.setImageDrawable(drawable);
    }

    /**
     * Cancelling does nothing. Confirming unfollows, and the outcome arrives through the listener
     * set in onFollowClick.
     */
    private void showUnfollowDialog(Context context, RelationHelper helper, UserBean upper) {
        new BaseAlertDialog.Builder(context)
                .setTitle(R.string.button_attention_cancel)
                .setMessage(context.getString(R.string.attention_content_no_ore))
                .setNegativeButton(R.string.think_more, null)
                .setPositiveButton(R.string.attention_cancel, (dialog, which) -> {
                    unfollow(helper, upper, dialog, which);
                })
                .createAndShow();
    }

    /**
     * The dialog and button index are not used.
     */
    private static void unfollow(RelationHelper relationHelper, UserBean upper, DialogInterface dialog,
                                 int which) {
        relationHelper.unfollowUser(upper.mid);
    }

    /**
     * Null or empty input yields "". A string longer than 9 chars keeps its first 9 plus "...", so
     * a 12-char reason becomes 9 chars and an ellipsis, while a 9-char one is returned unchanged.
     */
    private String truncateDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return "";
        }
        desc = desc.length() > 9 ? desc.substring(0, 9) + "..." : desc;
        return desc;
    }

    /**
     * Every position reports the layout id as its view type, the same value getLayoutId returns.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.bbq_item_inner_upper;
    }
}
