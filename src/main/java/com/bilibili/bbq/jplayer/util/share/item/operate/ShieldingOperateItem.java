/*
 * Blocks or unblocks an uploader through a router round trip. onClick registers a handler at the
 * shield action URI, then opens the relation helper route with the uploader id and that URI as the
 * callback. When the handler is invoked, it reads shield_key: 4 calls onShielded, 8 calls
 * onUnshielded, and any other value calls neither. The handler then removes itself, so each click
 * arms exactly one callback.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Keep;

import common.ShieldingHelper;

import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;
import com.bilibili.lib.router.RouteHandler;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.router.Router;

/**
 * 拉黑/隐藏操作
 */

@Keep
public class ShieldingOperateItem extends BaseOperateItem {
    private long upMid;
    private ShieldingHelper.ShieldingCallback shieldingCallback;
    /**
     * Route under which the result handler is registered; it is also passed to the helper route as
     * the callback address.
     */
    private static final String ROUTE_ACTION_SHIELD_URI = "action://share/shield";
    private Context context;

    public ShieldingOperateItem(Context context, long upMid, ShieldingHelper.ShieldingCallback shieldCallback) {
        super(11);
        this.context = context;
        this.upMid = upMid;
        this.shieldingCallback = shieldCallback;
    }

    @Override
    public void onClick(int indexOfCurrentPanel, ShareSelector.ShareSelectorItem clickedItem, SharePlatform sharePlatform, Bundle extra, int shareFrom) {
        super.onClick(indexOfCurrentPanel, clickedItem, sharePlatform, extra, shareFrom);
        // Without a context, nothing is registered or opened.
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("upMid", upMid);
        // The helper route receives the uploader id and the URI it should call back on.
        bundle.putString("shielding_callback", ROUTE_ACTION_SHIELD_URI);
        // The handler is registered before the helper route is opened, so it is already in place
        // when the result arrives.
        Router.getInstance().register(ROUTE_ACTION_SHIELD_URI, new RouteHandler() {
            @Override
            public Object handle(RouteRequest request) {
                return handleShieldResult(request);
            }

            public ShieldingHelper.ShieldingCallback handleShieldResult(RouteRequest request) {
                // A request without shield_key reads as 0, which matches neither case, so no
                // callback fires.
                int shieldKey = request.extras.getInt("shield_key");
                if (shieldingCallback != null) {
                    if (shieldKey == 4) {
                        shieldingCallback.onShielded();
                    } else if (shieldKey == 8) {
                        shieldingCallback.onUnshielded();
                    }
                }
                //无论是设置/取消拉黑成功/失败都需取消本次路由队列绑定
                Router.getInstance().unregister(ROUTE_ACTION_SHIELD_URI);
                // The router receives null as the handler's result.
                return null;
            }
        });
        Router.getInstance().from(context).withExtras(bundle).open("action://help/relationhelper");
    }
}
