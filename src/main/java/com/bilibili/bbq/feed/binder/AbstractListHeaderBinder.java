/*
 * Base binder for a feed header row that shows an uploader's avatar, name, relative publish time,
 * auth type and follow button for a VideoListStory. buildHeaderModel turns the story into a
 * TrackParams, which the subclass copies into data-binding variables. The click handler sends
 * follow-button taps to a follow or unfollow through RelationHelper, and sends avatar or name taps
 * to the uploader's space page. bind keeps the story as a tag on the name view, so onViewAttached
 * and onViewDetached can mark it exposed and send a show event. A follow result updates the
 * story's follow state and asks the adapter to rebind with the "ListheaderBindingModel.isFollow"
 * payload.
 */
package com.bilibili.bbq.feed.binder;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseViewHolder;
import app.common.DataBindingViewHolder2;
import app.common.DensityUtils;
import app.common.FollowFeedLoader;
import app.common.ItemBinder;
import app.common.ItemClickHandler;
import app.common.ToastUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.feed.FollowFeedFragment;
import com.bilibili.bbq.feed.bean.story.VideoListStory;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.util.List;

/**
 * 信息流的header的基类
 * 包括用户名称，头像，时间，关注按钮
 */
public abstract class AbstractListHeaderBinder extends BaseFeedBinder<VideoListStory, DataBindingViewHolder2, TrackParams> {



    /**
     * Returns an empty TrackParams when the story has no uploader. Otherwise the values are packed
     * in this order: avatar URL into action, auth type into level, relative publish time into
     * name, user name into avatar, follow flag into vip, and isVideoCard into default.
     * ListHeaderBinder reads them back through the same getters, so both sides must change
     * together.
     */
    protected TrackParams buildHeaderModel(Context context, VideoListStory item) {
        BBQVideoUrlBean.UserInfo userInfo = item.getUploader();
        if (userInfo == null) {
            return new TrackParams();
        }

        // Width and height are both 36 dp passed through dp2px, so the avatar URL is requested for
        // a square of equal sides.
        int roundWidth = DensityUtils
                .dp2px(context, 36.0F);
        int roundHeight = DensityUtils.dp2px(context, 36.0F);
        String headUrl = CoordinateFormatter.formatCoordinate(roundWidth, roundHeight, userInfo.mHeadUrl);

        // Auth type stays 0 when the uploader has no officialInfo.
        int userAuthType = 0;
        if (userInfo.officialInfo != null) {
            userAuthType = userInfo.officialInfo.type;
        }

        int type = userAuthType;
        String userName = userInfo.mName;
        // Publish time comes from the first video in the list, so the header expects the list to
        // hold at least one entry.
        String timeStamp = CountFormatter.formatRelative(item.getVideoList().get(0).originParam.pubtime);
        String userAvatar = headUrl;

        return new TrackParams()
                .setAction(userAvatar)
                .setLevel(type)
                .setName(timeStamp)
                .setAvatar(userName)
                .setVip(RelationHelper.isFollowedFlag(userInfo.mFollowState))
                .setDefault(item.isVideoCard());
    }

    /**
     * Every click in this row goes through handleHeaderClick. The concrete binders install it by
     * assigning createClickHandler() to clickHandler.
     */
    @Override
    public ItemClickHandler<VideoListStory, DataBindingViewHolder2> createClickHandler() {
        return this::handleHeaderClick;
    }


