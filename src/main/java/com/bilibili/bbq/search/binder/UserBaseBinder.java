/*
 * Shows a user search result as a data-bound row and handles its follow button, profile opening
 * and show and click tracking. createModel turns the UserResult into a UserBindingModel of display
 * values. Follow and unfollow share followUser, which marks the result as requesting and installs
 * a listener. That listener updates the result's counts, asks the adapter for partial rebinds by
 * payload string, and clears the flag. The hasShow flag on each result limits the show event to
 * once until the holder is recycled.
 */
package com.bilibili.bbq.search.binder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.common.BaseViewHolder;
import app.common.DataBindingItemBinder;
import app.common.DataBindingViewHolder2;
import app.common.DensityUtils;
import app.common.ItemClickHandler;
import app.common.SearchSection;
import app.common.SearchHighlighter;
import app.common.UserResultFragment;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.search.SearchActivity;
import com.bilibili.bbq.search.bean.UserResult;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.List;

public abstract class UserBaseBinder extends DataBindingItemBinder<UserResult, DataBindingViewHolder2, UserBindingModel> {

    @Override
    protected ItemClickHandler<UserResult, DataBindingViewHolder2> createClickHandler() {
        return this::handleClick;
    }

    protected UserBindingModel createModel(Context context, UserResult result) {
        // A missing statistics block is treated as not followed, zero fans and the follow text for
        // state 0.
        boolean isFollowed = result.statistics != null && RelationHelper.isFollowedFlag(result.statistics.followState);
        int fanCount = result.statistics != null ? result.statistics.fan : 0;
        String followResult = result.statistics == null ? RelationHelper.getFollowText(context, 0) : RelationHelper.getFollowText(context, result.statistics.followState);

        // The avatar is requested at 36dp converted to pixels, the same value for width and
        // height.
        int size = DensityUtils.dpToPx(context, 36f);
        int authType = result.officialInfo != null ? result.officialInfo.type : 0;

        return new UserBindingModel()
                .setIsFollow(isFollowed)
                .setFollowString(followResult)
                .setFanString(String.format(context.getString(R.string.fans_num)
                        , CountFormatter.formatCount(fanCount)))
                .setId(result.mid)
                .setName(SearchHighlighter.toSpanned(context, result.highLightName))
                .setAvatar(CoordinateFormatter.formatCoordinate(size, size, result.face))
                .setAuthType(authType)
                .setSignature(getFirstSignatureLine(result));
    }

