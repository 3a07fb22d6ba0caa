/*
 * Binds a list of users, each shown with an avatar, a name and a follow button, and turns button
 * taps into follow or unfollow requests. Without an access token, a tap opens the login page.
 * Otherwise a followed user gets a confirmation dialog before the unfollow, and an unfollowed user
 * is followed at once. requestFollowChange marks the user as requesting until its listener gets a
 * success or an error, and taps during that time are ignored. A successful result is written into
 * the user, and the row is rebound with a payload so only the button is refreshed. Tapping the row
 * opens the user's space page with request code 2235, which ImportFriendsActivity.onActivityResult
 * matches.
 */
package com.bilibili.bbq.space.relation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseViewHolder;
import app.common.DensityUtils;
import app.common.LayoutBindingAdapter;
import app.common.R;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;

import java.util.List;

public class FriendRelationAdapter extends LayoutBindingAdapter {
    /**
     * Avatar edge in pixels, converted from 36 dp and used as both width and height when the
     * avatar URL is formatted; on a 3x screen that is 108.
     */
    private final int avatarSize;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders come from createClickableHolder, so each holder gets both click listeners once,
        // at creation.
        return createClickableHolder(parent, viewType);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, Object item, List payloads) {
        // Each item is cast to BBQVideoUrlBean.UserInfo, so the list must hold only that type.
        bindUser(holder, position, (BBQVideoUrlBean.UserInfo) item, payloads);
    }

    public FriendRelationAdapter(Context context, List items) {
        super(context, items);
        avatarSize = DensityUtils.dp2px(context, 36.0F);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_item_bili_friend_relation;
    }

    @Override
    public BaseViewHolder createClickableHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.createClickableHolder(parent, viewType);

        holder.findViewById(R.id.focus).setOnClickListener((view) -> {
            onFocusClicked(holder, view);
        });

        holder.itemView.setOnClickListener((view) -> {
            onItemClicked(holder, view);
        });
        return holder;
    }

    private void onFocusClicked(BaseViewHolder holder, View view) {
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            Router.getGlobal().with(view.getContext()).open("activity://bbq/login");
        } else {
            int position = holder.getAdapterPosition();
            // Drops taps while the holder has NO_POSITION or when the position has fallen past the
            // end after the list changed.
            if (position < 0 || position >= getItemCount()) {
                return;
            }

            final BBQVideoUrlBean.UserInfo item = (BBQVideoUrlBean.UserInfo) getItem(position);
            boolean ifFollow =RelationHelper.isFollowedFlag(item.mFollowState);
            // Neither branch runs while isFollowRequesting is set, so repeated taps during a
            // pending request are dropped.
            if (ifFollow && !item.isFollowRequesting) {
                showUnfollowDialog(position, view.getContext(), item);
                // Logs a click keyed by the user's mid, with value 2 on this unfollow path; the
                // follow path below uses 1.
                new TrackEvent.Builder().setEventId("bbq.general.general.0.click").setType(EventType.EVENT_TYPE_CLICK)
                        .putParam(Long.toString(item.mid), Integer.toString(2)).build().send();
            } else if (!ifFollow && !item.isFollowRequesting) {
                RelationHelper helper = requestFollowChange(position, view.getContext(), item);
                helper.followUserDefault(item.mid);
                new TrackEvent.Builder().setEventId("bbq.general.general.0.click").setType(EventType.EVENT_TYPE_CLICK)
                        .putParam(Long.toString(item.mid), Integer.toString(1)).build().send();
            }
        }
    }

    private void onItemClicked(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        BBQVideoUrlBean.UserInfo item = (BBQVideoUrlBean.UserInfo) getItem(position);
        Router.getGlobal().with(holder.itemView.getContext())
                .withLong("mid", item.mid)
                .setRequestCode(2235)
                .open("activity://bbq/space");
    }

    protected void bindUser(BaseViewHolder holder, int position, BBQVideoUrlBean.UserInfo user, List<Object> payloads) {
        // A null or empty payload means a full bind; the non-empty payload sent after a follow
        // change skips the avatar load and the name and refreshes only the follow button.
        if (payloads == null || payloads.isEmpty()) {
            holder.findViewById(R.id.signature).setVisibility(View.GONE);
            final String avatarUrl = CoordinateFormatter.formatCoordinate(avatarSize, avatarSize, user.mHeadUrl);
            ImageLoader.getInstance().loadWithPlaceholder(avatarUrl, (ImageView) holder.findViewById(R.id.avatar_view), R.drawable.bbq_player_panel_head_none);
            ((TextView) holder.findViewById(R.id.name)).setText(user.mName);
        }
        bindFollowState(holder, user);
    }

    private void bindFollowState(BaseViewHolder holder, BBQVideoUrlBean.UserInfo user) {
        Context context = holder.itemView.getContext();
        TextView focusTextView = (TextView) holder.findViewById(R.id.focus);
        // Only the lowest bit of mFollowState picks the style: set gives muted text on the follow
        // background, clear gives primary text on the unfollow background. The label comes from
        // RelationHelper for the whole state.
        if ((user.mFollowState & 1) != 0) {
            focusTextView.setTextColor(ContextCompat.getColor(context, R.color.bbq_text_color_secondary_dark));
            focusTextView.setBackgroundResource(R.drawable.bbq_space_follow_bg);
        } else {
            focusTextView.setTextColor(ContextCompat.getColor(context, R.color.bbq_text_color_primary_dark));
            focusTextView.setBackgroundResource(R.drawable.bbq_space_unfollow_bg);
        }
        focusTextView.setText(RelationHelper.getFollowText(context,user.mFollowState));
    }

    private void showUnfollowDialog(int position, Context context, BBQVideoUrlBean.UserInfo user) {
        // The negative button has no listener; only the positive button sends the unfollow
        // request.
        new BaseAlertDialog.Builder(context)
                .setTitle(R.string.button_attention_cancel)
                .setMessage(context.getString(R.string.attention_content_no_ore))
                .setNegativeButton(R.string.think_more, null)
                .setPositiveButton(R.string.attention_cancel, (dialog, which) -> {
                    unfollowUser(position, context, user, dialog, which);
                })
                .createAndShow();

    }

    private void unfollowUser(int position, Context context, BBQVideoUrlBean.UserInfo user, DialogInterface dialog, int which) {
        RelationHelper helper = requestFollowChange(position, context, user);
        helper.unfollowUser(user.mid);
    }

    /**
     * Sets isFollowRequesting before it returns, so the caller must send a request on the returned
     * helper; the listener is the only place that clears the flag.
     */
    private RelationHelper requestFollowChange(final int position, final Context context, final BBQVideoUrlBean.UserInfo userInfo) {
        userInfo.isFollowRequesting = true;
        RelationHelper helper = new RelationHelper();
        helper.setListener(new RelationHelper.AttentionListener() {
            @Override
            public void onFollowAction(int followAction, long userId, int result) {
                // result replaces the whole follow state, and the new Object() payload makes this
                // a partial rebind of the row at the position captured when the tap happened.
                userInfo.mFollowState = result;
                userInfo.isFollowRequesting = false;
                FriendRelationAdapter.this.notifyItemChanged(position, new Object());
            }

            @Override
            public void onError(int errorCode, int followAction, String msg) {
                // The follow state is left as it was; only the flag is cleared, and the message is
                // shown as a short toast centered on screen.
                userInfo.isFollowRequesting = false;
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        return helper;
    }

}
