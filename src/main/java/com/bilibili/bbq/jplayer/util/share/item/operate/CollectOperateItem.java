/*
 * Toggles whether the current video is a favourite from a share-panel entry. onClick checks its
 * inputs and the login state, then asks ShareRequest.setCollect for the opposite of the current
 * isCollect value. The result listener flips pageBean.originParam.isCollect and the platform's
 * checked flag, refreshes that dialog row and reports a click event. The isCollect flag on the
 * page bean is the shared state: it is read before the request and again in the listener to decide
 * which way to flip.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import app.common.ErrorLogger;
import app.common.ToastUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.util.share.ShareRequest;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;
import com.bilibili.bbq.statistics.track.ActionTrack;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.lib.router.Router;

@Keep
public class CollectOperateItem extends BaseOperateItem {

    private static final String ROUTE_ACTIVITY_LOGIN = "activity://bbq/login";

    private Context context;
    private BBQPageBean pageBean;
    private ShareRequest.ShareResultListener callback;

    public CollectOperateItem(Context context, BBQPageBean pageBean, ShareRequest.ShareResultListener callback) {
        super(15);
        this.context = context;
        this.pageBean = pageBean;
        this.callback = callback;
    }

    @Override
    public void onClick(int position, final ShareSelector.SelectorDialog dialog, final SharePlatform platform, Bundle bundle, final int loopIndex) {
        super.onClick(position, dialog, platform, bundle, loopIndex);
        // Without a context, page bean or originParam there is no svid to send, so the click does
        // nothing.
        if (context == null || pageBean == null || pageBean.originParam == null) {
            return;
        }
        // With no access token the user is routed to login and no request is made, so the click
        // has to be repeated after logging in.
        if (TextUtils.isEmpty(AccountService.getInstance().getAccessToken())) {
            Router.getInstance().with(context).open(ROUTE_ACTIVITY_LOGIN);
            return;
        }
        // The requested state is the inverse of isCollect at click time. For example, false sends
        // true, which adds the favourite.
        ShareRequest.setCollect(!isCollect(), new ShareRequest.ShareRequestParams(pageBean.originParam.mSvid, pageBean.originParam.queryId, new ShareRequest.ShareResultListener() {
            @Override
            public void onResult(boolean success, ShareRequest.ShareBean result) {
                if (context == null || dialog == null) {
                    return;
                }
                // An exception while updating state or views is reported rather than thrown. If it
                // happens before the outer callback runs, that callback is skipped.
                try {
                    boolean needLoopShow = false;
                    if (success) {
                        // This reads the flag before it is changed, so it still holds the
                        // pre-request state: true means the favourite was just removed and false
                        // means it was just added.
                        if (isCollect()) {
                            pageBean.originParam.isCollect = false;
                            platform.checked = false;
                            dialog.refresh(loopIndex);
                        } else {
                            pageBean.originParam.isCollect = true;
                            platform.checked = true;
                            dialog.refresh(loopIndex);
                            needLoopShow = true;
                            // Only adding a favourite closes the panel; removing one leaves it
                            // open with the refreshed row.
                            dialog.dismiss();
                        }
                        // status is 0 after an add (needLoopShow true) and 1 after a removal.
                        new ActionTrack.ActionTrackBuilder().eventId("bbq.general.general.favorite.click").eventType(EventType.EVENT_TYPE_CLICK).svid(pageBean.originParam.mSvid).status(needLoopShow ? 0 : 1).build().report();
                    } else {
                        // Only API errors produce a toast; other failures reach the outer callback
                        // silently.
                        if (result.throwable instanceof BiliApiException) {
                            ToastUtils.show(context, result.throwable.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                    // The outer callback gets every result, success or failure, after the local
                    // state has been updated.
                    if (callback != null) {
                        callback.onResult(success, result);
                    }
                } catch (Exception e) {
                    ErrorLogger.report(e);
                }
            }
        }));
    }

    /**
     * Returns false when pageBean or its originParam is null.
     */
    public boolean isCollect() {
        if (pageBean != null && pageBean.originParam != null) {
            return pageBean.originParam.isCollect;
        }
        return false;
    }

}
