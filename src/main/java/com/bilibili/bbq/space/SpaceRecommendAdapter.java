/*
 * Binds recommended-user cards, each with an avatar, a name, fan and video counts, a shortened
 * reason and a follow button. A full bind fills the card, logs a show event, wires the click
 * handlers and sets the edge margins; a bind with a payload only redraws the follow button.
 * Tapping the card logs a click and opens that user's space. Tapping follow opens login when there
 * is no access token; otherwise it follows directly or, if the user is already followed, asks
 * before unfollowing. A successful change updates the bean's follow state and posts a payload
 * change so only the button is rebound.
 */
package com.bilibili.bbq.space;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseViewHolder;
import app.common.DensityUtils;
import app.common.LayoutBindingAdapter;
import app.common.ToastUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.Router;

import java.util.List;

public class SpaceRecommendAdapter extends LayoutBindingAdapter<BBQFollowPageBean.UserBean> {
    /**
     * 16 dp in pixels, used as the outer margin before the first card and after the last.
     */
    private final int horizontalMargin; //水平间隔

    /**
     * 12 dp in pixels, the gap placed to the left of every card except the first.
     */
    private final int itemMargin; //item水平间隔

    public SpaceRecommendAdapter(Context context, List<BBQFollowPageBean.UserBean> data) {
        super(context, data);
        horizontalMargin = DensityUtils.dp2px(context, 16.0F);
        itemMargin = DensityUtils.dp2px(context, 12.0F);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_item_space_rmd_upper;
    }

