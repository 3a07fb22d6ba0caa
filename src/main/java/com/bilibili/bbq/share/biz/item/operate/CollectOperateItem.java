/*
 * Toggles the favorite state of one video from the share panel. A click first checks the context,
 * the video and login; a user who is not logged in is sent to the login route. The request asks
 * for the opposite of the current selected state. On success it updates the card, the platform
 * entry, the dialog, the shared interaction cache and tracking. Every handled result is then
 * passed to the caller's callback.
 */
package com.bilibili.bbq.share.biz.item.operate;

import com.bilibili.qing.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.common.InteractiveManager;
import app.common.ToastUtils;
import app.common.VideoCardItem;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.share.biz.ShareRequest;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.router.Router;

@Keep
public class CollectOperateItem extends BaseOperateItem {

    private static final String ROUTE_ACTIVITY_LOGIN = "activity://bbq/login";

    private Context context;
    private VideoCardItem videoData;
    private ShareRequest.ResultCallback callback;

    public CollectOperateItem(Context context, VideoCardItem data, ShareRequest.ResultCallback callback) {
        super(30);
        this.context = context;
        this.videoData = data;
        this.callback = callback;
    }

    @Override
    public void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params

            , int position) {
        super.onClick(shareType, dialog, platform, params, position);
        // Without a context or a video nothing happens, not even the login prompt.
        if(context == null || videoData == null)
            return;

        if(TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            Router.getGlobal().with(context).open(ROUTE_ACTIVITY_LOGIN);
            return;
        }

        // Asks for the opposite of the current state: a selected video is un-collected and an
        // unselected one is collected.
        ShareRequest.collectVideo(!isCollect(), new ShareRequest.ShareParams(videoData.getSvid(), videoData.getQueryId(), new ShareRequest.ResultCallback() {
            @Override
            public void onResult(boolean success, ShareRequest.ShareBean data) {
                // When reached through performClick the dialog is null, so the response is dropped
                // without updating state or calling the caller's callback.
                if(context == null || dialog == null)
                    return;
                try {
                    int isCollect = 0;
                    if(success) {
                        // isCollect() is read before setSelected changes it, so this branch
                        // follows the state before the toggle. isCollect starts at 0 and becomes 1
                        // only on a new collect. The event sends the inverse in arg6:
                        // un-collecting sends 1 and collecting sends 0.
                        if (isCollect()) {
                            videoData.setSelected(false);
                            platform.enabled = false;
                            dialog.refreshOtherItem(position);
                        } else {
                            videoData.setSelected(true);
                            platform.enabled = true;
                            dialog.refreshOtherItem(position);
                            ToastUtils.showToast(context ,R.string.collect_success ,Toast.LENGTH_SHORT);
                            dialog.dismiss();
                            isCollect = 1;
                        }
                        // Pushes the new selected state, keyed by svid, to InteractiveManager.
                        InteractiveManager.getInstance().updateCollect(videoData.getSvid(), videoData.isSelected());
                        new TrackEvent.Builder()
                                .setEventId("bbq.general.general.favorite.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArg5(videoData.getSvid())
                                .withArg6(isCollect == 0 ? 1 : 0).build().send();
                    }
                    else {
                        // On failure, only a BiliApiException message is shown to the user.
                        if(data.error instanceof BiliApiException) {
                            ToastUtils.showToast(context, data.error.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                    // The caller's callback gets every result that gets this far, whether it
                    // succeeded or failed.
                    if(CollectOperateItem.this.callback != null)
                        CollectOperateItem.this.callback.onResult(success, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    public boolean isCollect() {
        if(videoData == null)
            return false;
        return videoData.isSelected();
    }
}