    /**
     * Dispatches by view id: either the follow button, or the avatar and name. The click is
     * ignored when the story has no uploader, and any other id falls through with no action.
     */
    private void handleHeaderClick(View v, final VideoListStory item,
                                   DataBindingViewHolder2 h, List dataSet, int position) {
        final BBQVideoUrlBean.UserInfo userInfo = item.getUploader();
        if (userInfo == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.follow_button) {
            final Context context = v.getContext();

            // A non-empty access token counts as logged in. Without one, the tap only opens the
            // login page and sends no follow request.
            final boolean stateLogin = !TextUtils.isEmpty(AccountService.getInstance().getAccessToken());

            if (!stateLogin) {
                Router.getGlobal().with(context).open("activity://bbq/login");
            } else {
                // A new RelationHelper is made for each tap. Its listener captures this story,
                // holder and context for this one request.
                RelationHelper relationHelper = new RelationHelper();
                relationHelper.setListener(new RelationHelper.AttentionListener() {
                    @Override
                    public void onFollowAction(int type, long whoFollow, int code) {
                        // Tracking fires only when the first video and its user info are present.
                        // The event is built before mFollowState changes below, so it reports the
                        // relation state at the time of the tap. Arg6 is the video svid when
                        // FollowFeedLoader is enabled, and the uploader mid otherwise.
                        if (item.getVideoList()!=null && item.getVideoList().get(0) != null && item.getVideoList().get(0).originParam != null && item.getVideoList().get(0).originParam.userInfo != null) {
                            new TrackEvent.Builder()
                                    .setEventId("bbq.follow.card.follow.click")
                                    .setType(EventType.EVENT_TYPE_CLICK)
                                    .withArg5("rcmd")
                                    .withArg6(FollowFeedLoader.isEnabled() ? item.getVideoList().get(0).originParam.mSvid : item.getVideoList().get(0).originParam.userInfo.mid)
                                    .withArg10(item.getVideoList().get(0).originParam.userInfo.mid)
                                    .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                                    .withArg12(RelationHelper.getRelationState(userInfo.mFollowState))
                                    .build().send();
                        }
                        // Type 1 sets the follow state to 1 and type 2 sets it to 0. Any other
                        // type leaves the state as it is, but the row is still rebound.
                        if (type == 1) {
                            // 点击关注
                            userInfo.mFollowState = 1;
                        } else if (type == 2){
                            // 点击取消
                            userInfo.mFollowState = 0;
                        }
                        // The payload makes ListHeaderBinder refresh only the follow variable
                        // instead of the whole row. The position is read from the holder when the
                        // callback runs.
                        AbstractListHeaderBinder.this.getAdapter().notifyItemChanged(h.getAdapterPosition(), "ListheaderBindingModel.isFollow");
                    }

                    @Override
                    public void onError(int type, int adjust, String content) {
                        // An error only shows the content string as a short toast, and the follow
                        // state is left unchanged.
                        ToastUtils.show(context, content, Toast.LENGTH_SHORT);
                    }
                });
                // The svid and queryId sent with the request come from the video that is currently
                // visible in the horizontal list below this header.
                BBQPageBean binderItem = findPageBean(v, h.getAdapterPosition(), item);
                // An uploader who is already followed gets a confirmation dialog before the
                // unfollow. Anyone else is followed at once.
                if (RelationHelper.isFollowedFlag(userInfo.mFollowState)) {
                    showUnfollowDialog(context, relationHelper, userInfo, binderItem);
                } else {
                    relationHelper.followWithQuery(userInfo.mid, binderItem.originParam.mSvid, binderItem.originParam.queryId);
                }
            }
        } else if (id == R.id.header_avatar || id == R.id.header_name) {
            // The tab argument is "rcmd" for video cards and "follow" otherwise. The event is
            // skipped when the first video lacks user info, but the navigation below still
            // happens.
            if (item.getVideoList()!=null && item.getVideoList().get(0) != null && item.getVideoList().get(0).originParam != null && item.getVideoList().get(0).originParam.userInfo != null) {
                new TrackEvent.Builder()
                        .setEventId("bbq.follow.card.up.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(item.isVideoCard() ? "rcmd" : "follow")
                        .withArg6(FollowFeedLoader.isEnabled() ? item.getVideoList().get(0).originParam.mSvid : item.getVideoList().get(0).originParam.userInfo.mid)
                        .withArg10(item.getVideoList().get(0).originParam.userInfo.mid)
                        .withArg11(FollowFeedLoader.isEnabled() ? "1" : "2")
                        .build().send();
            }
            // Opens the uploader's space page with their mid, using the fragment from
            // findFeedFragment and request code 2234.
            Router.getGlobal().with(findFeedFragment(v)).withLong("mid", userInfo.mid)
                    .setRequestCode(2234)
                    .open("activity://bbq/space");
        }
    }

    /**
     * After the base binding, the story is stored as a tag on the name view, because that tag is
     * how the attach and detach callbacks reach the bound item.
     */
    @Override
    public void bind(VideoListStory item,
                                         DataBindingViewHolder2 h,
                                         List<ItemBinder<? super VideoListStory, ? extends BaseViewHolder>> binders, int position, List<Object> payloads) {
        super.bind(item, h, binders, position, payloads);

        h.findViewById(R.id.header_name).setTag(item);

    }

    @Override
    public void onViewAttached(BaseViewHolder holder) {
        super.onViewAttached(holder);

        // A holder whose name view has no tag has never been bound here, so it is skipped.
        if (holder.findViewById(R.id.header_name).getTag() == null) {
            return;
        }
        VideoListStory item = (VideoListStory) holder.findViewById(R.id.header_name).getTag();
        // The exposure flag is set before the checks below, so it stays true even when the show
        // event is skipped for a loading or empty story.
        item.isExposed = true;
        // The show event needs a story that is not loading and whose first video has originParam.
        // It sends that video's svid and the tab name.
        if (!item.isLoading && item.getVideoList() != null && !item.getVideoList().isEmpty() && item.getVideoList().get(0).originParam != null) {
            String tabName = item.isVideoCard() ? "rcmd" : "follow";
            new TrackEvent.Builder()
                    .setEventId("bbq.follow.vinfo.feed.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArg5(item.getVideoList().get(0).originParam.mSvid)
                    .withArg6(tabName)
                    .build().send();
        }
    }

    @Override
    public void onViewDetached(BaseViewHolder holder) {
        super.onViewDetached(holder);
        if (holder.findViewById(R.id.header_name).getTag() == null) {
            return;
        }
        VideoListStory item = (VideoListStory) holder.findViewById(R.id.header_name).getTag();
        // Detaching clears the exposure flag set in onViewAttached. No event is sent.
        item.isExposed = false;
    }

    /**
     * The negative button is given no listener. The positive button calls unfollowUser with the
     * same helper, so the outcome reaches the listener set in handleHeaderClick.
     */
    private void showUnfollowDialog(Context context, final RelationHelper relationHelper, final BBQVideoUrlBean.UserInfo userInfo
            , final BBQPageBean binderItem) {
        new BaseAlertDialog.Builder(context)
                .setTitle(R.string.button_attention_cancel)
                .setMessage(context.getString(R.string.attention_content_no_ore))
                .setNegativeButton(R.string.think_more, null)
                .setPositiveButton(R.string.attention_cancel,
                        (dialog, which) -> unfollowUser(relationHelper, userInfo, binderItem, dialog, which))
                .createAndShow();
    }

    /**
     * Sends the unfollow request with the chosen video's svid and queryId. The result arrives in
     * relationHelper's listener, which updates the state and rebinds.
     */
    private static void unfollowUser(RelationHelper relationHelper, BBQVideoUrlBean.UserInfo userInfo
            , BBQPageBean binderItem, DialogInterface dialog, int which) {
        relationHelper.unfollowWithQuery(userInfo.mid, binderItem.originParam.mSvid, binderItem.originParam.queryId);
    }

    // 取头部下方横向列表中第一个可见的视频，取不到时用第一个
    private BBQPageBean findPageBean(View v, int pos, VideoListStory item) {
        // The horizontal list is looked for in the outer row right after the header, at pos + 1,
        // as the first child of that row's view.
        FollowFeedFragment feedFragment = findFeedFragment(v);
        if (feedFragment != null) {
            ViewGroup viewByPosition = (ViewGroup) feedFragment.getLinearLayoutManager().findViewByPosition(pos + 1);
            if (viewByPosition != null && viewByPosition.getChildCount() > 0 && viewByPosition.getChildAt(0) instanceof RecyclerView) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) viewByPosition.getChildAt(0)).getLayoutManager();
                if (layoutManager != null) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // findFirstVisibleItemPosition gives -1 when nothing is laid out, and that is
                    // clamped to 0. For example, a result of 2 picks the third video.
                    firstVisibleItemPosition = firstVisibleItemPosition < 0 ? 0 : firstVisibleItemPosition;
                    return item.getVideoList().get(firstVisibleItemPosition);
                }
            }
        }
        return item.getVideoList().get(0);
    }
}