    private void handleClick(View view, UserResult result, DataBindingViewHolder2 holder, List payloads, int extra) {
        int viewId = view.getId();
        if (viewId == R.id.user_follow_button) {
            // Without an access token the click just opens the login page; no follow request or
            // click event is sent.
            if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
                Router.getGlobal().with(view.getContext()).open("activity://bbq/login");
            } else {
                // isFollowRequesting blocks a second request while one is in flight; a followed
                // user gets a confirmation dialog, others are followed at once.
                if ((result.statistics != null && RelationHelper.isFollowedFlag(result.statistics.followState)) && !result.isFollowRequesting) {
                    showUnfollowDialog(view.getContext(), holder, result);
                } else if ((result.statistics == null || !RelationHelper.isFollowedFlag(result.statistics.followState)) && !result.isFollowRequesting) {
                    followUser(view.getContext(), holder, result).followUserDefault(result.mid);
                }
                // The click event is sent whenever the user is logged in, even if a request was
                // already running, and it records the follow state from before this click; any
                // exception from building or sending it is printed and dropped.
                try {
                    new TrackEvent.Builder().setEventId("bbq.general.general.0.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .withArg5(RelationHelper.getRelationState(result.statistics != null ? result.statistics.followState : 0))
                            .withArg6(result.seid)
                            .build().send();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (viewId == R.id.user_wrapper) {
            // Clicking the wrapper of one's own result does nothing.
            if (result.mid == AccountService.getInstance().getUserId()) return;
            UserResultFragment searchPage = getSearchPage(view.getContext());
            // When the view sits in a SearchActivity, the space page is opened through its
            // UserResultFragment; otherwise it is opened through the view's context.
            if (searchPage != null) {
                Router.getGlobal().with(searchPage).withLong("mid", result.mid).setRequestCode(2233).open("activity://bbq/space");
            } else {
                Router.getGlobal().with(view.getContext()).withLong("mid", result.mid).setRequestCode(2233).open("activity://bbq/space");
            }
            try {
                new TrackEvent.Builder().setEventId("bbq.search-results.user.item.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(1)
                        .withArg6(holder.getAdapterPosition())
                        .withArg7(result.mid)
                        .withArg8(result.seid)
                        .withArg9(result.queryId)
                        .build().send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showUnfollowDialog(Context context, BaseViewHolder holder, UserResult result) {
        BaseAlertDialog.Builder builder = new BaseAlertDialog.Builder(context)
                .setTitle(R.string.button_attention_cancel)
                .setMessage(context.getString(R.string.attention_content_no_ore))
                .setNegativeButton(R.string.think_more, null)
                .setPositiveButton(R.string.attention_cancel, (dialog, which) -> {
                    // isFollowRequesting is set only when the user confirms; the negative button
                    // leaves the result untouched.
                    unfollowUser(context, holder, result, dialog, which);
                });
        builder.createAndShow();
    }

    private void unfollowUser(Context context, BaseViewHolder holder, UserResult result, DialogInterface dialog, int which) {
        // Unfollow reuses followUser for its listener and flag, then calls unfollowUser on the
        // returned helper.
        RelationHelper relationHelper = followUser(context, holder, result);
        relationHelper.unfollowUser(result.mid);
    }
    private RelationHelper followUser(Context context, BaseViewHolder holder, UserResult result) {
        // Set before the request so repeated taps are ignored until the listener clears it.
        result.isFollowRequesting = true;
        RelationHelper relationHelper = new RelationHelper();
        relationHelper.setListener(new RelationHelper.AttentionListener() {
            @Override
            public void onFollowAction(int action, long mid, int response) {
                // Action 1 adds a fan and sets followState to 1; action 2 removes one and sets it
                // to 0. For example, fan 10 becomes 11 after action 1, and createModel then
                // formats 11 into the fan string. A response for another mid, or a result with no
                // statistics, changes nothing but still refreshes the row.
                if (action == 1 && result.mid == mid) {
                    if (result.statistics != null) {
                        result.statistics.fan = result.statistics.fan + 1;
                        result.statistics.followState = 1;
                    }
                } else if (action == 2 && result.mid == mid) {
                    if (result.statistics != null) {
                        result.statistics.fan = result.statistics.fan - 1;
                        result.statistics.followState = 0;
                    }
                }
                // Each payload string matches a case in UserBinder.bindData with payloads, so only
                // the follow flag, fan string and follow string are rebound; the position is read
                // from the holder at response time.
                getAdapter().notifyItemChanged(holder.getAdapterPosition(), "UresultBindingModel.isFollow");
                getAdapter().notifyItemChanged(holder.getAdapterPosition(), "UresultBindingModel.topicUserFanString");
                getAdapter().notifyItemChanged(holder.getAdapterPosition(), "UresultBindingModel.topicUserFollowString");
                // The flag is cleared on success and in onError, so the button accepts clicks
                // again.
                result.isFollowRequesting = false;

            }

            @Override
            @SuppressLint("ToastUseError")
            public void onError(int action, int errorCode, String msg) {
                // On failure the flag is cleared and the message is shown as a centered short
                // toast, leaving counts and follow state as they were.
                result.isFollowRequesting = false;
                Toast drawToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                drawToast.setGravity(Gravity.CENTER, 0, 0);
                drawToast.show();

            }
        });
        return relationHelper;
    }

    @Override
    public void onViewAttached(BaseViewHolder holder) {
        super.onViewAttached(holder);
        try {
            // The item is looked up through the adapter cast to SearchSection; a wrong adapter
            // type or bad position throws, and the exception is printed and dropped.
            UserResult userResult = (UserResult) ((SearchSection) getAdapter()).getItem(holder.getAdapterPosition());
            // hasShow makes the show event fire once per result until onBindingRecycled clears it.
            if (!userResult.hasShow) {
                userResult.hasShow = true;
                new TrackEvent.Builder().setEventId("bbq.search-results.user.item.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArg5(holder.getAdapterPosition())
                        .withArg6(userResult.mid)
                        .withArg7(userResult.seid)
                        .withArg8(userResult.queryId)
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
            UserResult userResult = (UserResult) ((SearchSection) getAdapter()).getItem(holder.getAdapterPosition());
            // Clearing the flag lets the show event be sent again the next time the result is
            // attached.
            userResult.hasShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFirstSignatureLine(UserResult result) {
        String signature = "";
        if (TextUtils.isEmpty(result.signature)) {
            return signature;
        }
        // Keeps the first line, splitting on \n or \r\n, so "hi\r\nthere" gives "hi". A signature
        // of only line breaks, such as "\n", splits to an empty array, and the length check then
        // returns "".
        String[] signs = result.signature.split("\r?\n");
        if (signs.length > 0) {
            signature = signs[0];
        }
        return signature;
    }

    public UserResultFragment getSearchPage(Context context) {
        // Returns null for any context that is not a SearchActivity, which sends handleClick to
        // the context-based route.
        if (context instanceof SearchActivity) {
           return  ((SearchActivity) context).getSuggestionProvider();
        } else {
            return null;
        }
    }
}