    /**
     * Returns the same layout id for every position, so all cards share one view type.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.bbq_item_space_rmd_upper;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, BBQFollowPageBean.UserBean viewModel, List<Object> payLoad) {
        // An empty payload means a full bind. The non-empty payload sent from the follow listener
        // only refreshes the button, leaving the listeners, margins and show event untouched.
        if (payLoad.isEmpty()){
            bindUserInfo(holder,viewModel);

            // The listeners capture the bind-time position for tracking; the follow refresh reads
            // the holder's current position instead.
            holder.itemView.setOnClickListener(v -> onCardClick(viewModel, position, v));
            holder.findViewById(R.id.upper_follow).setOnClickListener(v -> onFollowClick(viewModel, position, holder, v));

            applyCardMargins(position, holder);
        }else {
            bindFollowButton(holder, viewModel.mFollowState);
        }
    }

    private static void onCardClick(BBQFollowPageBean.UserBean user, int position, View v) {
        new TrackEvent.Builder().setEventId("bbq.spaces.rcmd.card-info.click")
            .setType(EventType.EVENT_TYPE_CLICK)
            .withArg5(AccountService.getInstance().getUserId())
            .withArg6(user.mid)
            .withArg7(position)
            .build().send();

        Router.getGlobal()
            .with(v.getContext())
            .withLong("mid", user.mid)
            .open("activity://bbq/space");

    }

    private void onFollowClick(BBQFollowPageBean.UserBean user, int position, BaseViewHolder holder, View v) {
        final Context context = v.getContext();
        // Without an access token the login page opens and no follow request is made.
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())){
            Router.getGlobal().with(context).open("activity://bbq/login");
            return;
        }
        // A new helper is built for each tap. Its listener maps action 1 to follow state 1 and
        // action 2 to state 0, logs the click with the new state and then requests a partial
        // rebind.
        final RelationHelper relationHelper = new RelationHelper();
        relationHelper.setListener(new RelationHelper.AttentionListener() {
            @Override
            public void onFollowAction(int action, long upMid, int fid) {
                if (action == 1) {
                    user.mFollowState = 1;
                } else if (action == 2) {
                    user.mFollowState = 0;
                }

                new TrackEvent.Builder().setEventId("bbq.spaces.rcmd.card-follow.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArg5(AccountService.getInstance().getUserId())
                    .withArg6(user.mid)
                    .withArg7(user.mFollowState)
                    .withArg8(position)
                    .withArg9(user.queryId)
                    .build().send();

                // Any non-null payload sends bindItem down the button-only branch, and the
                // holder's current adapter position is used rather than the bind-time one.
                SpaceRecommendAdapter.this.notifyItemChanged(holder.getAdapterPosition(), new Object());

            }

            @Override
            public void onError(int code, int up, String msg) {
                // Shows the server message as a toast; the bean's follow state and the button stay
                // as they were.
                ToastUtils.show(context, msg, 0);
            }
        });
        // Followed users get a confirmation dialog before unfollowing; others are followed at
        // once.
        if (RelationHelper.isFollowedFlag(user.mFollowState)) {
            showUnfollowDialog(context, relationHelper, user);
        } else {
            relationHelper.followUserDefault(user.mid);
        }
    }

    private void applyCardMargins(int position, BaseViewHolder holder) {
        RecyclerView.LayoutParams cardParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The right margin is reset first because a recycled holder may still carry the last
        // card's right margin.
        cardParams.rightMargin = 0;
        // The last position is tested before the first, so a one-card list gets the item gap on
        // the left and the outer margin on the right.
        if (position == getItemCount() - 1) {
            cardParams.rightMargin = horizontalMargin;
            cardParams.leftMargin = itemMargin;
            holder.itemView.setLayoutParams(cardParams);
        } else if (position == 0) {
            cardParams.leftMargin = horizontalMargin;
            holder.itemView.setLayoutParams(cardParams);
        } else {
            cardParams.leftMargin = itemMargin;
            holder.itemView.setLayoutParams(cardParams);
        }
    }

    private void bindUserInfo(BaseViewHolder holder, BBQFollowPageBean.UserBean user) {
        final AuthAvatarView ivAvatar = (AuthAvatarView) holder.findViewById(R.id.upper_avatar);
        // Stays 0 when officialInfo is null; the avatar view also gets a default header drawable.
        int officialType = 0;
        if (user.officialInfo != null) {
            officialType = user.officialInfo.type;   //官方认证
        }
        ivAvatar.loadAvatarUrlWithDefault(user.face, officialType, R.drawable.bbq_ic_header_large);

        //粉丝数，视频数
        String upperInfo = String.format(holder.itemView.getContext().getString(R.string.upper_info),
            CountFormatter.formatCount(user.mFan),
            CountFormatter.formatCount(user.mSV));

        ((TextView) holder.findViewById(R.id.upper_name)).setText(user.uname);
        ((TextView) holder.findViewById(R.id.upper_info)).setText(upperInfo);
        ((TextView) holder.findViewById(R.id.upper_desc)).setText(ellipsizeReason(user.rcmdReason));

        bindFollowButton(holder, user.mFollowState);

        // Logged on every full bind but not on payload rebinds, so a card that is bound again
        // after recycling is reported again.
        new TrackEvent.Builder().setEventId("bbq.spaces.rcmd.card.show")
            .setType(EventType.EVENT_TYPE_SHOW)
            .withArg5(AccountService.getInstance().getUserId())
            .withArg6(user.mid)
            .withArg7(holder.getAdapterPosition())
            .withArg8(user.queryId)
            .build().send();
    }



    private void showUnfollowDialog(Context context, RelationHelper helper, BBQFollowPageBean.UserBean user) {
        new BaseAlertDialog.Builder(context)
            .setTitle(R.string.button_attention_cancel)
            .setMessage(context.getString(R.string.attention_content_no_ore))
            .setNegativeButton(R.string.think_more, null)
            .setPositiveButton(R.string.attention_cancel, (dialog, which) -> unfollowUser(helper, user, dialog, which))
            .createAndShow();
    }

    /**
     * The listener set in onFollowClick reports the result and refreshes the button.
     */
    private static void unfollowUser(RelationHelper helper, BBQFollowPageBean.UserBean dataBean, DialogInterface dialog, int which) {
        helper.unfollowUser(dataBean.mid);
    }

    /**
     * The button text, text color and background are chosen from the follow state.
     */
    private static void bindFollowButton(BaseViewHolder holder, int followState) {
        final TextView tvFollowAction = (TextView) holder.findViewById(R.id.upper_follow);
        if (RelationHelper.isFollowedFlag(followState)){
            tvFollowAction.setText(R.string.space_follow_already);
            tvFollowAction.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.bbq_text_color_secondary_light));
            tvFollowAction.setBackgroundResource(R.drawable.bbq_space_follow_bg);
        }else {
            tvFollowAction.setText(R.string.attention);
            tvFollowAction.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.bbq_text_color_primary_dark));
            tvFollowAction.setBackgroundResource(R.drawable.bbq_space_unfollow_bg);
        }
    }

    /**
     * Keeps at most 9 characters plus an ellipsis. A 12-character reason becomes its first 9
     * characters followed by "...", 9 or fewer pass unchanged, and null or empty gives "".
     */
    private String ellipsizeReason(String mRcmdReason) {
        if (TextUtils.isEmpty(mRcmdReason)){
            return "";
        }else {
            return mRcmdReason.length() > 9 ? mRcmdReason.substring(0, 9) + "..." : mRcmdReason;
        }
    }

}
